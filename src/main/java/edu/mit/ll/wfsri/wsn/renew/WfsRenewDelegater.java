package edu.mit.ll.wfsri.wsn.renew;

import edu.mit.ll.wfsri.core.subscription.WfsSubscriptionManager;
import edu.mit.ll.wfsri.core.subscription.WfsSubscriptionTimeoutTask;
import edu.mit.ll.wsn.common.Delegater;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Renews one subscription. It writes the new termination time to wfs_subscriber, then sets a fresh
 * timeout task and renews the subscription in the manager.
 */
public class WfsRenewDelegater extends Delegater {

    /**
     * Standard logger available to all.
     */
    private static final Log logger =
        LogFactory.getLog(WfsRenewDelegater.class);

    /**
     * Set by RenewHandler from the parsed request; if it is never set, 0 is written.
     */
    private long terminationTime = 0;

    public WfsRenewDelegater(DataSource datasource) {

        super(datasource);

    } // WfsRenewDelegater

    /**
     * Implements the Service Specific operation for a
     * renewSubscription.
     *
     * <b> Pseudo Code </b>
     * <br>1. Formulate the sql to update the termination time of the
     *     subscriber with the UUID.<br>
     *
     * <br>2. Execute the update.<br>
     *   2.1 Get the number of records updated from the update.<br>
     *   2.2 If none were updated, or the update failed, return
     *       false.<br>
     *
     * <br>3. Schedule a new timeout task and renew the subscription in
     *     the WfsSubscriptionManager.<br>
     *
     *
     * @return boolean Whether or not the subscription was
     * successfully updated.
     */
    public boolean doOperation() {

        if(logger.isDebugEnabled()) {
            logger.debug("doOperation() - " + "Renewing: " + UUID);
        }

        // The uuid column is matched as RAW, so the string UUID is cast with UTL_RAW.CAST_TO_RAW.
        // Parameters bind in order: termination time first, then UUID.
        String query = "UPDATE wfs_subscriber " +
                       "SET terminationtime = ?" +
                       " WHERE uuid = UTL_RAW.CAST_TO_RAW(?)";

        if(logger.isDebugEnabled()) {
            logger.debug("doOperation() - Query: " + query);
        }

        int rowCount = 0;

        JdbcTemplate jdbctemplate = new JdbcTemplate(datasource);
        /**
         * 2. Execute the query.
         */
        try {

            // Should be 1 since we are updating 1 row.
            rowCount =
                jdbctemplate.update(query,
                    new Object[] { Long.valueOf(terminationTime), UUID });

        } catch(DataAccessException dae) {
            logger.error("doOperation() - " + dae);
            return false;
        }
  
        // Zero rows means no subscriber has this UUID. In that case the manager and timeout task
        // are left untouched.
        if(rowCount < 1) {

            return false;
        }

        // The new timeout task for this UUID is set on the manager before renewSubscription is
        // called.
        WfsSubscriptionTimeoutTask subscriptionTask =
            new WfsSubscriptionTimeoutTask(datasource);

        subscriptionTask.setUuid(UUID);

        WfsSubscriptionManager subscriptionMgr =
            WfsSubscriptionManager.getInstance(datasource);

        subscriptionMgr.setTask(subscriptionTask);

        // A false from the manager is returned after the row has already been updated.
        return(subscriptionMgr.renewSubscription(UUID, terminationTime));

    }// doOperation

    public void setTerminationTime(long terminationTime) {

        this.terminationTime = terminationTime;

    } // setTerminationTime 

}// class WfsRenewDelegater
