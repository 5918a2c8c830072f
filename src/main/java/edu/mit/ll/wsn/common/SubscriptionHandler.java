/*
 * Runs one subscription request through a fixed pipeline: initialize, parse the request using the
 * shared subscription manager, give the parsed UUID to the delegater, run its operation, then
 * return the formatted response or a fault as XML text. A subclass's initialize must set parser,
 * delegater and formatter, because execute uses them immediately afterward.
 */
package edu.mit.ll.wsn.common;

import edu.mit.ll.wsn.fault.WSNFaultUtil;
import edu.mit.ll.wsn.manager.SubscriptionManager;

import javax.sql.DataSource;

import org.apache.xmlbeans.XmlObject;

public abstract class SubscriptionHandler {

	protected SubscriptionManager subscriptionMgr = null;	// provides access to subscriptions
	protected DataSource datasource = null;	// provides access to subscription persistence store

	public SubscriptionHandler(DataSource ds) {
		this.datasource = ds;
	}

	protected RequestParser parser = null;
	protected WSNDetails details = null;
	protected Delegater delegater = null;
	protected ResponseFormatter formatter = null;
	protected XmlObject response = null;
	protected XmlObject fault = null;

	public String execute(String fileData)
	{
		initialize();
		
		// parse request
		this.parser.setSubscriptionMgr(this.subscriptionMgr);
		this.details = this.parser.parse(fileData);
		
		// check for parse fault
		if (details.getFaultDetails() != null &&  !details.getFaultDetails().getDescription().equals("")){
			formatParseFault();
			return this.fault.xmlText();
		}
		
		// set UUID
		this.delegater.setUUID(this.details.getUuid());
		// Runs after the UUID is set and before doOperation, so a subclass can pass
		// operation-specific parse results to the delegater.
		includeAdditionalDetails();

		// delegate processing for this request
		boolean success = delegater.doOperation();

		// format the appropriate response
		if (success) {
			formatResponse();
			return this.response.xmlText();
		} else {
			formatFault();
			return this.fault.xmlText();
		}
	}
	
	protected abstract void initialize();

	protected void formatParseFault() {
		WSNFaultUtil util = new WSNFaultUtil();
		this.fault = util.buildResourceUnknownFault(details.getFaultDetails());
	}

	protected void includeAdditionalDetails() {
	}
	
	protected void formatResponse() {
		this.response = formatter.format();  // default format
	}

	protected abstract void formatFault();

	public void setSubscriptionMgr(SubscriptionManager mgr) {
		this.subscriptionMgr = mgr;
	}
	
}
