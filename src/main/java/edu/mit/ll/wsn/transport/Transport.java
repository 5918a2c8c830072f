package edu.mit.ll.wsn.transport;

/**
 * Transport is an abstract class that is used to send data (to a
 * destination). In the case of the JMS Transport, the object that determines
 * where the data is sent is the Subscription instance.
 * 
 * 
 */
public abstract class Transport {

	/**
	 * Host and port are used as plain strings, joined into the broker URL without any parsing or
	 * range check.
	 */
	protected String brokerHost;
	protected String brokerPort;
	/**
	 * In ActiveMQTransport, true makes the destination a topic and false makes it a queue. It also
	 * picks the prefix of generated names.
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

	public boolean isTopic() {
		return topic;
	}

	public void setTopic(boolean topic) {
		this.topic = topic;
	}

	public String getDestinationNameBase() {
		return destinationNameBase;
	}

	public void setDestinationNameBase(String destinationNameBase) {
		this.destinationNameBase = destinationNameBase;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public String getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(String proxyPort) {
		this.proxyPort = proxyPort;
	}

	@Override
	public String toString() {
		// Fields that are null print as "null". Every line, including the last, ends with a
		// newline.
		String str = "Broker Host = " + this.getBrokerHost() + "\n";
		str += "Broker Port = " + this.getBrokerPort() + "\n";
		str += "Topic = " + this.isTopic() + "\n";
		str += "Dest Base = " + this.getDestinationNameBase() + "\n";
		str += "Proxy Host = " + this.getProxyHost() + "\n";
		str += "Proxy Port = " + this.getProxyPort() + "\n";
		return str;
	}

	/**
	 * Method to locate the transport, and put a String of data to the
	 * destination (stream, queue, etc)
	 * 
	 * @param data
	 */
	public abstract void put(String data);

	/**
	 * Method to unsubscribe from the destination. This may be a no-op.
	 */
	public abstract void detach();
}
