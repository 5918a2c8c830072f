/*
 * Abstract factory that returns an OpSubscribeHandler for a given operation name.
 */
package edu.mit.ll.wsn.subscribe;

public abstract class OpSubscribeHandlerFactory {
	public abstract OpSubscribeHandler createOpSubscribeHandler(String opName);
}
