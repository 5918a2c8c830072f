/*
 * Default formatter whose format overloads all return the same English base fault saying the
 * method is unsupported, so a subclass overrides only the overloads for the responses it actually
 * produces.
 */
package edu.mit.ll.wsn.common;

import edu.mit.ll.wsn.fault.WSNBaseFaultDetails;
import edu.mit.ll.wsn.fault.WSNFaultUtil;
import edu.mit.ll.wsn.subscribe.Subscription;

import org.apache.xmlbeans.XmlObject;
import org.oasisOpen.docs.wsrf.bf2.BaseFaultDocument;

public abstract class ResponseFormatter {

	public XmlObject format() {
		return createFault();
	}

	public XmlObject format(long terminationTime) {
		return createFault();
	}

	public XmlObject format(Subscription subscription) {
		return createFault();
	}

	/**
	 * Builds new fault details on each call and passes them to WSNFaultUtil, which turns them into
	 * the BaseFaultDocument returned to the caller.
	 */
	private BaseFaultDocument createFault() {
		WSNBaseFaultDetails baseFaultDetails = new WSNBaseFaultDetails();
		baseFaultDetails.setDescLang("en");
		baseFaultDetails.setDescription("This method is not supported by this class.");
		WSNFaultUtil util = new WSNFaultUtil();
		return util.buildBaseFault(baseFaultDetails);
	}
}
