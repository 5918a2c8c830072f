package edu.mit.ll.wfsri.wsn.resume;

import edu.mit.ll.wfsri.core.subscription.WfsSubscriptionManager;
import edu.mit.ll.wsn.common.Delegater;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

/**
 * Resumes one subscription, identified by the inherited UUID. The stored function returns the
 * subscriber name, which the manager needs to resume it.
 */
public class WfsResumeSubscriptionDelegater extends Delegater {

    /**
     * Standard logger available to all.
     */
    private static final Log logger =
      LogFactory.getLog(WfsResumeSubscriptionDelegater.class);

    // Calls the wfsri_core.resumeSubscription stored function.
    private class ResumeSubscriptionStoredProcedure extends StoredProcedure {

        public ResumeSubscriptionStoredProcedure(DataSource datasource,
                                                    String sprocname) {
            super(datasource, sprocname);

            // As a function call, the first declared parameter receives the return value. The out
            // parameter must therefore stay declared before p_uuid.
            setFunction(true);

            // Return value
            declareParameter(new SqlOutParameter("l_subscriberName", Types.VARCHAR));
            // Parameter uuid
            declareParameter(new SqlParameter("p_uuid", Types.VARCHAR));
            compile();
            return;
        }

        public Map execute() {
            Map inputs = new HashMap();
            // UUID is read when execute runs, so it must be set before doOperation.
            inputs.put("p_uuid", UUID);

            // Real subscriber name returned.
            return super.execute(inputs);
        }

    }// class ResumeSubscriptionStoredProcedure

    public WfsResumeSubscriptionDelegater(DataSource datasource) {
        super(datasource);
    } // WfsResumeSubscriptionDelegater

    /**
     * Implements the Service Specific operation for a
     * ResumeSubscription.
     *
     * <b> Pseudo Code </b>
     * <br>1. Execute the ResumeSubscription Stored Procedure for the
     *     UUID.<br>
     *   1.1 If it fails return false.<br>
     *   1.2 Get the subscriber name it returns.<br>
     *
     * <br>2. Resume the subscription in the WfsSubscriptionManager.<br>
     *
     * <br>3. Return the successful Resume.<br>
     *
     *
     * @return boolean Whether or not the subscription was
     * successfully updated.
     */
    public boolean doOperation() {
        if(logger.isDebugEnabled()) {
            logger.debug("doOperation() - " + "Resuming: " + UUID);
        }

        ResumeSubscriptionStoredProcedure resumeSubscriptionStoredProcedure
            = new ResumeSubscriptionStoredProcedure(datasource,
                "wfsri_core.resumeSubscription");

        // results stays null only on the exception path, which returns early.
        Map results = null;
        try {
            results = resumeSubscriptionStoredProcedure.execute();
        } catch(DataAccessException dae) {
            if(logger.isErrorEnabled()) {
                // Generally means the stored procedure failed.
                logger.error("doOperation() - " + dae);
            }
            return false;
        }

            // Get the return value subscriber name
            String subscriberName = (String) results.get("l_subscriberName");
            if(logger.isDebugEnabled()) {
                logger.debug("doOperation() - Subscriber Name: " +
                            subscriberName);
            }

            // If the function returned no name, Map.get yields null and that null is passed to the
            // manager unchanged.
            WfsSubscriptionManager subscriptionMgr =
                WfsSubscriptionManager.getInstance(datasource);

            subscriptionMgr.resumeSubscription(UUID, subscriberName);

        // Returns true regardless of resumeSubscription; only a database failure yields false.
        return true;

    }// doOperation

}// class WfsResumeSubscriptionDelegater
