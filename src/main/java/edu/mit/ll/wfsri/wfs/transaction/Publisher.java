package edu.mit.ll.wfsri.wfs.transaction;

import java.sql.Connection;

import oracle.AQ.AQQueue;
import oracle.AQ.AQSession;

/**
 * Holds the connection, session and queue used for publishing with Oracle's
 * Database Advanced Queuing.
 * 
 */
public class Publisher {

    /**
     * Name of the producer which this Publisher publishes for
     */
    private String producerName = null;

    /**
     * Connection to database
     */
    private Connection conn = null;

    /**
     * Session associated with above connection
     */
    private AQSession sess = null;

    /**
     * Queue associated with above session
     */
    private AQQueue queue = null;

    /**
     * Obtain name of producer which this Publisher publishes for
     * 
     * @return name of producer which this Publisher publishes for
     */
    public String getProducerName() {
        // Null until setProducerName is called. This class sets no field itself.
        return producerName;
    }

    /**
     * Set name of producer which this Publisher publishes for
     * 
     * @param producerName
     *            name of producer which this Publisher publishes for
     */
    public void setProducerName(String producerName) {
        this.producerName = producerName;
    }

    /**
     * Obtain connection to database
     * 
     * @return connection to database
     */
    public Connection getConn() {
        return conn;
    }

    /**
     * Set connection to database
     * 
     * @param conn
     *            connection to database
     */
    public void setConn(Connection conn) {
        // This class only holds the connection. It never opens or closes it, so whoever sets it
        // owns its lifetime.
        this.conn = conn;
    }

    /**
     * Obtain session associated with connection to database
     * 
     * @return session associated with connection
     */
    public AQSession getSess() {
        return sess;
    }

    /**
     * Set session associated with connection to database
     * 
     * @param sess
     *            session associated with connection
     */
    public void setSess(AQSession sess) {
        // The session is expected to come from the connection above. Nothing here checks that they
        // belong together.
        this.sess = sess;
    }

    /**
     * Obtain queue associated with session and connection
     * 
     * @return queue associated with session and connection
     */
    public AQQueue getQueue() {
        return queue;
    }

    /**
     * Set queue associated with session and connection
     * 
     * @param queue
     *            queue associated with session and connection
     */
    public void setQueue(AQQueue queue) {
        // Stored as given, with no check that it belongs to the session.
        this.queue = queue;
    }
}
