package edu.mit.ll.wfsri.wsn.subscribe;

import edu.mit.ll.wfsri.wsn.getmessages.ProducerNQueue;
import edu.mit.ll.wsn.subscribe.Subscription;

import java.sql.Connection;

import oracle.AQ.AQQueue;
import oracle.AQ.AQSession;
import oracle.jdbc.aq.AQDequeueOptions;

/**
 * This class is the central object used for storing all information
 * for a subscription including the destination subscribers names
 * of each of the subscribers for this exact/similar subscription.
 *
 * 
 */
public class WfsSubscription extends Subscription {
	
	public WfsSubscription(){
		
		super();
	}
	
	/**
	 * Built from the generically parsed parent. The WFS-specific fields below start unset until
	 * the caller fills them.
	 */
	public WfsSubscription(Subscription parent){
		
		super(parent);
	}

	private String subscriptionName;     // Subscriber name returned by the database when the subscription is stored.
	/**
	 * These connection and Oracle AQ handles are not set when WfsGetFeatureSubscribeHandler
	 * creates and stores the subscription.
	 */
	private Connection	conn = null;
    private AQSession	sess = null;        /* Advanced queueing session handle. */
    private AQQueue		queue = null;
    private AQDequeueOptions dequeue_opt = null;
    /**
     * Defaults to 5 unless set.
     */
    private int subscriberWait = 5;
    private ProducerNQueue	producerNqueue = null;
    private String datasetID = null;  // This is an additional parameter added by the GetFeatureType subscription operation 
    									// to distinguish multiple datasets with the same featureType
    
    public String getSubscriptionName() {
		return subscriptionName;
	}

	public void setSubscriptionName(String name) {
		this.subscriptionName = name;
	}
    
	public Connection getConn() {
		return conn;
	}

	public void setConn(Connection conn) {
		this.conn = conn;
	}

	public AQSession getSess() {
		return sess;
	}

	public void setSess(AQSession sess) {
		this.sess = sess;
	}

	public AQQueue getQueue() {
		return queue;
	}

	public void setQueue(AQQueue queue) {
		this.queue = queue;
	}

	public AQDequeueOptions getDequeue_opt() {
		return dequeue_opt;
	}

	public void setDequeue_opt(AQDequeueOptions dequeueOpt) {
		dequeue_opt = dequeueOpt;
	}

	public int getSubscriberWait() {
		return subscriberWait;
	}

	public void setSubscriberWait(int subscriberWait) {
		this.subscriberWait = subscriberWait;
	}

	public ProducerNQueue getProducerNqueue() {
		return producerNqueue;
	}

	public void setProducerNqueue(ProducerNQueue producerNqueue) {
		this.producerNqueue = producerNqueue;
	}

	public String getDatasetID() {
		return datasetID;
	}

	public void setDatasetID(String datasetID) {
		this.datasetID = datasetID;
	}
}
