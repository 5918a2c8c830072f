/*
 * Configures unsubscribe request handling by plugging a request parser, a delegater that removes
 * the subscription and a response formatter into the inherited handler, and builds the fault
 * reported when unsubscribing fails.
 */
package edu.mit.ll.wfsri.wsn.unsubscribe;

import edu.mit.ll.wfsri.core.subscription.WfsSubscriptionManager;
import edu.mit.ll.wsn.common.SubscriptionHandler;
import edu.mit.ll.wsn.fault.WSNBaseFaultDetails;
import edu.mit.ll.wsn.fault.WSNFaultUtil;
import edu.mit.ll.wsn.unsubscribe.UnsubscribeRequestParser;
import edu.mit.ll.wsn.unsubscribe.UnsubscribeResponseFormatter;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UnsubscribeHandler extends SubscriptionHandler {

	private static final Log logger = LogFactory.getLog(UnsubscribeHandler.class);

	public UnsubscribeHandler(DataSource datasource) {
		super(datasource);
	}

	/**
	 * Fills the inherited fields the handler relies on; the delegater and the subscription manager
	 * share the same data source.
	 */
	protected void initialize() {
		super.setSubscriptionMgr(WfsSubscriptionManager.getInstance(datasource));
		super.parser = new UnsubscribeRequestParser();
		super.delegater = new WfsUnsubscribeDelegater(super.datasource);
		super.formatter = new UnsubscribeResponseFormatter();
	}

	protected void formatFault() {
		WSNFaultUtil util = new WSNFaultUtil();
		WSNBaseFaultDetails faultDetails = new WSNBaseFaultDetails();
		faultDetails.setDescription("Unsubscribe failed.");
		// The result is an unable-to-destroy-subscription fault with a fixed description, stored
		// in the inherited fault field.
		super.fault = util.buildUnableToDestroySubscriptionFault(faultDetails);
	}
}
