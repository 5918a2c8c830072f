/*
 * Holds the result of SubscribeRequestParser.parse. A caller learns of a fault through
 * faultDetails, gets a ready reply for an existing subscription through responseDoc, or gets a new
 * subscription through subscription, along with the request cursor and the operation name.
 */
package edu.mit.ll.wsn.subscribe;

import edu.mit.ll.wsn.fault.WSNBaseFaultDetails;

import org.apache.xmlbeans.XmlCursor;
import org.oasisOpen.docs.wsn.b2.SubscribeResponseDocument;

public class SubscribeDetails {
	private Subscription subscription;
	private String opName;
	/**
	 * Cursor created on the Subscribe element; it is left on the matched operation child when one
	 * was found.
	 */
	private XmlCursor cursor;
	private SubscribeResponseDocument responseDoc;
	private WSNBaseFaultDetails faultDetails;
	public static enum FaultType {RESOURCE, TERMTIME, CREATION}
	/**
	 * Stays RESOURCE unless the parser marks a termination-time failure as TERMTIME.
	 */
	private FaultType faultType = FaultType.RESOURCE;

	public XmlCursor getCursor() {
		return cursor;
	}
	public void setCursor(XmlCursor cursor) {
		this.cursor = cursor;
	}
	public WSNBaseFaultDetails getFaultDetails() {
		return faultDetails;
	}
	public void setFaultDetails(WSNBaseFaultDetails faultDetails) {
		this.faultDetails = faultDetails;
	}
	public FaultType getFaultType() {
		return faultType;
	}
	public void setFaultType(FaultType faultType) {
		this.faultType = faultType;
	}
	public String getOpName() {
		return opName;
	}
	public void setOpName(String opName) {
		this.opName = opName;
	}
	public SubscribeResponseDocument getResponseDoc() {
		return responseDoc;
	}
	public void setResponseDoc(SubscribeResponseDocument responseDoc) {
		this.responseDoc = responseDoc;
	}
	public Subscription getSubscription() {
		return subscription;
	}
	public void setSubscription(Subscription subscription) {
		this.subscription = subscription;
	}
}
