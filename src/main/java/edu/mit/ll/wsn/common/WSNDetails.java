/*
 * Holds a parse result: RequestParser sets fault details on failure or the UUID on success, and
 * SubscriptionHandler checks the fault first.
 */
package edu.mit.ll.wsn.common;

import edu.mit.ll.wsn.fault.WSNBaseFaultDetails;

public class WSNDetails {

	private String uuid;
	private WSNBaseFaultDetails faultDetails;
	
	public WSNDetails() {
		
	}
	
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public WSNBaseFaultDetails getFaultDetails() {
		return faultDetails;
	}
	public void setFaultDetails(WSNBaseFaultDetails faultDetails) {
		this.faultDetails = faultDetails;
	}
}
