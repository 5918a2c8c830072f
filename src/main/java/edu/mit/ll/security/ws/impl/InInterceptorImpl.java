package edu.mit.ll.security.ws.impl;

import edu.mit.ll.security.ws.InInterceptor;
import edu.mit.ll.tools.ObjectToString;

import java.security.Principal;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.xml.soap.SOAPConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ws.security.WSConstants;
import org.apache.ws.security.WSSConfig;
import org.apache.ws.security.WSSecurityEngine;
import org.apache.ws.security.WSSecurityEngineResult;
import org.apache.ws.security.WSSecurityException;
import org.apache.ws.security.message.token.Timestamp;
import org.apache.ws.security.util.WSSecurityUtil;
import org.springframework.security.AuthenticationServiceException;
import org.springframework.security.BadCredentialsException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Unwraps an incoming SOAP 1.1 or 1.2 request. In secure mode it checks the WS-Security header. It
 * stores the SOAP version, actor, user name and password as exchange properties, and leaves only
 * the first body element as the out body.
 */
public class InInterceptorImpl implements InInterceptor {

	private static final Log LOG = LogFactory
			.getLog(InInterceptorImpl.class.getName());

	/**
	 * These are exchange property keys. "SOAP Version" and "Username" must equal the keys
	 * OutInterceptorImpl reads to choose the reply's envelope and to log the client.
	 */
	private static final String SOAP_VERSION = "SOAP Version";
	private static final String SOAP_ERROR = "SOAP Error";
	private static final String SOAP_ACTOR = "SOAP Actor";
	private static final String USERNAME = "Username";
	private static final String PASSWORD = "Password";

	/**
	 * Namespace of the wsse elements. Password elements are looked up in it both for censoring and
	 * for the Password property.
	 */
	private static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

	/** Variable to use for the SOAP actor information */
	private String soapActor = "";
	/** Variable used to hold the PasswordCallbackHandler */
	private PasswordCallbackHandler passwordCallbackHandler = null;

	/** Determine if secure has been activated */
	private boolean secure = true;

	/** Variable used to hold the time to live value in seconds */
	private int timeToLiveInSeconds = 0;
	/**
	 * setTimeToLive sets this together with the seconds value, so the two always describe the same
	 * span.
	 */
	private int timeToLiveInMilliseconds = 0;
	private static final int MILLISECONDS_PER_SECOND = 1000;

	/**
	 * verifyTimestamp moves every calendar to this zone. Calendar comparisons use epoch
	 * milliseconds, so the zone does not change any check result.
	 */
	private TimeZone commonTimezone = TimeZone.getTimeZone("GMT");

	@Override
	public void setSoapActor(String actor) {
		this.soapActor = actor;
	}

	@Override
	public void setPasswordCallbackHandler(PasswordCallbackHandler passwordCallbackHandler) {
		this.passwordCallbackHandler = passwordCallbackHandler;
	}

	@Override
	public void setSecure(String secure) {
		// Use these values for enabling security
		String[] secureValues = { "https", "true" };
		// Use these values for disabling security
		String[] notSecureValues = { "http", "false" };
		// Only the exact, case-sensitive strings https, true, http and false are accepted. Any
		// other value, including null, is logged and then ends the whole JVM through System.exit.
		if (secure != null) {
			if (inArray(secureValues, secure)) {
				this.secure = true;
			} else if (inArray(notSecureValues, secure)) {
				this.secure = false;
			} else {
				LOG.error("Invalid value: " + secure);
				System.exit(-1);
			}
		} else {
			LOG.error("Must provide either http, https, false or true.");
			System.exit(-1);
		}
	}

	@Override
	public void setTimeToLive(int timeToLive) {
		// The product is int arithmetic, so values above 2147483 seconds overflow. With the
		// default of zero, a timestamp passes only if created, expires and the receive time are
		// the same millisecond.
		timeToLiveInSeconds = timeToLive;
		timeToLiveInMilliseconds = timeToLive * MILLISECONDS_PER_SECOND;
	}

