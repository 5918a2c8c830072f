/*
 * Turns a Subscribe XML request into SubscribeDetails, which end up holding a fault, a reply that
 * references an existing subscription, or a new Subscription. parse reads the Protocol and Topic
 * children, picks the first supported operation present, and asks the subscription manager for a
 * matching subscription. It then applies the rules on Topic, existing subscription and operation.
 * A new subscription gets a transport, a random UUID and a negotiated termination time. The
 * private helpers share the subscription field, and the manager, supported operations, transport
 * factory, policy and reference URL setters must all be called before parse.
 */
package edu.mit.ll.wsn.subscribe;

import edu.mit.ll.wsn.common.SubscriptionPolicy;
import edu.mit.ll.wsn.common.WSNConstants;
import edu.mit.ll.wsn.common.WebServicesNotificationUtil;
import edu.mit.ll.wsn.fault.WSNBaseFaultDetails;
import edu.mit.ll.wsn.manager.SubscriptionManager;
import edu.mit.ll.wsn.transport.Transport;
import edu.mit.ll.wsn.transport.TransportFactory;

import gov.faa.wsn.subscribe.v1.OperationType;
import gov.faa.wsn.subscribe.v1.SupportedOperationsDocument;

import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.impl.values.XmlValueOutOfRangeException;
import org.oasisOpen.docs.wsn.b2.SubscribeDocument;

public class SubscribeRequestParser {
	private static final Log logger = LogFactory
			.getLog(SubscribeRequestParser.class);
	
	private SubscriptionManager subscriptionMgr = null;
	private SupportedOperationsDocument supportedOps = null;
	private String subscriptionReferenceURL = null;
	/**
	 * Rebuilt at the start of each parse and written by the helpers, so one instance can serve
	 * only one parse at a time.
	 */
	private Subscription subscription = null;
	private TransportFactory transportFactory = null;
	private SubscriptionPolicy subscriptionPolicy = null;
	
	public SubscribeDetails parse(String xml) {
		SubscribeDetails response = new SubscribeDetails();
		
		SubscribeDocument.Subscribe request = extractSubscribe(xml);
		
		// extractSubscribe returns null when the XML cannot be parsed as a Subscribe document.
		if (request == null) {
			response.setFaultDetails(createFault("The Subscribe request XML does not include a valid request."));
			return response;
		}
		
		subscription = new Subscription();
		subscription.setActive(true);
		
		// Sets the protocol and destination name on the subscription; the result is true only when
		// both a Protocol child and a Topic child are present.
		boolean hasTopic = extractTransportInfo(request);
		
		// A Protocol value is required for the Subscription to be valid
		if (subscription.getProtocol() == null || subscription.getProtocol().equals("")) {
			logger.error("execute(String) - Protocol: " +
					(subscription.getProtocol() == null ? "null" : "empty"));
			response.setFaultDetails(createFault("The Subscribe request XML does not specify a Protocol value."));
			return response;
		}
		
		// extractOperation moves this cursor, and the details keep it positioned on the matched
		// operation element, or on Subscribe if none matched.
		XmlCursor cursor = request.newCursor();
		
		String opName = extractOperation(cursor);
		
		response.setCursor(cursor);
		response.setOpName(opName);
		
		// The manager's result replaces the local subscription; a non-empty UUID on it is what
		// marks it as existing below.
		subscription = subscriptionMgr.findSubscription(subscription);
		
		// Topic with an existing subscription and an operation is a fault, and without an
		// operation the existing reference is returned; Topic with no existing subscription and no
		// operation is a fault, as is no Topic and no operation; every other case falls through to
		// create a subscription.
		if (hasTopic) {  // Topic specified
			if (subscription.getUUID() != null && !subscription.getUUID().equals("")) {  // Existing Subscription
				if (opName != null && !opName.equals("")) {
					// An existing Subscription may not be combined with another Topic/Operation
					logger.error("execute(String) - Topic specified. Existing Subscription. Operation specified.");
					logger.error("execute(String) - Operation: " + opName);
					response.setFaultDetails(createFault("There is an existing Subscription. Another Topic/Operation combination may not be specified."));
					return response;
				} else {
					// Return a reference to the existing Subscription
					SubscribeResponseFormatter formatter = new SubscribeResponseFormatter();
					formatter.setSubscriptionReferenceURL(subscriptionReferenceURL);
					// This reuse path sets only responseDoc and returns before any transport, UUID
					// or termination-time change.
					response.setResponseDoc(formatter.format(subscription));
					
					return response;
				}
			} else if (opName == null || opName.equals("")) {
				// A Topic without an existing Subscription requires an Operation
				logger.error("execute(String) - Topic specified. No existing Subscription. No Operation.");
				logger.error("execute(String) - Operation: " + (opName == null ? "null" : "empty"));
				response.setFaultDetails(createFault("There is neither an existing Subscription nor an Operation specified for the provided Topic."));
				return response;
			}
		} else if (opName == null || opName.equals("")) {
			// Without a Topic, an Operation must be specified
			logger.error("execute(String) - Topic not specified. Operation not specified.");
			logger.error("execute(String) - Operation: " + (opName == null ? "null" : "empty"));
			response.setFaultDetails(createFault("There is neither an Operation nor a Topic specified."));
			return response;
		}
		
		Transport transport = transportFactory.transport(subscription);
		
		if (transport == null) {
			response.setFaultDetails(createFault("There was an error while instantiating the Transport Broker."));
			return response;
		}
		
		subscription.setTransport(transport);
		
		// A fresh random UUID names the new subscription, even when the manager's result carried
		// one; SubscribeResponseFormatter later embeds it in RelatesTo.
		subscription.setUUID(UUID.randomUUID().toString());
		
		extractTerminationTime(request);
		
		// extractTerminationTime stores 0 when determineTerminationTime fails, which is turned
		// into a TERMTIME fault here.
		if (subscription.getTerminationTime() == 0L) {
			response.setFaultDetails(createFault("There was an error while extracting the Initial Termination Time."));
			response.setFaultType(SubscribeDetails.FaultType.TERMTIME);
			return response;
		}
		
		response.setSubscription(subscription);
		
		return response;
	}
	
