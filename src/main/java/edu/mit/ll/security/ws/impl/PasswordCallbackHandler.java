package edu.mit.ll.security.ws.impl;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ws.security.WSPasswordCallback;
import org.springframework.security.Authentication;
import org.springframework.security.AuthenticationManager;
import org.springframework.security.AuthenticationServiceException;
import org.springframework.security.BadCredentialsException;
import org.springframework.security.providers.UsernamePasswordAuthenticationToken;

/**
 * WSS4J password callback that checks UsernameToken passwords through a Spring
 * AuthenticationManager. setAuthenticationManager must be called before any callback is handled.
 */
public class PasswordCallbackHandler implements CallbackHandler {

	protected final Log logger = LogFactory.getLog(getClass());

	/** AuthenticationManager from Spring to complete the job */
	private AuthenticationManager authenticationManager = null;

	/**
	 * Method allowing the setting of the authentication manager created
	 * through Spring.
	 * 
	 * @param authMngr
	 *            - authentication manager object
	 */
	public void setAuthenticationManager(AuthenticationManager authMngr) {
		this.authenticationManager = authMngr;
	}

	/**
	 * Handles a UsernameToken whose password is checked by the
	 * authentication manager.
	 * 
	 * @param wspc
	 *            - object that hold the information from the WSSE document.
	 * @return whether the callback was successful or not.
	 */
	private boolean handleUsernameTokenUnknown(WSPasswordCallback wspc) {
		// Grab the identifier and password
		String username = wspc.getIdentifer();
		String password = wspc.getPassword();
		// Generate the authentication object
		Authentication auth = new UsernamePasswordAuthenticationToken(username,
				password);
		try {
			// Spring exceptions are replaced by ones with generic messages, so the details reach
			// only the log.
			auth = authenticationManager.authenticate(auth);
		} catch (BadCredentialsException e) {
			logger.error("Failed authentication with user name: " + username, e);
			throw new BadCredentialsException("Bad credentials");
		} catch (AuthenticationServiceException e) {
			logger.error("Make sure the LDAP service is running.", e);
			throw new AuthenticationServiceException("Server error");
		}
		if (!auth.isAuthenticated()) {
			logger.error("Failed authentication with user name: " + username);
			throw new BadCredentialsException("This user is not authentic");
		}
		logger.info("User sending request: " + username);
		return true;
	}

	/**
	 * Method to handle the tokens associated with callbacks
	 * 
	 * @param wspc
	 *            - WebService password callback
	 * @return true or false on the method call.
	 */
	private boolean handleTokens(WSPasswordCallback wspc) {
		boolean authenticated = false;
		// Only USERNAME_TOKEN_UNKNOWN is supported. Other usages throw BadCredentialsException.
		switch (wspc.getUsage()) {
		// A username token with a password to be verified
		case WSPasswordCallback.USERNAME_TOKEN_UNKNOWN:
			authenticated = handleUsernameTokenUnknown(wspc);
			break;
		default:
			throw new BadCredentialsException(
					"Have not added support for Callback" + wspc.getUsage());
		}
		return authenticated;
	}

	/**
	 * The main method used to handle the callbacks.
	 * 
	 * @param callbacks
	 *            - the array of callbacks
	 */
	@Override
	public void handle(Callback[] callbacks) {
		// Store whether the user has been authenticated
		boolean authenticated = false;
		if (callbacks != null) {
			WSPasswordCallback wspc;
			// Every element must be a WSPasswordCallback, or the cast throws ClassCastException.
			for (Callback c : callbacks) {
				wspc = (WSPasswordCallback) c;
				// Process and handle the tokens from the callback
				authenticated = handleTokens(wspc);
			}

			// handleTokens either returns true or throws, so this is reached only for an empty
			// array.
			if (!authenticated) {
				throw new BadCredentialsException("User not authenticated");
			}
		} else {
			throw new BadCredentialsException(
					"No security information to process");
		}
	}
}