	/**
	 * Method used to process the request.
	 * 
	 * @param exchange
	 *            - the exchange object with the request.
	 * @throws Exception
	 *             - NullPointerException, BadCredentials or we had trouble
	 *             processing the security header.
	 */
	@Override
	public void getMessage(Exchange exchange) throws Exception {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Request Received");
		}
		// Get the request and save it as a document
		Document doc;
		try {
			doc = exchange.getIn().getBody(Document.class);
			Document censoredDoc = exchange.getIn().getBody(Document.class);
			// Censor all passwords before printing the document
			NodeList passwordElements = censoredDoc.getElementsByTagNameNS(WSSE,
					PASSWORD);
			// Overwrites the text of every wsse Password element so the debug dump below shows no
			// password.
			if (passwordElements != null) {
				for (int i = 0; i < passwordElements.getLength(); i++) {
					passwordElements.item(i).setTextContent("Censored");
				}
			}
			if(LOG.isDebugEnabled()){
				LOG.debug("Request:\n" + ObjectToString.toString(censoredDoc));
			}
			
			censoredDoc = null;
			// Clear the body of the incoming message
			exchange.getIn().setBody(null);
		} catch (Exception e) {
			LOG.error("Could not retreive request from exchange.", e);
			String document = exchange.getIn().getBody(String.class);
			// The greedy pattern replaces everything from the first to the last "Password" on each
			// line. If the body cannot be read as a String either, this call throws
			// NullPointerException in place of the original exception.
			document = document.replaceAll("Password.*Password", "Censored");
			if (LOG.isDebugEnabled()) {
				LOG.debug("Request:\n" + document);
			}
			// A body that is not XML makes Camel throw a TypeConversionException (older Camel gave a
			// null document, so a NullPointerException). It is thrown on as a NullPointerException
			// with the parser's message, without the request text that holds the password.
			throw new NullPointerException(String.valueOf(e.getCause() == null ? e : e.getCause()));
		}

		// Determine the version of SOAP used
		String namespace = doc.getDocumentElement().getNamespaceURI();
		// Determine the protocol SOAP 1.1 or SOAP 1.2
		String protocol = getSOAPProtocol(namespace);
		// A root element outside both SOAP envelope namespaces is rejected, after the
		// VersionMismatch fault code is stored under SOAP_ERROR.
		if (namespace != null && protocol == null) {
			exchange.setProperty(SOAP_ERROR, SOAPConstants.SOAP_VERSIONMISMATCH_FAULT);
			throw new Exception("Unsupported SOAP version");
		}

		// set the SOAP Actor and SOAP version protocol
		exchange.setProperty(SOAP_ACTOR, this.soapActor);
		// OutInterceptorImpl reads this to build a reply of the same SOAP version.
		exchange.setProperty(SOAP_VERSION, protocol);

		// Handles the request based on whether the system is on secure (true)
		// are not secure (false)mode
		String user = processSecureMessage(doc);
		String password = null;
		// This is read only after authentication has succeeded or been skipped, because a failure
		// censors passwords and rethrows. The first Password element's text then becomes the
		// Password property, in non-secure mode as well.
		NodeList passwordElements = doc.getElementsByTagNameNS(WSSE, PASSWORD);
		if (passwordElements.getLength() > 0) {
			password = passwordElements.item(0).getTextContent();
		}
		// Sets exchange variables only if they have values.
		if (user != null) {
			exchange.setProperty(USERNAME, user);
		}
		if (password != null) {
			exchange.setProperty(PASSWORD, password);
		}

