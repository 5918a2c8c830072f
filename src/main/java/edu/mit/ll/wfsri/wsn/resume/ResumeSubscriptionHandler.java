package edu.mit.ll.wfsri.wsn.resume;

import edu.mit.ll.wfsri.core.subscription.WfsSubscriptionManager;
import edu.mit.ll.wsn.common.SubscriptionHandler;
import edu.mit.ll.wsn.fault.WSNBaseFaultDetails;
import edu.mit.ll.wsn.fault.WSNFaultUtil;
import edu.mit.ll.wsn.resume.ResumeRequestParser;
import edu.mit.ll.wsn.resume.ResumeResponseFormatter;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles ResumeSubscription requests for WFS subscriptions by plugging WFS-specific parser,
 * delegater and formatter into the SubscriptionHandler template.
 */
public class ResumeSubscriptionHandler extends SubscriptionHandler {

    /**
     * Standard logger available to all.
     */
    private static final Log logger =
      LogFactory.getLog(ResumeSubscriptionHandler.class);

    /**
     * Default constructor relies on the SubscriptionHandler
     * super to do all the heavy lifting/work.
     */
    public ResumeSubscriptionHandler(DataSource datasource){
        super(datasource);
    } // ResumeSubscriptionHandler

    /**
     * Template's method for specific servcice subscription resume
     * request handlers to define their specific type of
     * SubscriptionManager to use.
     */
    protected void initialize() {
        // The manager comes from WfsSubscriptionManager.getInstance with the same datasource the
        // delegater is given.
        super.setSubscriptionMgr(WfsSubscriptionManager.getInstance(
            super.datasource));
        super.parser = new ResumeRequestParser();
        // This delegater calls the resume stored function and passes the returned subscriber name
        // on to the manager.
        super.delegater = new WfsResumeSubscriptionDelegater(super.datasource);
        super.formatter = new ResumeResponseFormatter();
    } // initialize

    /**
     * Template method for specific service handlers to define their
     * specific type of WSNFault details to format.
     *
     * This may not be used at all or just reassigned to a fault
     * specific to the service's subscriber resume process requests.
     */
    protected void formatFault() {

        // Builds fault details carrying a resume-specific description.
        WSNFaultUtil faultUtil = new WSNFaultUtil();
        WSNBaseFaultDetails faultDetails = new WSNBaseFaultDetails();
        faultDetails.setDescription("Resume Subscription failed.");
        super.fault = faultUtil.buildResumeFailedFault(faultDetails);

    } // formatFault

}// class ResumeSubscriptionHandler
