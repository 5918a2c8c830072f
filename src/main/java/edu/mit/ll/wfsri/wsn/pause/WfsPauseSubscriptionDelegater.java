package edu.mit.ll.wfsri.wsn.pause;

import edu.mit.ll.wfsri.core.subscription.WfsSubscriptionManager;
import edu.mit.ll.wsn.common.Delegater;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

/**
 * Pauses one subscription, identified by the inherited UUID. It updates the database first and
 * then the WfsSubscriptionManager.
 */
public class WfsPauseSubscriptionDelegater extends Delegater {

    /**
     * Standard logger available to all.
     */
    private static final Log logger =
      LogFactory.getLog(WfsPauseSubscriptionDelegater.class);

    // Calls the wfsri_core.pauseSubscription stored procedure.
    private class PauseSubscriptionStoredProcedure extends StoredProcedure {

        public PauseSubscriptionStoredProcedure(DataSource datasource,
                                                    String sprocname) {
            super(datasource, sprocname);

            // The input parameter must be declared before compile(). execute() supplies it under
            // the same name, "p_uuid".
            declareParameter(new SqlParameter("p_uuid", Types.VARCHAR));
            compile();
            return;
        }

        public Map execute() {
            Map inputs = new HashMap();
            // UUID is read when execute runs, so it must already be set on the enclosing delegater
            // before doOperation.
            inputs.put("p_uuid", UUID);

            return super.execute(inputs);
        }

    }// class PauseSubscriptionStoredProcedure

    public WfsPauseSubscriptionDelegater(DataSource datasource) {
        super(datasource);
    } // WfsPauseSubscriptionDelegater

    /**
     * Implements the Service Specific operation for a
     * PauseSubscription.
     *
     * <b> Pseudo Code </b>
     * <br>1. Execute the PauseSubscription Stored Procedure for the
     *     UUID.<br>
     *   1.1 If it fails return false.<br>
     *
     * <br>2. Pause the subscription in the WfsSubscriptionManager and
     *     return its result.<br>
     *
     *
     * @return boolean Whether or not the subscription was
     * successfully updated.
     */
    public boolean doOperation() {
        if(logger.isDebugEnabled()) {
            logger.debug("doOperation() - " + "Pausing: " + UUID);
        }

            // A new procedure object is built and compiled on every call.
            PauseSubscriptionStoredProcedure pauseSubscriptionStoredProcedure
                = new PauseSubscriptionStoredProcedure(datasource,
                    "wfsri_core.pauseSubscription");

            try {
                pauseSubscriptionStoredProcedure.execute();
            } catch(DataAccessException dae) {
                if(logger.isErrorEnabled()) {
                    // Generally means the stored procedure failed.
                    logger.error("doOperation() - " + dae);
                }
                // Returning here means the manager is never paused when the stored procedure
                // fails.
                return false;
            }

            WfsSubscriptionManager subscriptionMgr =
                WfsSubscriptionManager.getInstance(datasource);

            // A false from the manager is returned as is; the database change made above is not
            // undone here.
            return subscriptionMgr.pauseSubscription(UUID);

    }// doOperation

}// class WfsPauseSubscriptionDelegater
