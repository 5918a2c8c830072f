package edu.mit.ll.wsn.subscribe;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * SubscriptionConstants specifies some client-specific features and defaults.
 * 
 */
public class SubscriptionConstants {
	public static final Map<Integer, String> DESTINATION_TYPES;
	public static final String PROTOCOL = "Protocol";
	public static final String TOPIC = "Topic";
	public static final String UUID_PREFIX = "urn:uuid:";
	/*
	 * No termination time was specified.
	 */
	public static final long TERM_TIME_UNSET = 0L;
	/*
	 * Subscriptions with this termination never expire. 
	 */
	public static final long TERM_TIME_INF = -1L;
	/*
	 * Message queue destination types.
	 */
	static {
		// Keys 0 and 1 are the only entries. The map is read-only, so a put on DESTINATION_TYPES
		// throws UnsupportedOperationException.
		Map<Integer, String> m = new HashMap<Integer, String>();
		m.put(0, "/topic/");
		m.put(1, "/queue/");
		DESTINATION_TYPES = Collections.unmodifiableMap(m);
	}
}
