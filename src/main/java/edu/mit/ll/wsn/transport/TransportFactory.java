package edu.mit.ll.wsn.transport;

import edu.mit.ll.wsn.subscribe.Subscription;

/**
 * TransportFactory is an abstract class that creates the Transport a
 * Subscription's notifications are sent through. It holds the broker and
 * proxy settings, configured once, that the factories hand on to each
 * Transport they create.
 * 
 * 
 */
public abstract class TransportFactory {

	/**
	 * Host and port are used as plain strings, joined into the broker URL without any parsing or
	 * range check.
	 */
	protected String brokerHost;
	protected String brokerPort;
	/**
	 * Handed on to each transport: true makes the destination a topic and false makes it a queue.
	 */
	protected boolean topic;
	protected String destinationNameBase;
	protected String proxyHost = null;
	protected String proxyPort = null;

	public String getBrokerHost() {
		return brokerHost;
	}

	public void setBrokerHost(String brokerHost) {
		this.brokerHost = brokerHost;
	}

	public String getBrokerPort() {
		return brokerPort;
	}

	public void setBrokerPort(String brokerPort) {
		this.brokerPort = brokerPort;
	}

	public void setTopic(boolean topic) {
		this.topic = topic;
	}

	public void setDestinationNameBase(String destinationNameBase) {
		this.destinationNameBase = destinationNameBase;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public void setProxyPort(String proxyPort) {
		this.proxyPort = proxyPort;
	}

	@Override
	public String toString() {
		// Fields that are null print as "null". Every line, including the last, ends with a
		// newline.
		String str = "Broker Host = " + this.brokerHost + "\n";
		str += "Broker Port = " + this.brokerPort + "\n";
		str += "Topic = " + this.topic + "\n";
		str += "Dest Base = " + this.destinationNameBase + "\n";
		str += "Proxy Host = " + this.proxyHost + "\n";
		str += "Proxy Port = " + this.proxyPort + "\n";
		return str;
	}

	/**
	 * Method to create (or return the already created) transport for the
	 * subscription.
	 * 
	 * @param subscription
	 * @return the transport for the subscription, or null if none can be made
	 *         for it
	 */
	public abstract Transport transport(Subscription subscription);
}
