/*
 * Builds the Renew response and writes the resolved termination time into it as a GMT calendar,
 * logging the XML at debug level.
 */
package edu.mit.ll.wsn.renew;

import edu.mit.ll.wsn.common.ResponseFormatter;

import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.oasisOpen.docs.wsn.b2.RenewResponseDocument;

public class RenewResponseFormatter extends ResponseFormatter {
	private static final Log logger = LogFactory
			.getLog(RenewResponseFormatter.class);

	public RenewResponseFormatter() {
		super();
	}

	public RenewResponseDocument format(long termTime) {
		RenewResponseDocument doc = RenewResponseDocument.Factory.newInstance();
		RenewResponseDocument.RenewResponse response = doc.addNewRenewResponse();
		
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		
		// Only a time later than now is written; for example, 0 or any past value leaves the
		// response with no TerminationTime element.
		if (termTime > c.getTimeInMillis()) {
			c.setTimeInMillis(termTime);
			response.setTerminationTime(c);
		}
		
		logger.debug(doc.xmlText());
		
		return doc;
	}
}
