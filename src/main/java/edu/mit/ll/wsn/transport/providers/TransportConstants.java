package edu.mit.ll.wsn.transport.providers;

/**
 * TransportConstants specifies some client-specific features and defaults.
 * 
 */
public class TransportConstants {
	/**
	 * Generated names are this prefix, then the base, the time in milliseconds, "-" and the
	 * counter.
	 */
	public static final String TOPIC_PREFIX = "dynamicTopics/";
	public static final String QUEUE_PREFIX = "dynamicQueues/";
	public static final String DEST_NAME_BASE = "wsn_dest_";
}
