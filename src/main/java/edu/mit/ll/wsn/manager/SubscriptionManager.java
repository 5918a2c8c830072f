package edu.mit.ll.wsn.manager;

import edu.mit.ll.wsn.subscribe.Subscription;
import edu.mit.ll.wsn.subscribe.SubscriptionConstants;
import edu.mit.ll.wsn.transport.Transport;
import edu.mit.ll.wsn.transport.TransportFactory;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class that will be used to handle all the subscriptions for a NotificationBroker and a NotificationProducer.
 * 
 */

public abstract class SubscriptionManager implements Observer {
	
	/**
	 * Used to log what goes on.
	 */
	private static final Log logger = LogFactory.getLog(SubscriptionManager.class);
	
	/**
	 * List of all the subscriptions.
	 */
	protected HashMap<String, Subscription> subscriptions = null;
	
	/**
	 * All subscription timeouts share this pool of five threads.
	 */
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(5);
	
	/**
	 * The single task is scheduled for every subscription timer, so it must be set before any
	 * timer is added.
	 */
	private SubscriptionTimeoutTask task = null;
	
	public void setTask(SubscriptionTimeoutTask task) {
		this.task = task;
	}
	
	protected TransportFactory transportFactory = null;
	
	public void setTransportFactory(TransportFactory transportFactory) {
		this.transportFactory = transportFactory;
	}
	
	public SubscriptionManager() {
		subscriptions = new HashMap<String, Subscription>();
	}
	
	/**
	 * A termination time of -1 means the subscription never expires. Times already in the past are
	 * skipped and left in the map without a timer.
	 */
	protected void initializeTimer() {
		long now = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
		for (String key : subscriptions.keySet()) {
			Subscription s = subscriptions.get(key);
			long time = s.getTerminationTime();
			if (time == SubscriptionConstants.TERM_TIME_INF) {
				if (logger.isDebugEnabled()) {
					logger.debug("initializeTimer() - Subscription UUID: " + s.getUUID() + " does not expire.");
				}
				continue;
			}
			else if (time < now) {
				if (logger.isDebugEnabled())
					logger.debug("initializeTimer() - Subscription UUID: " + s.getUUID() + " already expired.");
				// Subscription already expired.
				continue;
			} 
			// createTimerTask runs for each UUID immediately before that subscription's timer is
			// scheduled with the current task.
			createTimerTask(s.getUUID());
			addTimer(s);
		}
	}
	
	protected abstract void createTimerTask(String uuid);
	
	/**
	 * The transport factory must be set first. Each stored subscription gets a new transport,
	 * replacing any existing one.
	 */
	public void initializeTransport() {
		for (String key : subscriptions.keySet()) {
			Subscription s = subscriptions.get(key);
			s.setTransport(transportFactory.transport(s));
		}
	}
	
	/**
	 * Adds a Timer for the Subscription to the Scheduler.
	 * @param subscription The Subscription to add the Timer for.
	 */
	private void addTimer(Subscription subscription) {
		if (logger.isDebugEnabled()) {
			logger.debug("addTimer(Subscription) - Adding Timer for UUID: " + subscription.getUUID());
		}
		long now = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
		// This is the delay until expiry, e.g. a termination time 30000 ms after now fires in 30
		// s. A past time gives a negative delay, which the scheduler runs at once.
		long duration = subscription.getTerminationTime() - now;
		ScheduledFuture<?> timer = null;
		try {
			// A null task makes schedule throw. The catch logs it and leaves the subscription
			// without a timer.
			timer = scheduler.schedule(task, duration, TimeUnit.MILLISECONDS);
		} catch (Exception e) {  
			logger.error("addTimer(Subscription) - ", e);
			return;
		}
		subscription.setTimer(timer);
	}
	
	/**
	 * Adds the subscription to the HashTable.
	 * @param subscription The Subscription to add to the HashTable.
	 */
	public void addSubscription(Subscription subscription) {
		if (logger.isDebugEnabled()) {
			logger.debug("addSubscription(Subscription) - Adding UUID: " + subscription.getUUID());
		}
		// A subscription with the same UUID replaces the earlier entry.
		subscriptions.put(subscription.getUUID(), subscription);
		// Only positive termination times get a timer, so -1 and 0 never expire.
		if (subscription.getTerminationTime() > 0) {
			addTimer(subscription);
		}
	}
	
