/*
 * Parses a WS-Notification Renew request into RenewDetails by overriding the hooks of
 * RequestParser. It creates the details object, reads the Renew element, resolves the requested
 * termination time against the subscription policy, and copies the result into the details. The
 * resolved time is held in the termTime field between the extract step and the include step. Every
 * termination-time fault is recorded on the details with fault type TERMTIME.
 */
package edu.mit.ll.wsn.renew;

import edu.mit.ll.wsn.common.RequestParser;
import edu.mit.ll.wsn.common.SubscriptionPolicy;
import edu.mit.ll.wsn.common.WSNConstants;
import edu.mit.ll.wsn.common.WebServicesNotificationUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.impl.values.XmlValueOutOfRangeException;
import org.oasisOpen.docs.wsn.b2.RenewDocument;

public class RenewRequestParser extends RequestParser {
	private static final Log logger = LogFactory
			.getLog(RenewRequestParser.class);
	
	private SubscriptionPolicy subscriptionPolicy = null;
	/**
	 * Milliseconds value passed from extractAdditionalDetails to includeAdditionalDetails; fault
	 * paths return without assigning it.
	 */
	private long termTime = 0L;
	
	public RenewRequestParser() {
		operation = WSNConstants.RENEW_OPERATION;
	}
	
	public void setSubscriptionPolicy(SubscriptionPolicy subscriptionPolicy) {
		this.subscriptionPolicy = subscriptionPolicy;
	}
	
	public RenewDetails parse(String xml) {
		return (RenewDetails) super.parse(xml);
	}

	protected void createDetailsInstance() {
		response = new RenewDetails();
	}

	/* (non-Javadoc)
	 * @see edu.mit.ll.wsn.common.RequestParser#extractRequest(java.lang.String)
	 */
	protected void extractRequest(String xml) {
		RenewDocument d = null;
		
		try {
			d = RenewDocument.Factory.parse(xml);
		} catch (XmlException e) {
			logger.error("extractRenew(String) - ", e);
			// On malformed XML this method only logs; it leaves request unassigned and records no
			// fault here.
			return;
		}
		
		request = d.getRenew();
	}
	
	/* (non-Javadoc)
	 * @see edu.mit.ll.wsn.common.RequestParser#extractAdditionalDetails()
	 */
	protected void extractAdditionalDetails() {
		Object time = null;
		
		try {
			time = ((RenewDocument.Renew)request).getTerminationTime();
		} catch (XmlValueOutOfRangeException e) {
			logger.error("extractTerminationTime(Renew) - ", e);
			response.setFaultDetails(createFault("The Termination Time was malformed."));
			((RenewDetails)response).setFaultType(RenewDetails.FaultType.TERMTIME);
			return;
		}
		
		WebServicesNotificationUtil util = new WebServicesNotificationUtil();
		
		// Nil is tested before null, so an explicitly nil time gets the default term from the
		// policy's maximum duration, while an absent time becomes a fault; subscriptionPolicy must
		// be set before parsing reaches this point.
		if (((RenewDocument.Renew)request).isNilTerminationTime()) {
			termTime = util.determineDefaultTerminationTime(subscriptionPolicy.getMaxSubscriptionDuration());
		} else if (time == null) {
			logger.error("execute(String ) - TerminationTime was not specified in the XML.");
			response.setFaultDetails(createFault("The Termination Time was missing."));
			((RenewDetails)response).setFaultType(RenewDetails.FaultType.TERMTIME);
			return;
		} else {
			termTime = util.determineTerminationTime(time);
			// determineTerminationTime reports failure as 0, so a 0 result is faulted here and
			// never negotiated.
			if (termTime == 0L) {
				response.setFaultDetails(createFault("There was an error while extracting the Termination Time."));
				((RenewDetails)response).setFaultType(RenewDetails.FaultType.TERMTIME);
				return;
			}
			
			// The parsed time is negotiated against the policy's minimum and maximum durations
			// before it is kept.
			termTime = util.negotiateTerminationTime(
					subscriptionPolicy.getMinSubscriptionDuration(),
					subscriptionPolicy.getMaxSubscriptionDuration(), termTime);
		}
	}

	protected void includeAdditionalDetails() {
		((RenewDetails)response).setTermTime(termTime);
	}
}
