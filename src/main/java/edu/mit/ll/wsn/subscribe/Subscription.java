package edu.mit.ll.wsn.subscribe;

import edu.mit.ll.wsn.transport.Transport;

import java.util.concurrent.ScheduledFuture;

/**
 * Subscription is a collection of parameters and methods to help manage a
 * subscription details. Note however that this class does contain dependency of
 * Transport object.
 * 
 * 
 */
public class Subscription {
	/** Timer responsabile to un-subscribe this subscription at terminationTime */
	private ScheduledFuture<?> timer;
	
	/** Transport associated to this subscription. It stores its destination and protocol, broker, etc. */
	private Transport transport;
	
	
	/*
	 * Delivery details.
	 */
	private String address;
	/**
	 * Left null or empty, ActiveMQTransport.initialize generates a name and writes it back here.
	 */
	private String destinationName;
	private String featureTypeName;
	private String featureTypeURI;
	private String filter;
	private String protocol;
	private int isDestNameGenerated;

	/*
	 * Active until unsubscribed.
	 */
	private boolean active;
	
	/*
	 * wse:Endtime
	 */
	private long terminationTime = SubscriptionConstants.TERM_TIME_UNSET;
	/*
	 * wse:Topic
	 */
	private int topic;
	
	/*
	 * wse:Identifier
	 */
	private String UUID;
	
	/*
	 * wse:RelatesTo. WS addressing.
	 */
	private String relatesTo;
	
	/*
	 * wse:Matchingpolicy
	 */
	private String subscriptionPolicy;
	
	private String transformation;
	
	/**
	 * Leaves every field at its default: strings null, active false, topic 0, and terminationTime
	 * at TERM_TIME_UNSET.
	 */
	public Subscription(){}
	
	/** Costructor that just copies a given subscription (clone) */
	public Subscription(Subscription orig) {
		this.setAddress(orig.getAddress());
		this.setDestinationName(orig.getDestinationName());
		this.setFeatureTypeName(orig.getFeatureTypeName());
		this.setFeatureTypeURI(orig.getFeatureTypeURI());
		this.setFilter(orig.getFilter());
		this.setActive(orig.isActive());
		this.setIsDestNameGenerated(orig.getIsDestNameGenerated());
		this.setProtocol(orig.getProtocol());
		this.setRelatesTo(orig.getRelatesTo());
		this.setSubscriptionPolicy(orig.getSubscriptionPolicy());
		this.setTerminationTime(orig.getTerminationTime());
		this.setTopic(orig.getTopic());
		this.setTransformation(orig.getTransformation());
		this.setUUID(orig.getUUID());
		// Timer and transport are shared with orig, not copied, so cancelling the timer or
		// detaching the transport through either subscription affects both.
		this.setTimer(orig.getTimer());
		this.setTransport(orig.getTransport());
	
	}
	
	
	/** Timer responsabile to un-subscribe this subscription at terminationTime */
	public ScheduledFuture<?> getTimer() {
		return timer;
	}

	/** Timer responsabile to un-subscribe this subscription at terminationTime */
	public void setTimer(ScheduledFuture<?> timer) {
		this.timer = timer;
	}
	
	/**
	 * Transport associated to this subscription. It stores its destination and protocol, broker, etc. 
	 * @return
	 */
	public Transport getTransport() {
		return transport;
	}
	
	/**
	 * Transport associated to this subscription. It stores its destination and protocol, broker, etc. 
	 * @param transport
	 */
	public void setTransport(Transport transport) {
		this.transport = transport;
	}
		
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDestinationName() {
		return destinationName;
	}

	public void setDestinationName(String destinationName) {
		this.destinationName = destinationName;
	}

	public String getFeatureTypeName() {
		return featureTypeName;
	}

	public void setFeatureTypeName(String featureTypeName) {
		this.featureTypeName = featureTypeName;
	}

	public String getFeatureTypeURI() {
		return featureTypeURI;
	}

	public void setFeatureTypeURI(String featureTypeURI) {
		this.featureTypeURI = featureTypeURI;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getIsDestNameGenerated() {
		return isDestNameGenerated;
	}

	public void setIsDestNameGenerated(int isDestNameGenerated) {
		this.isDestNameGenerated = isDestNameGenerated;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getRelatesTo() {
		return relatesTo;
	}

	public void setRelatesTo(String relatesTo) {
		this.relatesTo = relatesTo;
	}

	public String getSubscriptionPolicy() {
		return subscriptionPolicy;
	}

	public void setSubscriptionPolicy(String subscriptionPolicy) {
		this.subscriptionPolicy = subscriptionPolicy;
	}

	public long getTerminationTime() {
		return terminationTime;
	}

	/**
	 * 0 (TERM_TIME_UNSET) means no time was given, and -1 (TERM_TIME_INF) means it never expires.
	 * No other value is checked here.
	 */
	public void setTerminationTime(long terminationTime) {
		this.terminationTime = terminationTime;
	}

	public int getTopic() {
		return topic;
	}

	public void setTopic(int topic) {
		this.topic = topic;
	}

	public String getTransformation() {
		return transformation;
	}

	public void setTransformation(String transformation) {
		this.transformation = transformation;
	}

	public String getUUID() {
		return UUID;
	}

	public void setUUID(String uuid) {
		UUID = uuid;
	}

}
