/*
 * Carries the outcome of parsing a Renew request: the resolved termination time in milliseconds,
 * and a fault category that starts as RESOURCE until the parser changes it.
 */
package edu.mit.ll.wsn.renew;

import edu.mit.ll.wsn.common.WSNDetails;

public class RenewDetails extends WSNDetails {
	private long termTime;
	public static enum FaultType {RESOURCE, TERMTIME, BASE}
	private FaultType faultType = FaultType.RESOURCE;

	public long getTermTime() {
		return termTime;
	}
	public void setTermTime(long termTime) {
		this.termTime = termTime;
	}
	public FaultType getFaultType() {
		return faultType;
	}
	public void setFaultType(FaultType faultType) {
		this.faultType = faultType;
	}
}
