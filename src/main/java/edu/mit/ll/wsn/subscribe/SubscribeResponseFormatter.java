/*
 * Builds the Subscribe response from a Subscription that parse has filled in. format stores the
 * subscription in a field read by the helpers, writes a future termination time, and adds a
 * SubscriptionReference. That reference holds the configured reference URL and a RelatesTo
 * parameter carrying the UUID. format then appends an EndpointReference whose address is built
 * from the protocol, the proxy or broker host and port, a destination-type part and the
 * destination name. setSubscriptionReferenceURL must be called before format so the reference
 * address is set.
 */
package edu.mit.ll.wsn.subscribe;

import edu.mit.ll.wsn.common.ResponseFormatter;
import edu.mit.ll.wsn.transport.Transport;

import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlCursor;
import org.oasisOpen.docs.wsn.b2.SubscribeResponseDocument;
import org.w3.x2005.x08.addressing.AttributedURIType;
import org.w3.x2005.x08.addressing.EndpointReferenceDocument;
import org.w3.x2005.x08.addressing.EndpointReferenceType;
import org.w3.x2005.x08.addressing.ReferenceParametersType;
import org.w3.x2005.x08.addressing.RelatesToDocument;
import org.w3.x2005.x08.addressing.RelatesToType;

public class SubscribeResponseFormatter extends ResponseFormatter {
	private static final Log logger = LogFactory
			.getLog(SubscribeResponseFormatter.class);
	
	/**
	 * Set by format and read by addReferenceParameters and buildTransportURI, so those helpers are
	 * valid only during format.
	 */
	private Subscription subscription = null;
	private String subscriptionReferenceURL = null;

	public SubscribeResponseFormatter() {
		super();
	}

	// Expects a valid Subscription object
	public SubscribeResponseDocument format(Subscription subscription) {
		this.subscription = subscription;
		
		SubscribeResponseDocument doc = SubscribeResponseDocument.Factory.newInstance();
		SubscribeResponseDocument.SubscribeResponse response = doc.addNewSubscribeResponse();
		
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		
		// The termination time is written only when it lies in the future; a past or 0 time omits
		// the element.
		if (subscription.getTerminationTime() > c.getTimeInMillis()) {
			c.setTimeInMillis(subscription.getTerminationTime());
			response.setTerminationTime(c);
		}
		
		EndpointReferenceType sref = response.addNewSubscriptionReference();
		AttributedURIType saddr = sref.addNewAddress();
		saddr.setStringValue(subscriptionReferenceURL);
		addReferenceParameters(sref);
		
		addEndpointReference(response);
		
		logger.debug(doc.xmlText());
		
		return doc;
	}
	
	// Copies a RelatesTo element carrying the subscription UUID into the reference parameters
	private void addReferenceParameters(EndpointReferenceType sref) {
		ReferenceParametersType parms = sref.addNewReferenceParameters();
		RelatesToDocument rdoc = RelatesToDocument.Factory.newInstance();
		RelatesToType r = rdoc.addNewRelatesTo();
		
		r.setStringValue(SubscriptionConstants.UUID_PREFIX + subscription.getUUID());
		
		XmlCursor cursor = parms.newCursor();
		// Moves from the start of ReferenceParameters to the position inside it, so the copied
		// RelatesTo becomes its child.
		cursor.toNextToken();
		
		XmlCursor c = rdoc.newCursor();
		// Moves from the document start onto the RelatesTo element, so copyXml copies the element
		// itself rather than the whole document.
		c.toFirstChild();
		c.copyXml(cursor);
		c.dispose();
		cursor.dispose();
	}
	
	// Appends an EndpointReference holding the transport URI to the end of the response
	private void addEndpointReference(SubscribeResponseDocument.SubscribeResponse response) {
		EndpointReferenceDocument edoc = EndpointReferenceDocument.Factory.newInstance();
		EndpointReferenceType eref = edoc.addNewEndpointReference();
		AttributedURIType eaddr = eref.addNewAddress();
		eaddr.setStringValue(buildTransportURI());
		
		XmlCursor cursor = response.newCursor();
		// The position just before the response's end tag, so the EndpointReference is added as
		// the last child, after SubscriptionReference.
		cursor.toEndToken();
		
		XmlCursor c = edoc.newCursor();
		c.toFirstChild();
		c.copyXml(cursor);
		c.dispose();
		cursor.dispose();
	}
	
	private String buildTransportURI() {
		String url = subscription.getProtocol() + "://";
		Transport transport = subscription.getTransport();
		
		if (transport.getProxyHost() != null && !transport.getProxyHost().equals(""))
			url += transport.getProxyHost() + ":" + transport.getProxyPort();
		else
			url += transport.getBrokerHost() + ":" + transport.getBrokerPort();
		
		url += SubscriptionConstants.DESTINATION_TYPES.get(subscription.getTopic());
		url += subscription.getDestinationName();
		
		return url;
	}

	public void setSubscriptionReferenceURL(String subscriptionReferenceURL) {
		this.subscriptionReferenceURL = subscriptionReferenceURL;
	}
}
