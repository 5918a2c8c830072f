/*
 * Builds the reply to a resume-subscription request: format creates a new XMLBeans document that
 * holds only an empty response element, with nothing filled in.
 */
package edu.mit.ll.wsn.resume;

import edu.mit.ll.wsn.common.ResponseFormatter;

import org.oasisOpen.docs.wsn.b2.ResumeSubscriptionResponseDocument;

public class ResumeResponseFormatter extends ResponseFormatter {
	public ResumeResponseFormatter() {
		super();
	}

	public ResumeSubscriptionResponseDocument format() {
		ResumeSubscriptionResponseDocument doc = ResumeSubscriptionResponseDocument.Factory.newInstance();
		doc.addNewResumeSubscriptionResponse();
		
		return doc;
	}
}
