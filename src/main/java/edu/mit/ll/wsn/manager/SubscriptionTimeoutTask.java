/*
 * Abstract Runnable that SubscriptionManager schedules to run when a subscription's termination
 * time arrives.
 */
package edu.mit.ll.wsn.manager;

public abstract class SubscriptionTimeoutTask implements Runnable {
	
	public SubscriptionTimeoutTask() { }
	
	@Override
	public abstract void run();
}
