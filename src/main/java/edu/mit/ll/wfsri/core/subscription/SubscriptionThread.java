package edu.mit.ll.wfsri.core.subscription;

import edu.mit.ll.wfsri.common.WebFeatureServiceUtil;
import edu.mit.ll.wfsri.wfs.transaction.jpub.WfsMessage;
import edu.mit.ll.wfsri.wsn.getmessages.EndOfGroupException;
import edu.mit.ll.wfsri.wsn.getmessages.WfsGetMessagesDelegater;
import edu.mit.ll.wfsri.wsn.notify.WfsNotifyDelegater;
import edu.mit.ll.wfsri.wsn.subscribe.WfsSubscription;
import edu.mit.ll.wsn.transport.TransportFactory;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

import net.opengis.wfs.v2.ResultTypeType;

import oracle.jdbc.aq.AQDequeueOptions;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Drains and publishes one subscription's queued messages. setSubscription and setTransportFactory
 * must be called before run, or nulls are handed to the delegaters.
 */
public class SubscriptionThread extends Thread {

    private static final Log logger = LogFactory.getLog(SubscriptionThread.class);

    private DataSource datasource = null;
    private WfsSubscription subscription = null;
    private TransportFactory transportFactory = null;

    private WfsNotifyDelegater notifyDelegater;
    private WfsGetMessagesDelegater getMessagesDelegater;

    /**
     * SubscriptionThread constructor, sets the specified datasource.
     * 
     * @param datasource  DataSource of the connection
     */
    public SubscriptionThread(DataSource datasource) {
        this.datasource = datasource;
    }

    /**
     * Dequeues the subscription's messages and publishes them once per
     * transaction until the queue is empty or an error occurs.
     */
    public void run() {

        boolean success;
        WfsMessage msg = null;

        // The transport is set up before the session, so a transport failure returns before any
        // session exists to tear down.
        this.notifyDelegater = new WfsNotifyDelegater();
        this.notifyDelegater.setSubscription(this.subscription);
        this.notifyDelegater.setTransportFactory(this.transportFactory);
        success = this.notifyDelegater.setupTransport();

        if (!success) {
            if (logger.isDebugEnabled())
                logger.debug("run() - Setup Transport failed.");
            return;
        }

        // The session, connection and dequeue options are kept on the subscription, so the threads
        // of one subscription dequeue one at a time.
        synchronized (this.subscription) {
            this.getMessagesDelegater = new WfsGetMessagesDelegater(this.datasource);
            this.getMessagesDelegater.setSubscription(this.subscription);
            success = this.getMessagesDelegater.setupSession();

            // Returns without teardownSession when the session could not be set up.
            if (!success) {
                if (logger.isDebugEnabled())
                    logger.debug("run () - Setup Session failed.");
                return;
            }

            ArrayList<WfsMessage> msgs = new ArrayList<WfsMessage>();

            // Dequeue until no message is left; the end of each transaction is signalled by an EndOfGroupException
            while (true) {
                try {
                    msg = this.getMessagesDelegater.dequeue();
                    // A null message means the queue is empty. Messages gathered since the last end of
                    // group are left unpublished and uncommitted.
                    if (msg == null) break;
                    if (logger.isDebugEnabled())
                        logger.debug("run() - Have message.");
                    if (logger.isTraceEnabled())
                        logger.trace("run() - Message: " + msg.toString());
                    msgs.add(msg);
                    // After a message, navigation moves within the current transaction group.
                    this.getMessagesDelegater.getSubscription().getDequeue_opt().setNavigation(AQDequeueOptions.NavigationOption.NEXT_MESSAGE);
                } catch (EndOfGroupException e) {
                    if (logger.isTraceEnabled()) logger.trace("run() - ", e);
                    this.handleEndOfTransaction(msgs);
                    // The same list is reused for the next group, so it must be cleared only after
                    // publishing.
                    msgs.clear();
                } catch (SQLException e) {
                    if (logger.isErrorEnabled()) logger.error("run() - ", e);
                    break;
                } 
            }//while
            // Reached after an empty queue or an SQL error.
            this.getMessagesDelegater.teardownSession();
            if (logger.isDebugEnabled())
                logger.debug("run() - Done with Teardown.");
        }
    }

    /**
     * Publishes the messages of a completed transaction, commits and moves
     * on to the next transaction.
     */
    private void handleEndOfTransaction(ArrayList<WfsMessage> msgs) {
        WebFeatureServiceUtil util = new WebFeatureServiceUtil();
        String response = util.buildFeatureCollectionType(msgs, ResultTypeType.RESULTS, this.subscription.getDatasetID());
        if (logger.isDebugEnabled())
            logger.debug("handleEndOfTransaction() - Response: " + response);
        // Publishing comes before the commit, so messages are already sent if the commit fails.
        this.notifyDelegater.put(response);
        if (logger.isDebugEnabled())
            logger.debug("handleEndOfTransaction() - Done publishing.");
        try {
            this.getMessagesDelegater.getSubscription().getConn().commit();
            // The next dequeue starts at the following transaction group.
            this.getMessagesDelegater.getSubscription().getDequeue_opt().setNavigation(AQDequeueOptions.NavigationOption.NEXT_TRANSACTION);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the transport factory so that we can pass this on to the
     * notification delegater.
     * 
     * @param transportFactory  Transport factory
     */
    public void setTransportFactory(TransportFactory transportFactory) {
        this.transportFactory = transportFactory;
    }

    /**
     * Sets the subscription to determine how we dequeue.
     * 
     * @param subscription  Web Feature Service subscription
     */
    public void setSubscription(WfsSubscription subscription) {
        this.subscription = subscription;
    }

}//class
