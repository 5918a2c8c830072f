package edu.mit.ll.wsn.unsubscribe;

import edu.mit.ll.wsn.common.ResponseFormatter;

import org.oasisOpen.docs.wsn.b2.UnsubscribeResponseDocument;

public class UnsubscribeResponseFormatter extends ResponseFormatter {
	public UnsubscribeResponseFormatter() {
		super();
	}

	public UnsubscribeResponseDocument format() {
		UnsubscribeResponseDocument doc = UnsubscribeResponseDocument.Factory.newInstance();
		// The response element is empty; its presence alone acknowledges the unsubscribe.
		doc.addNewUnsubscribeResponse();
		
		return doc;
	}
}
