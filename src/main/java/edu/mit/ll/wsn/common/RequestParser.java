package edu.mit.ll.wsn.common;

import edu.mit.ll.wsn.fault.WSNBaseFaultDetails;
import edu.mit.ll.wsn.manager.SubscriptionManager;

import org.apache.xmlbeans.XmlObject;

public abstract class RequestParser {

	protected SubscriptionManager subscriptionMgr = null;	// provides access to subscriptions
	protected WSNDetails response = null;	// holds UUID or BaseFault details for this parser
	protected XmlObject request = null;	// holds XML representation of the request for this parser
	protected String operation = null;	// holds the name of this parser's operation


	/**
	 * Parses the specified Pause, Resume, Renew, and Unsubscribe request XML
	 * and returns a UUID for the specified subscription or returns a base fault (includes relatesID error)
	 * if there was a problem in finding a relatesTo, extracting it, or in the UUID
	 * 
	 * @param filedata  request XML (pause, resume, renew, unsubscribe)
	 * @return  object containing the UUID or base fault details
	 */

	public WSNDetails parse(String filedata) {

		// A fresh WSNDetails on each call keeps a reused parser from carrying over an earlier
		// request's UUID or fault.
		createDetailsInstance();
		
		// extract the appropriate request portion
		extractRequest(filedata);

		// assume base fault
		WSNBaseFaultDetails baseFaultDetails = new WSNBaseFaultDetails();
		// The utility calls fill in this object's description. It is returned only when that
		// description is non-null and non-empty.
		baseFaultDetails.setDescLang("en");
		
		if (request == null) {
			// invalid XML was received and couldn't be handled
			response.setFaultDetails(createFault("The " + this.operation + " request XML does not include a valid request."));
			return response;
		}
		
		// The subscription manager is set on this utility before extractAndVerifyUUID. With a null
		// manager, every UUID is reported as unknown.
		WebServicesNotificationUtil util = new WebServicesNotificationUtil();

		// find the WS-A RelatesTo specified in this request and determine the UUID from the specified RelatesTo
		String relatesToID = util.extractAndVerifyRelatesTo(this.request, this.operation, baseFaultDetails);

		// Any non-empty description counts as failure. An empty string is treated the same as no
		// fault.
		if (baseFaultDetails.getDescription() != null && !baseFaultDetails.getDescription().equals("")) {
			// a publicly accessible fault description exists
			response.setFaultDetails(baseFaultDetails);
			return response;
		}

		// set the subscription manager
		util.setSubscriptionMgr(this.subscriptionMgr);		
		
		// retrieve and verify the UUID of the subscription instance contained in the specified string
		String uuid = util.extractAndVerifyUUID(relatesToID, this.operation, baseFaultDetails);
		if (baseFaultDetails.getDescription() != null && !baseFaultDetails.getDescription().equals("")) {
			// a publicly accessible fault description exists
			response.setFaultDetails(baseFaultDetails);
			return response;
		}

		// extract operation-specific details from request
		extractAdditionalDetails();
		
		// check for fault
		if (response.getFaultDetails() != null) return response;

		// set UUID
		response.setUuid(uuid);

		// add operation-specific details from request
		includeAdditionalDetails();

		// Reached only when both checks and extractAdditionalDetails pass. Only then is the UUID
		// set and includeAdditionalDetails run.
		return response;
	}
	
	protected void createDetailsInstance() {
		response = new WSNDetails();
	}
	
	/**
	 * Must assign request. Leaving it null when the XML can't be handled makes parse return a
	 * fault with no UUID.
	 */
	protected abstract void extractRequest(String fileData);
	
	/**
	 * Subclass hook. To fail, set fault details on response; parse then returns before the UUID is
	 * set.
	 */
	protected void extractAdditionalDetails() {
	}
	
	/**
	 * Subclass hook that runs only on success, after the UUID has been set.
	 */
	protected void includeAdditionalDetails() {
	}

	protected WSNBaseFaultDetails createFault(String desc) {
		WSNBaseFaultDetails baseFaultDetails = new WSNBaseFaultDetails();
		baseFaultDetails.setDescLang("en");
		baseFaultDetails.setDescription(desc);
		return baseFaultDetails;
	}

	public void setSubscriptionMgr(SubscriptionManager mgr) {
		this.subscriptionMgr = mgr;
	}

}