	/**
	 * Will remove a given subscription.
	 * @param uuid The subscription to be removed.
	 */
	public boolean removeSubscription(String uuid) {
		Subscription subscription = subscriptions.get(uuid);
		if (subscription == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("removeSubscription(String) - UUID: " + uuid + " is not in subscription list.");
			}
			return false;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("removeSubscription(String) - Removing UUID: " + uuid);
		}
		Transport transport = subscription.getTransport();
		// A subscription whose transport could not be set up has none to detach.
		if (transport != null) {
			transport.detach();
		}
		// Its pending expiry goes with it.
		if (subscription.getTimer() != null) {
			subscription.getTimer().cancel(false);
		}
		subscriptions.remove(uuid);
		return true;
	}
	
	/**
	 * Will pause the given Subscription.
	 * @param uuid The UUID of the Subscription that needs to be paused.
	 */
	public boolean pauseSubscription(String uuid) {
		Subscription subscription = subscriptions.get(uuid);
		if (subscription != null) {
			subscription.setActive(false);
			return true;
		}
		return false;
	}
	
	/**
	 * Will resume a given Subscription.
	 * @param uuid The UUID of the Subscription to resume.
	 * @return Returns the subscription on success, null if it was not resumed.
	 */
	public Subscription resumeSubscription(String uuid) {
		Subscription subscription = subscriptions.get(uuid);
		if (subscription != null) {
			subscription.setActive(true);
			return subscription;
		}
		return null;
	}
	
	/**
	 * Will renew the given Subscription.
	 * @param uuid The UUID of the Subscription that needs to be renewed.
	 * @param terminationTime The termination time in milliseconds.
	 * @return Will return false if the UUID is not found, else true.
	 */
	public boolean renewSubscription(String uuid, long terminationTime) {
		Subscription subscription = subscriptions.get(uuid);
		if (subscription == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("renewSubscription(String, long) - UUID: " + uuid + " is not in subscription list.");
			}
			return false;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("renewSubscription(String, long) - Renewing UUID: " + uuid);
		}
		subscription.setTerminationTime(terminationTime);
		ScheduledFuture<?> timer = subscription.getTimer();
		if (timer != null) {
			// Canceling with false lets an expiry that is already running finish. The old timer is
			// dropped before a new one is added, so at most one stays pending.
			timer.cancel(false);
			timer = null;
		}
		if (terminationTime > 0) {
			if (logger.isDebugEnabled()) {
				logger.debug("renewSubscription(String, long) - Termination Time: " + terminationTime);
			}
			addTimer(subscription);
		}
		return true;
	}
	
	/**
	 * Will see if there is a subscription with the matching data.
	 * @param subscription The subscription which has the values that will be searched.
	 * @return The found subscription or the given subscription.
	 */
	public Subscription findSubscription(Subscription subscription) {
		String targetProtocol = subscription.getProtocol();
		String targetDestination = subscription.getDestinationName();
		if (logger.isDebugEnabled()) {
			logger.debug("findSubscription(Subscription) - Protocol: " + targetProtocol);
			logger.debug("findSubscription(Subscription) - Destination Name: " + targetDestination);
		}
		for (String key : subscriptions.keySet()) {
			Subscription s = subscriptions.get(key);
			String sourceProtocol = s.getProtocol();
			String sourceDestination = s.getDestinationName();
			// Protocols and destinations are compared without case, and two null destinations
			// match. The first hit in HashMap order is returned, and that order is unspecified.
			if (sourceProtocol.equalsIgnoreCase(targetProtocol) && (sourceDestination == null && targetDestination == null 
					|| sourceDestination != null && sourceDestination.equalsIgnoreCase(targetDestination)) ) {
				if (logger.isDebugEnabled()) {
					logger.debug("findSubscription(Subscription) - Found UUID: " + s.getUUID());
				}
				return s;
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("findSubscription(Subscription) - No matches found.");
		}
		// Returning the argument itself when nothing matches lets callers test for a new
		// subscription by identity.
		return subscription;
	}
	
	/**
	 * See if a given subscription exists.
	 * @param uuid The UUID of the Subscription.
	 * @return True if its exists, false otherwise.
	 */
	public boolean existsSubscription(String uuid) {
		Subscription s = subscriptions.get(uuid);
		if (s != null)
			return true;
		return false;
	}
	
	@Override
	public abstract void update(Observable o, Object arg);
	
}
