package edu.mit.ll.wfsri.wsn.pause;

import edu.mit.ll.wfsri.core.subscription.WfsSubscriptionManager;
import edu.mit.ll.wsn.common.SubscriptionHandler;
import edu.mit.ll.wsn.fault.WSNBaseFaultDetails;
import edu.mit.ll.wsn.fault.WSNFaultUtil;
import edu.mit.ll.wsn.pause.PauseRequestParser;
import edu.mit.ll.wsn.pause.PauseResponseFormatter;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles PauseSubscription requests for WFS subscriptions by plugging WFS-specific parser,
 * delegater and formatter into the SubscriptionHandler template.
 */
public class PauseSubscriptionHandler extends SubscriptionHandler {

    /**
     * Standard logger available to all.
     */
    private static final Log logger =
      LogFactory.getLog(PauseSubscriptionHandler.class);

    /**
     * Default constructor relies on the SubscriptionHandler
     * super to do all the heavy lifting/work.
     */
    public PauseSubscriptionHandler(DataSource datasource){
        super(datasource);
    } // PauseSubscriptionHandler

    /**
     * Template's method for specific servcice subscription pause
     * request handlers to define their specific type of
     * SubscriptionManager to use.
     */
    protected void initialize() {
        // The manager comes from WfsSubscriptionManager.getInstance with the same datasource the
        // delegater is given, so both work against one database.
        super.setSubscriptionMgr(WfsSubscriptionManager.getInstance(
                super.datasource));
        super.parser = new PauseRequestParser();
        // This delegater runs the pause stored procedure first and only then updates the manager.
        super.delegater = new WfsPauseSubscriptionDelegater(super.datasource);
        super.formatter = new PauseResponseFormatter();
    } // initialize

    /**
     * Template method for specific service handlers to define their
     * specific type of WSNFault details to format.
     *
     * This may not be used at all or just reassigned to a fault
     * specific to the service's subscriber pause process requests.
     */
    protected void formatFault() {
        // Builds fault details carrying a pause-specific description.
        WSNFaultUtil faultUtil = new WSNFaultUtil();
        WSNBaseFaultDetails faultDetails = new WSNBaseFaultDetails();
        faultDetails.setDescription("Pause Subscription failed.");
        super.fault = faultUtil.buildPauseFailedFault(faultDetails);
    } // formatFault

} // class PauseSubscriptionHandler
