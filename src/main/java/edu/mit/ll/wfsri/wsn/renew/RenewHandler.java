package edu.mit.ll.wfsri.wsn.renew;

import edu.mit.ll.wfsri.core.subscription.WfsSubscriptionManager;
import edu.mit.ll.wsn.common.SubscriptionHandler;
import edu.mit.ll.wsn.common.SubscriptionPolicy;
import edu.mit.ll.wsn.fault.WSNBaseFaultDetails;
import edu.mit.ll.wsn.fault.WSNFaultUtil;
import edu.mit.ll.wsn.renew.RenewDetails;
import edu.mit.ll.wsn.renew.RenewRequestParser;
import edu.mit.ll.wsn.renew.RenewResponseFormatter;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Override to specifics provided the context of the worker SOAP
 * handler class for the concrete WFS Renew operation.
 */
public class RenewHandler extends SubscriptionHandler {

    /**
     * Standard logger available to all.
     */
    private static final Log logger =
        LogFactory.getLog(RenewHandler.class);

    /** Manages time specifications or policies for a service request. */
    private SubscriptionPolicy subscriptionPolicy = null;

    public RenewHandler(DataSource datasource){
        super(datasource);
    } // RenewHandler

    /**
     * Provides the Renew handler with a wfs specific-instance of the
     * service time policy object.
     */
    public void setSubscriptionPolicy(SubscriptionPolicy subscriptionPolicy){

        this.subscriptionPolicy = subscriptionPolicy;

    } // setSubscriptionPolicy

    /**
     * Template's method for specific servcice subscription renew
     * request handlers to define their specific type of
     * SubscriptionManager to use.
     */
    protected void initialize() {
        super.setSubscriptionMgr(
            WfsSubscriptionManager.getInstance(
                super.datasource));

        // The parser receives whatever policy was set before initialize runs. If
        // setSubscriptionPolicy was not called first, it receives null. The cast holds because the
        // parser was just created as a RenewRequestParser.
        super.parser = new RenewRequestParser();
        ((RenewRequestParser)super.parser)
            .setSubscriptionPolicy(subscriptionPolicy);
        // The delegater's termination time is filled in later by includeAdditionalDetails from the
        // parsed RenewDetails.
        super.delegater = new WfsRenewDelegater(super.datasource);
        super.formatter = new RenewResponseFormatter();
    } // initialize

    /**
     * Template method for specific service handlers to define their
     * specific type of service specific delegates (operation
     * performers) further specificity.
     *
     * This allows intermediate specific handler classes to send
     * specific details of the request and operation specifics to be
     * performed.
     */
    protected void includeAdditionalDetails() {

        ((WfsRenewDelegater)super.delegater)
            .setTerminationTime(
                ((RenewDetails)super.details).getTermTime());

    } // includeAdditionalDetails

    /**
     * Template method for specific service handlers to define their
     * specific type of ResponseFormatter to use.
     */
    protected void formatResponse() {

        // The response echoes the requested termination time from the parsed details. It is not a
        // value read back from the database.
        super.response =
            super.formatter.format(
                ((RenewDetails)super.details).getTermTime());

    } // formatResponse

    /**
     * Template method for specific service handlers to define their
     * specific type of WSNFault details to format.
     */
    protected void formatFault() {

        WSNFaultUtil faultUtil = new WSNFaultUtil();
        WSNBaseFaultDetails faultDetails = new WSNBaseFaultDetails();
        faultDetails.setDescription("Renew failed.");
        // The built fault is stored in the inherited field for the template to return.
        super.fault = faultUtil.buildBaseFault(faultDetails);

    } // formatFault

    protected void formatParseFault() {

        // Parse failures are split by type. RESOURCE keeps the inherited handling. TERMTIME
        // becomes an UnacceptableTerminationTime fault carrying the parser's fault details.
        switch(((RenewDetails)super.details).getFaultType()) {
            case RESOURCE :
                super.formatParseFault();
                break;
            case TERMTIME :
                WSNFaultUtil faultUtil = new WSNFaultUtil();
                super.fault =
                    faultUtil.buildUnacceptableTerminationTimeFault(
                        super.details.getFaultDetails());
                break;
            // Any other fault type falls back to the generic "Renew failed." fault.
            default:
                formatFault();
        } // switch

    } // formatParseFault

}// class RenewHandler