		// Remove the SOAP header and add just the request
		DOMResult dr = removeSOAP(doc, namespace);
		// Update the body just for the request
		Document request = (Document) dr.getNode();
		// getOut starts a new message, so the in headers are copied across. The extracted request
		// is stored as a String body.
		Message message = exchange.getOut();
		message.setHeaders(exchange.getIn().getHeaders());
		// Updating the body with just the request
		message.setBody(request, String.class);
	}

	// -------------------------------------//
	// Utility methods for the Interceptor //
	// -----------------------------------//

	/**
	 * Check to see if a value is within a predetermined set.
	 * 
	 * @param array
	 *            - the set used to compare against.
	 * @param value
	 *            - the value to compare to the values within the array.
	 * @return true if value is in the array. otherwise it returns false.
	 */
	private boolean inArray(String[] array, String value) {
		int length = array.length;
		for (int i = 0; i < length; i++) {
			if (array[i].equals(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Get the SOAP protocol based on the SOAP namespace.
	 * 
	 * @param namespace
	 *            - the SOAP namespace
	 * @return String of the name of the SOAP protocol or null.
	 */
	private String getSOAPProtocol(String namespace) {
		// A root element with no namespace makes namespace null, and this call then throws
		// NullPointerException.
		if (namespace.equals(SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE)) {
			return SOAPConstants.SOAP_1_1_PROTOCOL;
		} else if (namespace.equals(SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE)) {
			return SOAPConstants.SOAP_1_2_PROTOCOL;
		} else {
			return null;
		}
	}

	/**
	 * Get the SOAP URI based on the SOAP namespace.
	 * 
	 * @param namespace
	 *            - the SOAP namespace
	 * @return String of the SOAP URI or null.
	 */
	private String getSOAPURI(String namespace) {
		// getMessage has already rejected other namespaces, so here this returns one of the two
		// envelope URIs.
		if (namespace.equals(SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE)) {
			return SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE;
		} else if (namespace.equals(SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE)) {
			return SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE;
		} else {
			return null;
		}
	}

	/**
	 * Method will authenticate the person sending the request.
	 * 
	 * @param doc
	 *            - The Document object containing the SOAP message.
	 * @return A string of the authenticated user's username.
	 * @throws Exception
	 *             - Exception when trying to process the request.
	 */
	private String processSecureMessage(Document doc) throws Exception {
		// Handle the secure vs. non-secure issue
		if (secure) {
			// On failure, passwords in doc are overwritten before the error is logged and
			// rethrown, so doc no longer holds them.
			try {
				return checkAuthorization(doc);
			} catch (Exception e) {
				// Censor all passwords
				NodeList passwordElements = doc.getElementsByTagNameNS(WSSE,
						PASSWORD);
				if (passwordElements != null) {
					for (int i = 0; i < passwordElements.getLength(); i++) {
						passwordElements.item(i).setTextContent("Censored");
					}
				}
				LOG.error("Exception while processing security information.", e);
				throw e;
			}
		}
		return null;
	}

	/**
	 * The method will remove the SOAP header from the request.
	 * 
	 * @param doc
	 *            - the document with the request.
	 * @param namespace
	 *            - the namespace of the SOAP.
	 * @return DOMResult
	 * @throws Exception
	 *             - Exception when trying to process the request.
	 */
	private DOMResult removeSOAP(Document doc, String namespace) throws Exception {
		// No node is set, so the transform creates a new Document holding the copied element.
		DOMResult dr = new DOMResult();
		// Get the SOAP URI for the namespace
		String soapURI = getSOAPURI(namespace);

		// Find the SOAP body elements
		NodeList elements = doc.getElementsByTagNameNS(soapURI, "Body");
		// Used to transform the XML
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer xf = tf.newTransformer();

		// Get the number of elements in the body.
		int numberOfChildren = elements.item(0).getChildNodes().getLength();
		// Copy the first element of the body into the DOMResult.
		// Only want to get the first message. if there are more tossed out.
		for (int i = 0; i < numberOfChildren; i++) {
			// Text, whitespace and comment children are skipped. Only the first element child is
			// copied, and any later ones are dropped. With no element child, dr holds no node and
			// getMessage stores a null body.
			if (elements.item(0).getChildNodes().item(i) instanceof Element) {
				xf.transform(new DOMSource(elements.item(0).getChildNodes()
						.item(i)), dr);
				break;
			}
		}
		return dr;
	}

	/**
	 * This method returns a String exception message.
	 * 
	 * @param e
	 *            - the exception needing the message from.
	 * @return the exception message.
	 */
	private String getExceptionMessage(Exception e) {
		// Ensures the rethrown exception never carries a null message.
		String message = "Error processing security header";
		// Used to get the message to return to the user.
		if (e.getMessage() != null) {
			message = e.getMessage();
		}
		return message;
	}

	/**
	 * Method used to parse out the different kinds of exceptions thrown.
	 * 
	 * @param e
	 *            - Exception object.
	 * @throws Exception
	 *             - the exception type for the given Exception.
	 */
	private void handleExceptions(Exception e) throws Exception {
		// Handle the different exceptions differently.

		if (e.getClass().equals(NullPointerException.class)) {
			LOG.error(
					"NullPointerException thrown while processing the request",
					e);
			String message = getExceptionMessage(e);
			throw new NullPointerException(message);
		} else if (e.getClass().equals(BadCredentialsException.class)
				|| e.getClass().equals(AuthenticationServiceException.class)) {
			// Authentication failures from PasswordCallbackHandler are rethrown unchanged.
			throw e;
		} else {
			LOG.error("Exception thrown while processing the request", e);
			String message = getExceptionMessage(e);
			throw new WSSecurityException(message);
		}
	}

	/**
	 * Uses WSS4J to handle the UsernameToken and its password. Returns the
	 * name of the user who is logging in.
	 * 
	 * @param doc
	 *            - Document that holds the SOAP message.
	 * @return String with the authenticated user's name.
	 * @throws Exception
	 *             - for exceptions that may occur.
	 */
	private String checkAuthorization(Document doc) throws Exception {

		// Standard WSS4J engine
		WSSecurityEngine securityEngine = WSSecurityEngine.getInstance();
		try {
			WSSConfig config = securityEngine.getWssConfig();
			// Stops WSS4J from rejecting expired timestamps itself, so verifyTimestamp's window
			// decides instead.
			config.setTimeStampStrict(false);
			securityEngine.setWssConfig(config);
			Vector<WSSecurityEngineResult> results = securityEngine
					.processSecurityHeader(doc, soapActor, passwordCallbackHandler, null, null);

			// If we have no security header to process, throw an exception
			if (results == null) {
				throw new WSSecurityException("SOAP security header could not "
						+ "be processed");
			}

			return processActionResults(results);
		} catch (Exception e) {
			handleExceptions(e);
			// Not reached, because handleExceptions always throws.
			return null;
		}
	}

	/**
	 * Getting the information that is stored internally using the Security
	 * DOM.
	 * 
	 * @param results
	 *            - A vector list of the results.
	 * @return String with the authenticated user's name.
	 * @throws Exception
	 *             - for exceptions that may occur.
	 */
	private String processActionResults(Vector<WSSecurityEngineResult> results)
			throws Exception {
		// Create some top level variables to hold variables needed
		WSSecurityEngineResult actionResult;
		Timestamp timestamp;
		Principal principal;

		// Gets the time stamp and verify it
		actionResult = WSSecurityUtil.fetchActionResult(results, WSConstants.TS);
		// The timestamp is optional; without one, no time checks run at all.
		if (actionResult != null) {
			// Getting the timestamp for the request
			timestamp = (Timestamp) actionResult.get("timestamp");
			// Verifying that the timestamp is still valid.
			verifyTimestamp(timestamp);
		}

		// Gets the username token result holding the principal
		// of the authenticated user
		actionResult = WSSecurityUtil.fetchActionResult(results, WSConstants.UT);
		// A UsernameToken result is mandatory; its absence fails the request even when a timestamp
		// was valid.
		if (actionResult != null) {
			// Takes the principal object from the result object
			principal = (Principal) actionResult.get("principal");
			// Returns the principal name. This is the user's name.
			return principal.getName();
		} else {
			// Happens when there is no UsernameToken
			throw new WSSecurityException("SOAP security header could not "
					+ "be processed");
		}
	}

	/**
	 * Method used to check to see if the difference between the timestamps
	 * within the soap header.
	 * 
	 * @param time
	 *            - the difference between the time the request was created
	 *            and when it is expired.
	 * @throws WSSecurityException
	 *             - if the time to live for the request is greater than the
	 *             time to live set up for the service.
	 */
	private void verifyTimeToLive(long time) throws WSSecurityException {
		
		// Check to see if the time to live is too long and whether or not
		// there may have been some kind of mistake in the time between the
		// request was created and the time expired
		if (time > timeToLiveInSeconds * MILLISECONDS_PER_SECOND) {
			LOG.error("Invalid timestamps, time to live was "
					+ time / MILLISECONDS_PER_SECOND + " seconds but the time to live value"
					+ " for this service is " + timeToLiveInSeconds + " seconds.");
			throw new WSSecurityException("Invalid timestamps, time to live for" +
					" the request message is too long. Time to live must be " +
					timeToLiveInSeconds + " seconds or less.");
		}

	}

	/**
	 * Method used to verify if the timestamps are correct and within the
	 * predefined window.
	 * 
	 * @param timestamp
	 *            - the timestamp generated using the securitySOAP request.
	 * @throws WSSecurityException
	 *             - there is a question as to whether or not the request should
	 *             be trusted due to the expiration time, creation time and
	 *             time when received time being to far off from accepting.
	 */
	private void verifyTimestamp(Timestamp timestamp) throws WSSecurityException {
		// Runs three checks against timeToLive. First, expires minus created must lie within 0 to
		// ttl. Second, created must be no later than now plus ttl. Third, expires must be no
		// earlier than now minus ttl. Example with 300 seconds and a receive time t: created at
		// t+300 s passes and t+301 s fails; expires at t-300 s passes and t-301 s fails.
		Calendar now = Calendar.getInstance();
		now.setTimeZone(commonTimezone);

		// Set up timestamps and windows
		Calendar createdFromStamp = timestamp.getCreated();
		Calendar expiresFromStamp = timestamp.getExpires();
		// Expires is optional: without it the request is held to the windows below as if it
		// expired when it was created.
		if (expiresFromStamp == null) {
			expiresFromStamp = createdFromStamp;
		}
		Calendar window = Calendar.getInstance();

		// Put the timestamps from the request in the common time zone
		createdFromStamp.setTimeZone(commonTimezone);
		expiresFromStamp.setTimeZone(commonTimezone);

		// Check to make sure that the expires doesn't happen before the created
		long difference = expiresFromStamp.getTimeInMillis()
				- createdFromStamp.getTimeInMillis();
		if (difference < 0) {
			LOG.error("Invalid timestamps, the expires time came before the " +
					"created time.\nCreated Time: " + 
					createdFromStamp.getTime().toString() + "\nExpires Time: " +
					ObjectToString.toString(expiresFromStamp));
			throw new WSSecurityException("Invalid timestamps, the expires" +
					" time comes before the created time.");
		}
		verifyTimeToLive(difference);

		// Check to make sure that the created time on the request is not too far
		// off when the message was received window (w).
		// |_______________now__w____________|
		// |_______________created____expired|
		window.setTimeInMillis(now.getTimeInMillis() + timeToLiveInMilliseconds);
		// compareTo below zero means the window ends before created. A created time exactly at the
		// window edge is still accepted.
		if (window.compareTo(createdFromStamp) < 0) {
			LOG.error("Invalid timestamps, the created time on the request" +
					" was after the time to live window from when the " +
					"message was received." +
					"\nRequest created at: "
					+ ObjectToString.toString(createdFromStamp) + "\nReceived at: "
					+ ObjectToString.toString(now) + "\nTime to live: "
					+ timeToLiveInMilliseconds + " milliseconds.");
			throw new WSSecurityException("Inavlid timestamps, request created" 
					+ " time comes after the time to live window from when " +
					"the message was received.");
		}

		// Check to make sure that the expired time on the request is not too
		// far off from when the message was received.
		// |_______________now__________w_____|
		// |_______________created____expired|
		window.setTimeInMillis(now.getTimeInMillis() - timeToLiveInMilliseconds);
		if (window.after(expiresFromStamp)) {
			LOG.error("Invalid timestamps, the expires time on the request"
					+ " comes before the time to live window from when it" +
					" was received.\n Request expired at: "
					+ ObjectToString.toString(expiresFromStamp) + "\nReceived at: "
					+ ObjectToString.toString(now));
			throw new WSSecurityException("Invalid timestamps, the message" 
					+ " expired before the time to live window from when" +
					" it was received.");
		}

	}

}
