/*
 * When run, unsubscribes one subscription, named by its UUID, by calling the unsubscribe
 * delegater's doOperation rather than its database-only variant. setUuid must be called before the
 * task runs, or a null UUID goes to the delegater. Each run builds a new delegater on the
 * datasource given to the constructor.
 */
package edu.mit.ll.wfsri.core.subscription;

import edu.mit.ll.wfsri.wsn.unsubscribe.WfsUnsubscribeDelegater;
import edu.mit.ll.wsn.manager.SubscriptionTimeoutTask;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WfsSubscriptionTimeoutTask extends SubscriptionTimeoutTask implements Runnable {

    private static final Log logger = LogFactory.getLog(WfsSubscriptionTimeoutTask.class);

    private DataSource datasource = null;
    private String uuid = null;

    /**
     * @param datasource  DataSource of the connection
     */
    public WfsSubscriptionTimeoutTask(DataSource datasource) {
        this.datasource = datasource;
    }//WfsSubscriptionTimeoutTask()

    /**
     * Unsubscribes the expired subscription.
     */
    @Override
    public void run() {
        if (logger.isDebugEnabled()) {
            // Date.toString shows the current instant in the JVM's default zone.
            logger.debug("run() - Current Time: " + new Date(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis()).toString());
            logger.debug("run() - UUID: " + this.uuid);
        }//if
        WfsUnsubscribeDelegater delegater = new WfsUnsubscribeDelegater(this.datasource);
        delegater.setUUID(this.uuid);
        delegater.doOperation();
    }//run()

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}//class
