package edu.mit.ll.security.ws.impl;

import edu.mit.ll.security.ws.OutInterceptor;
import edu.mit.ll.tools.ObjectToString;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import org.apache.camel.Exchange;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ws.security.handler.WSS4JHandler;
import org.apache.ws.security.message.WSSecHeader;
import org.apache.ws.security.message.WSSecTimestamp;
import org.w3c.dom.Document;

/**
 * Wraps the response body in a new SOAP envelope of the request's version. In secure mode it adds
 * a wsse Security header holding only a Timestamp. The fault variant also sets HTTP fault headers.
 */
public class OutInterceptorImpl implements OutInterceptor {

	/** Used for logging information. */
	private static final Log LOG = LogFactory
			.getLog(OutInterceptorImpl.class.getName());

	/** Used for identifying SOAP processes */
	private static final String SOAP_VERSION = "SOAP Version";

	/** Use to for processing the SOAP */
	private static final String WSSE = "wsse";

	/**
	 * Namespace of the outgoing Security header element, which uses the wsse prefix.
	 */
	private static String security_uri = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

	/** Variable used to hold the time to live variable */
	private static int timeToLive = 0;

	/** Used to determine if the secure mode has been set */
	private static boolean secure = true;

	/**
	 * These keys, together with SOAP_VERSION, must equal those InInterceptorImpl sets. Username is
	 * absent in non-secure mode, and then only the log text changes.
	 */
	private static final String USERNAME = "Username";

	/**
	 * Used to set the time to live for the request.
	 * 
	 * @param time
	 *            - amount of time to live to add to the SOAP header
	 */
	@Override
	public void setTimeToLive(int time) {
		// timeToLive and secure are static, so setting them on any instance changes every
		// OutInterceptorImpl.
		timeToLive = time;
	}

	/**
	 * Determines if the interceptor is running in secure mode or not.
	 * 
	 * @param secure
	 *            - set the secure mode for the processing of the interceptor.
	 */
	@Override
	public void setSecure(String secure) {
		// Use these values for enabling security
		String[] secureValues = { "https", "true" };
		// Use these values for disabling security
		String[] notSecureValues = { "http", "false" };
		// Only the exact, case-sensitive strings https, true, http and false are accepted. Any
		// other value, including null, ends the JVM through System.exit.
		if (secure != null) {
			if (inArray(secureValues, secure)) {
				OutInterceptorImpl.secure = true;
			} else if (inArray(notSecureValues, secure)) {
				OutInterceptorImpl.secure = false;
			} else {
				LOG.error("Invalid value: " + secure);
				System.exit(-1);
			}
		} else {
			LOG.error("Must provide either http, https, false or true.");
			System.exit(-1);
		}
	}

	/**
	 * Used to process the SOAP messages and add the response to the SOAP.
	 * 
	 * @param exchange
	 *            - the object holding the original message and will hold the
	 *            new SOAP processed message.
	 * @throws Exception
	 */
	@Override
	public void messageSOAPRegular(Exchange exchange) throws Exception {
		// The SOAP version
		String version = getSoapVersion(exchange);
		// The Content-Type header
		String contentType = getContentType(exchange);
		// The soap URI for the SOAP envelope
		String soap = getSoapURI(exchange);
		// The user name for the user making the request. This value may not
		// exist so it will be handled
		String username = (String) exchange.getProperty(USERNAME);

		// Amend the SOAP protocol and WSS protocol information
		Document message = addSOAPEnvelope(exchange, version, soap, username);

		// Add back into our exchange, return SOAP message
		exchange.getOut().setBody(message, String.class);
		// The in headers are copied first so that the Content-Type set next overrides whatever the
		// request carried.
		exchange.getOut().setHeaders(exchange.getIn().getHeaders());
		exchange.getOut().setHeader(Exchange.CONTENT_TYPE, contentType);

		if (LOG.isDebugEnabled()) {
			if (username == null) {
				LOG.debug("Response Sent");
			} else {
				LOG.debug("Response Sent to Client: " + username);
			}
		}

	}

