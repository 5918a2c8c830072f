/*
 * Turns the XML text of a WS-Notification Unsubscribe request into its XMLBeans element. The
 * constructor sets the operation name, and extractRequest parses the text and stores the
 * Unsubscribe element in the inherited request field.
 */
package edu.mit.ll.wsn.unsubscribe;

import edu.mit.ll.wsn.common.RequestParser;
import edu.mit.ll.wsn.common.WSNConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.oasisOpen.docs.wsn.b2.UnsubscribeDocument;

public class UnsubscribeRequestParser extends RequestParser {
	private static final Log logger = LogFactory
			.getLog(UnsubscribeRequestParser.class);
	
	public UnsubscribeRequestParser() {
		operation = WSNConstants.UNSUB_OPERATION;
	}
	
	/* (non-Javadoc)
	 * @see edu.mit.ll.wsn.common.RequestParser#extractRequest(java.lang.String)
	 */
	protected void extractRequest(String xml) {
		// A failed parse leaves request unset; the XmlException is only logged and not thrown
		// further.
		UnsubscribeDocument d = null;
		
		try {
			d = UnsubscribeDocument.Factory.parse(xml);
		} catch (XmlException e) {
			logger.error("execute(String) - ", e);
			return;
		}
		
		// Reached only after a successful parse, so d is not null here.
		request = d.getUnsubscribe();
	}
}
