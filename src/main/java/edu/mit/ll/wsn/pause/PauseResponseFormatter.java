/*
 * Builds the reply to a pause-subscription request: format creates a new XMLBeans document that
 * holds only an empty response element, with no fields set.
 */
package edu.mit.ll.wsn.pause;

import edu.mit.ll.wsn.common.ResponseFormatter;

import org.oasisOpen.docs.wsn.b2.PauseSubscriptionResponseDocument;

public class PauseResponseFormatter extends ResponseFormatter {
	public PauseResponseFormatter() {
		super();
	}

	public PauseSubscriptionResponseDocument format() {
		PauseSubscriptionResponseDocument doc = PauseSubscriptionResponseDocument.Factory.newInstance();
		doc.addNewPauseSubscriptionResponse();
		
		return doc;
	}
}