	/**
	 * This method is used for processing errors when a SOAP event occurs.
	 * 
	 * @param exchange
	 *            - the object holding the original message and will hold the
	 *            new SOAP processed message.
	 * @throws Exception
	 */
	@Override
	public void messageSOAPFault(Exchange exchange) throws Exception {
		// The SOAP version
		String version = getSoapVersion(exchange);
		// The Content-Type header
		String contentType = getContentType(exchange);
		// The soap URI for the SOAP envelope
		String soap = getSoapURI(exchange);
		// The user name for the user making the request. This value may not
		// exist so it will be handled
		String username = (String) exchange.getProperty(USERNAME);

		// Amend the SOAP protocol and SOAP information
		Document message = addSOAPEnvelope(exchange, version, soap, username);

		// Add back into our exchange, return SOAP message
		exchange.getOut().setBody(message, String.class);
		// The in headers are copied first so the fault headers below override any copied values.
		exchange.getOut().setHeaders(exchange.getIn().getHeaders());

		// Fault replies carry an empty SOAPAction and HTTP status 500, as SOAP over HTTP uses for
		// faults. The connection is closed after the reply.
		exchange.getOut().setHeader("SOAPAction", "");
		exchange.getOut().setHeader(Exchange.CONTENT_TYPE, contentType);
		exchange.getOut().setHeader(Exchange.HTTP_RESPONSE_CODE, "500");
		exchange.getOut().setHeader("Connection", "close");

		if (LOG.isDebugEnabled()) {
			if (username == null) {
				LOG.debug("Response Sent");
			} else {
				LOG.debug("Response Sent to Client: " + username);
			}
		}
	}

	/**
	 * Used to get the SOAP URI for the method.
	 * 
	 * @param exchange
	 *            - exchange information
	 * @return the SOAP URI.
	 */
	private String getSoapURI(Exchange exchange) {
		// This will determine the SOAP version used
		String version = (String) exchange.getProperty(SOAP_VERSION);

		// Anything other than the exact SOAP 1.1 protocol name, including a missing property,
		// gives the SOAP 1.2 envelope.
		if (version != null && version.equals(SOAPConstants.SOAP_1_1_PROTOCOL)) {
			return SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE;
		} else {
			return SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE;
		}
	}

	/**
	 * Used to get the SOAP version.
	 * 
	 * @param exchange
	 *            - exchange information
	 * @return the SOAP version.
	 */
	private String getSoapVersion(Exchange exchange) {

		// This will determine the SOAP version used
		String version = (String) exchange.getProperty(SOAP_VERSION);

		// This falls back to SOAP 1.2 by the same rule as getSoapURI, so the version and the
		// envelope URI always agree.
		if (version != null && version.equals(SOAPConstants.SOAP_1_1_PROTOCOL)) {
			return SOAPConstants.SOAP_1_1_PROTOCOL;
		} else {
			return SOAPConstants.SOAP_1_2_PROTOCOL;
		}
	}

	/**
	 * Used to determine the content type
	 * 
	 * @param exchange
	 *            - exchange for the message
	 * @return string content type
	 */
	private String getContentType(Exchange exchange) {
		String version = (String) exchange.getProperty(SOAP_VERSION);

		// SOAP 1.1 replies use text/xml. All others use the SAAJ SOAP 1.2 content type constant,
		// again following the getSoapURI fallback.
		if (version != null && version.equals(SOAPConstants.SOAP_1_1_PROTOCOL)) {
			return "text/xml; charset=utf-8";
		} else {
			return SOAPConstants.SOAP_1_2_CONTENT_TYPE;
		}
	}

