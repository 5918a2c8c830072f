package edu.mit.ll.wfsri.wsn.getmessages;

import edu.mit.ll.wfsri.core.subscription.SubscriptionConstants;
import edu.mit.ll.wfsri.wfs.transaction.jpub.WfsMessage;
import edu.mit.ll.wfsri.wsn.subscribe.WfsSubscription;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import oracle.AQ.AQDriverManager;
import oracle.AQ.AQException;
import oracle.AQ.AQQueue;
import oracle.AQ.AQSession;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleTypes;
import oracle.jdbc.aq.AQDequeueOptions;
import oracle.jdbc.aq.AQMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Delegate class for getting messages of a subscription from the queue.
 * 
 *
 */
public class WfsGetMessagesDelegater {
	
	private static final Log logger = LogFactory.getLog(WfsGetMessagesDelegater.class);
	
	
	/**
	 * Must be set through setSubscription before any other method is called, because every method
	 * reads it without a null check.
	 */
	private WfsSubscription subscription = null;
	
	private DataSource datasource = null;
	
	/**
	 * Constructor of the class.
	 * 
	 * @param datasource DataSource
	 */
	public WfsGetMessagesDelegater(DataSource datasource) {
		this.datasource = datasource;
	}

	/**
	 * Setup the database connection, gather producer and queue names, 
	 * setup the Aq connection and create dequeue options and queue,
	 * set these in the relevant subscription.
	 * 
	 * @return boolean indicating success of the setup.
	 */
	public boolean setupSession() {
		
		if (logger.isDebugEnabled()) {
			logger.debug("setupSession( ) - Entering.");
		}
		
		// create database util class and get producer and queue names
		GetMessagesDatabaseUtil util = new GetMessagesDatabaseUtil(datasource);
		ProducerNQueue producerNqueue = util.retrieveProducerNQueue(subscription.getFeatureTypeName(), subscription.getFeatureTypeURI());				
		// No producer row for the feature type: there is no queue to read, and no connection is
		// opened.
		if (producerNqueue == null) {
			return false;
		}
		// dequeue builds the queue name from these stored names.
		subscription.setProducerNqueue(producerNqueue);		
		
		AQDequeueOptions dequeueOptions = new AQDequeueOptions();
		AQQueue queue = null;
		
		try {
			// Each subscription dequeues as its own consumer.
			dequeueOptions.setConsumerName(subscription.getSubscriptionName());
			// Every dequeue restarts at the head of the queue, so no browse position carries over
			// between calls.
			dequeueOptions.setNavigation(AQDequeueOptions.NavigationOption.FIRST_MESSAGE);
			dequeueOptions.setDeliveryFilter(AQDequeueOptions.DeliveryFilter.PERSISTENT);
			// The removal joins the connection's transaction and only takes effect when that
			// transaction commits.
			dequeueOptions.setVisibility(AQDequeueOptions.VisibilityOption.ON_COMMIT);
			// With a wait of zero, dequeue does not block when nothing is available.
			dequeueOptions.setWait(0);
		} catch (SQLException e) {
			if (logger.isErrorEnabled()) {
				logger.error("setupSession()", e);
			}
			// Each failure returns false. Values already stored on the subscription stay there.
			return false;
		}
		subscription.setDequeue_opt(dequeueOptions);		
		
		Connection conn = null;
		
		try {
			conn = this.datasource.getConnection();
		} catch (SQLException e) {
			if (logger.isErrorEnabled()) {
				logger.error("setupSession()", e);
			}
			return false;
		}
		subscription.setConn(conn);
		
		// use the Aq driver
		try {
			// Loading this class registers the driver with AQDriverManager, which createAQSession
			// needs.
			Class.forName("oracle.AQ.AQOracleDriver");
		} catch (ClassNotFoundException e) {
			if (logger.isErrorEnabled()) {
				logger.error("setupSession()", e);
			}
			return false;
		}
		
		// create the AQ session and look up the queue
		if (logger.isDebugEnabled()) {
			logger.debug("setupSession( ) - Before AQSession.");
		}
		AQSession sess  = null;
		try {
			sess = AQDriverManager.createAQSession(conn);
			queue = sess.getQueue(producerNqueue.getProducerName(), producerNqueue.getQueueName());
		} catch (AQException e) {
			if (logger.isErrorEnabled()) {
				logger.error("setupSession()", e);
			}
			return false;
		}
		subscription.setSess(sess);
		subscription.setQueue(queue);
		
		if (logger.isDebugEnabled()) {
			logger.debug("setupSession( ) - Leaving.");
		}
		return true;
		
	}

	/**
	 * Close the database session and connections.
	 * 
	 */
	public void teardownSession() {
		
		// Expects setupSession to have stored a session and a connection. The session is closed
		// before the connection it was made on. A failed connection close is only logged.
		subscription.getSess().close();
		try {
			subscription.getConn().close();
		} catch (Exception e) {			
			if (logger.isErrorEnabled()) {
				logger.error("teardownSession()", e);
			}
		}			
	}

	/**
	 * Dequeue a message with the selection criteria set up for the subscriber.
	 * 
	 * @return WfsMessage
	 * @throws EndOfGroupException
	 */
	public WfsMessage dequeue() throws EndOfGroupException {
		AQMessage aqMessage = null;
		WfsMessage msg = null;
		Connection conn = null;
		
		if (logger.isDebugEnabled()) {
			logger.debug("dequeue() - Trying to dequeue!!!!");
		}		
		
		try {
			conn = subscription.getConn();
			// The queue is named as producer.queue, and the payload is read as the
			// WFSRI_01200.WFS_MESSAGE object type.
			aqMessage = ((OracleConnection) conn).dequeue(subscription.getProducerNqueue().getProducerName()+ "." + subscription.getProducerNqueue().getQueueName(), subscription.getDequeue_opt(),
					"WFSRI_01200.WFS_MESSAGE");
			
			if (aqMessage == null) {
				if (logger.isDebugEnabled()) {
					logger.debug("dequeue() - There is no message in the queue.");
				}
				// When the queue is empty, this closes the subscription's connection and returns
				// null.
				conn.close();
				return null;
			}							
			if (logger.isDebugEnabled()) {
				logger.debug("dequeue() - AQ Mssage: " + aqMessage.toString());
			}
			msg = (WfsMessage) WfsMessage.getORADataFactory().create(aqMessage.getSTRUCTPayload(), OracleTypes.STRUCT);
		} catch (SQLException e) {
			if (logger.isErrorEnabled()) {
				logger.error("dequeue() -- " + e);
			}
			if (e.getErrorCode() == SubscriptionConstants.END_OF_GROUP_EXCEPTION) { // Oracle error code treated as end of group
				throw new EndOfGroupException();				
			}
		} 
		// Null means either no message or a SQL error other than 25235, and callers cannot tell
		// the two apart.
		return msg;
	}
	
	public WfsSubscription getSubscription() {
		return subscription;
	}

	public void setSubscription(WfsSubscription subscription) {
		this.subscription = subscription;
	}

}
