package edu.mit.ll.wfsri.core.subscription;

import edu.mit.ll.wfsri.wsn.subscribe.WfsSubscription;
import edu.mit.ll.wsn.manager.SubscriptionManager;
import edu.mit.ll.wsn.subscribe.Subscription;

import java.util.List;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Singleton that loads stored subscriptions when built and starts dequeuing threads on every
 * update.
 */
public class WfsSubscriptionManager extends SubscriptionManager {

    private static final Log logger = LogFactory.getLog(WfsSubscriptionManager.class);

    private DataSource datasource = null;
    private static WfsSubscriptionManager instance = null;
    /**
     * At most five subscription threads run at once; further ones wait in the pool's queue.
     */
    private ExecutorService pool = Executors.newFixedThreadPool(5);

    /**
     * Constructor.
     * 
     * @param datasource  Database connection, DataSource object
     */
    private WfsSubscriptionManager(DataSource datasource) {
        this.datasource = datasource;
        this.initialize();
    }

    /**
     * Loads the stored subscriptions and starts the timer.
     */
    private void initialize() {

        // Remove all expired subscriptions from the database
        SubscriptionDatabaseUtil util = new SubscriptionDatabaseUtil(this.datasource);
        // Expired rows are deleted first so they are never registered in the map below.
        util.removeExpiredSubscriptions();

        // Retrieve all subscriptions from the database
        List<WfsSubscription> subscriptions = util.retrieveSubscriptions();

        // Register each and every subscription found in the database in the internal hash
        for (WfsSubscription s : subscriptions) {
            // Keyed by uuid; if two rows share a uuid, the later one wins.
            super.subscriptions.put(s.getUUID(), s);
        }//for

        // The timer starts only once the map is filled.
        super.initializeTimer();

    }//initialize()

    /**
     * Creates the timeout task that unsubscribes the given subscription.
     */
    protected void createTimerTask(String uuid) {
        // A new task per uuid, bound to this manager's DataSource.
        WfsSubscriptionTimeoutTask task = new WfsSubscriptionTimeoutTask(this.datasource);
        task.setUuid(uuid);
        super.setTask(task);
    }

    /**
     * Retrieves the current instance ensuring a singleton implementation.
     * This method is synchronized for concurrency.
     *
     * @param datasource  Database connection, DataSource object
     * @return  SubscriptionManager instance
     */
    public static synchronized WfsSubscriptionManager getInstance(DataSource datasource) {
        // Only the first call's datasource is used; later arguments are ignored.
        if (instance == null) instance = new WfsSubscriptionManager(datasource);
        return instance;
    }

    /*
     * Starts a dequeuing thread for every active subscription.
     *
     * @see edu.mit.ll.wsn.manager.SubscriptionManager#update(java.util.Observable, java.lang.Object)
     */
    @Override
    public void update(Observable o, Object arg) {
        if (logger.isDebugEnabled())
            logger.debug("update(Observable, Object) - Dequeuing");
        Subscription subscription;
        // Every update submits a new thread for each active subscription, even if an earlier one
        // for it is still running.
        for (String key : super.subscriptions.keySet()) {
            subscription = (Subscription) super.subscriptions.get(key);
            if (!subscription.isActive())
                continue;
            WfsSubscription s = (WfsSubscription) subscription;
            SubscriptionThread thread = new SubscriptionThread(this.datasource);
            logger.info("DATASOURCE OBJ ID: " + this.datasource.hashCode());
            thread.setSubscription(s);
            thread.setTransportFactory(super.transportFactory);
            if (logger.isDebugEnabled()) {
                logger.debug("update(Observable, Object) - Thread: " + thread.getName());
                logger.debug("update(Observable, Object) - Subscription: " + s.getUUID());
            }
            // The pool calls run on its own worker thread; start is never called, so the name
            // logged above is not the worker's.
            this.pool.execute(thread);
        }//for
    }

    /**
     * Resumes a suspended subscription.
     *
     * @param uuid  UUID of the subscription
     * @param subscriptionName  Name to set on the resumed subscription
     * @return  True if successful, false if not
     */
    public boolean resumeSubscription(String uuid, String subscriptionName) {
        Subscription subscription = super.resumeSubscription(uuid);
        if (subscription != null) {
            ((WfsSubscription) subscription).setSubscriptionName(subscriptionName);
            return true;
        }
        return false;
    }//resumeSubscription()

}//class