	/**
	 * Used to check values to a set of values. If one of those values match
	 * return true. If not return false.
	 * 
	 * @param array
	 *            - set of values to test against string.
	 * @param value
	 *            - value to compare array against.
	 * @return boolean value depending on if the string is in the array or not.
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
	 * Method used to add the SOAP message to the original document and
	 * returning a document with the amended SOAP added.
	 * 
	 * @param exchange
	 *            - has the SOAP version information and holds the original
	 *            message.
	 * @param version
	 *            - SOAP version for the reply.
	 * @param soap
	 *            - SOAP URI used for adding the SOAP to the document.
	 * @param username
	 *            - used for logging purposes.
	 * @return the document with the updated SOAP information.
	 * @throws Exception
	 *             - error processing the original document to a document.
	 */
	private Document addSOAPEnvelope(Exchange exchange, String version,
			String soap, String username) throws Exception {

		// Handle extracting the data from the exchange
		Document body;
		try {
			// On failure, the body is also logged as a String at debug level before the exception
			// is rethrown.
			body = exchange.getIn().getBody(Document.class);
		} catch (Exception e) {
			// log the error and the body, then rethrow
			if (username == null) {
				LOG.error("Could not retreive the document from the exchange.",
						e);
				if (LOG.isDebugEnabled()) {
					LOG.debug(exchange.getIn().getBody(String.class));
				}
			} else {
				LOG.error("Could not retreive the document from the exchange"
						+ " for client " + username + ".", e);
				if (LOG.isDebugEnabled()) {
					LOG.debug(exchange.getIn().getBody(String.class));
				}
			}
			throw e;
		}

		// Print the exchange to the log file if enabled
		if (LOG.isDebugEnabled()) {
			if (username == null) {
				LOG.debug("Response:\n" + ObjectToString.toString(body));
			} else {
				LOG.debug("Response for client: "
						+ username + "\n" + ObjectToString.toString(body));
			}
		}

		// Set up SOAP Message Factory
		MessageFactory mf = MessageFactory.newInstance(version);
		// Set up SOAP Factory
		SOAPFactory sf = SOAPFactory.newInstance();
		// The new SOAP message we will be returning with the data from body
		SOAPMessage request = mf.createMessage();

		// A throwaway SOAP part from a second message serves as WSS4J's working document. Only the
		// Timestamp element built there is copied into request.
		if (OutInterceptorImpl.secure) {
			// Variables used to create a new DOM security object
			Document document = mf.createMessage().getSOAPPart();
			WSSecHeader secHeader = new WSSecHeader();
			// The empty string is passed as the actor of the Security header.
			request = setupHeader(secHeader, document, request, sf, "", soap);
		}
		// -------------------------------------------------------//
		// Adding the outgoing response from the proxy back into //
		// request object to be processed and returned back to //
		// the client. //
		// -----------------------------------------------------//
		SOAPBody respBody = request.getSOAPBody();

		// Adding the response document to the SOAP body
		respBody.addDocument(body);
		// Create the new document with the SOAP envelope to be returned to the
		// client
		return WSS4JHandler.messageToDocument(request);
	}

	/**
	 * Used to add the security header to the SOAP request.
	 * 
	 * @param secHeader
	 *            - is the object that cares the security header being
	 *            generated.
	 * @param document
	 *            - a new SOAP document used to build the security header.
	 * @param request
	 *            - the SOAP message being returned, to which the security
	 *            header is added.
	 * @param sf
	 *            - SOAP factor. Used for adding information onto the SOAP
	 *            request.
	 * @param actor
	 *            - the soap actor that will be using the message.
	 * @param soap
	 *            - the SOAP envelope namespace URI.
	 * @return a modified SOAPMessage holding the new securityHeader added to
	 *         it.
	 * @throws SOAPException
	 *             - throws a SOAP exception if we cannot handle the setting up
	 *             of the header.
	 */
	private static SOAPMessage setupHeader(WSSecHeader secHeader,
			Document document, SOAPMessage request, SOAPFactory sf,
			String actor, String soap) throws SOAPException {

		// Set the actor and insert the security header into the document
		secHeader.setActor(actor);
		// The header WSS4J inserts goes into document, not request. request gets its own Security
		// element below.
		secHeader.insertSecurityHeader(document);

		// Variable used to create the Security Header
		Name header = sf.createName("Security", WSSE, security_uri);
		// Adding the header to the SOAP request
		SOAPHeaderElement securityHeaderElement = request.getSOAPHeader()
				.addHeaderElement(header);
		// Adding the mustUnderstand attribute to the SOAP request
		QName qNameMust = new QName(soap, "mustUnderstand");
		// A QName built without a prefix has an empty one. The attribute namespace is the envelope
		// URI of the reply's SOAP version.
		Name mustUnderstand = sf.createName(qNameMust.getLocalPart(),
				qNameMust.getPrefix(), soap);
		// A value of 1 tells the receiver that it must process the Security header.
		securityHeaderElement.addAttribute(mustUnderstand, "1");

		// Adding the WS-Security Timestamp into the header
		WSSecTimestamp timestamp = new WSSecTimestamp();
		timestamp.build(document, secHeader);
		timestamp.setTimeToLive(timeToLive);
		// setTimeToLive comes after build, so prepare is called again for the Timestamp to carry
		// this value.
		timestamp.prepare(document);

		// Adding the timestamp to the header
		securityHeaderElement.addChildElement((SOAPElement) timestamp
				.getElement());
		return request;
	}

}