	private SubscribeDocument.Subscribe extractSubscribe(String xml) {
		SubscribeDocument d = null;
		
		try {
			d = SubscribeDocument.Factory.parse(xml);
		} catch (XmlException e) {
			logger.error("extractSubscribe(String) - ", e);
			return null;
		}
		
		return d.getSubscribe();
	}
	
	private boolean extractTransportInfo(SubscribeDocument.Subscribe request) {
		XmlCursor cursor = request.newCursor();
		
		// push saves the Subscribe position; the pop and push after the Protocol lookup return the
		// cursor to Subscribe, so Topic is searched among Subscribe's children.
		cursor.push();
		
		if (cursor.toChild(WSNConstants.OWSNT_NAMESPACE_URI, SubscriptionConstants.PROTOCOL)) {
			subscription.setProtocol(cursor.getTextValue());
			cursor.pop();
			cursor.push();
			
			boolean hasTopic = false;
			
			if (cursor.toChild(WSNConstants.OWSNT_NAMESPACE_URI, SubscriptionConstants.TOPIC)) {
				subscription.setDestinationName(cursor.getTextValue());
				hasTopic = true;
			}
			
			cursor.dispose();
			return hasTopic;
		}
		
		// Without a Protocol child, Topic is not examined and the protocol stays unset, which
		// parse then faults on.
		cursor.dispose();
		return false;
	}
	
	private String extractOperation(XmlCursor cursor) {
		String opName = null;
		
		// Operations are tried in the supported-operations document's order, and the first whose
		// namespace and name match a child wins. A match breaks out without pop, leaving the
		// cursor on that child; a miss pops back to Subscribe. For example, with operations A and
		// B and a request holding B, A misses and pops, then B matches and opName becomes "B".
		for (OperationType op : supportedOps.getSupportedOperations().getOperationList()) {
			cursor.push();
			
			if (cursor.toChild(op.getNamespaceURI(), op.getOperationName())) { // Operation name specified in XML
				opName = op.getOperationName();
				break;
			}
			
			cursor.pop();
		}
		
		if (logger.isDebugEnabled())
			logger.debug("execute(String) - Op Name: " + opName);
		
		return opName;
	}
	
	private void extractTerminationTime(SubscribeDocument.Subscribe request) {
		Object time = null;
		
		try {
			time = request.getInitialTerminationTime();
		} catch (XmlValueOutOfRangeException e) {
			logger.error("extractTerminationTime(Subscribe) - ", e);
			// An out-of-range time leaves the subscription's termination time as it was and only
			// logs.
			return;
		}
		
		WebServicesNotificationUtil util = new WebServicesNotificationUtil();
		
		// Unlike Renew, an absent initial time is not a fault here; both nil and absent take the
		// default from the policy's maximum duration.
		if (request.isNilInitialTerminationTime() || time == null) {
			subscription.setTerminationTime(util.determineDefaultTerminationTime(subscriptionPolicy
					.getMaxSubscriptionDuration()));
		} else {
			long timeInMs = util.determineTerminationTime(time);

			if (timeInMs == 0L) {
				// 0 is stored so that the check in parse raises the TERMTIME fault.
				subscription.setTerminationTime(timeInMs);
				return;
			}

			subscription.setTerminationTime(util.negotiateTerminationTime(
							subscriptionPolicy.getMinSubscriptionDuration(),
							subscriptionPolicy.getMaxSubscriptionDuration(),
							timeInMs));
		}
	}
	
	/**
	 * Descriptions are tagged as English; the fault type is not touched here, so it stays RESOURCE
	 * unless the caller sets it.
	 */
	protected WSNBaseFaultDetails createFault(String desc) {
		WSNBaseFaultDetails faultDetails = new WSNBaseFaultDetails();
		faultDetails.setDescLang("en");
		faultDetails.setDescription(desc);
		
		return faultDetails;
	}
	
	public void setSubscriptionMgr(SubscriptionManager subscriptionMgr) {
		this.subscriptionMgr = subscriptionMgr;
	}

	public void setSupportedOps(SupportedOperationsDocument supportedOps) {
		this.supportedOps = supportedOps;
	}

	public void setTransportFactory(TransportFactory transportFactory) {
		this.transportFactory = transportFactory;
	}

	public void setSubscriptionReferenceURL(String subscriptionReferenceURL) {
		this.subscriptionReferenceURL = subscriptionReferenceURL;
	}
	
	public void setSubscriptionPolicy(SubscriptionPolicy subscriptionPolicy) {
		this.subscriptionPolicy = subscriptionPolicy;
	}
}
