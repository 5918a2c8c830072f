/*
 * Abstract handler that acts on a subscription for a named operation, returning a boolean.
 */
package edu.mit.ll.wsn.subscribe;

public abstract class OpSubscribeHandler {
	public abstract boolean execute(Subscription subscription, String opName);
}
