/*
 * Reads stored subscriptions from the database through Spring's JdbcTemplate and deletes the ones
 * whose termination time has passed. retrieveSubscriptions turns each row of the subscriber view
 * into a WfsSubscription with the inner row mapper. removeExpiredSubscriptions selects the UUIDs
 * of expired rows in the subscriber table and hands each one to an unsubscribe delegater for a
 * database-only removal. Neither method throws on a database access error: it logs the error and
 * returns early. The only state the object holds is the datasource given to the constructor.
 */
package edu.mit.ll.wfsri.core.subscription;

import edu.mit.ll.wfsri.wsn.subscribe.WfsSubscription;
import edu.mit.ll.wfsri.wsn.unsubscribe.WfsUnsubscribeDelegater;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class SubscriptionDatabaseUtil {

    private static final Log logger = LogFactory.getLog(SubscriptionDatabaseUtil.class);

    /**
     * Used by both public methods and by every unsubscribe delegater created here; each call
     * builds a new JdbcTemplate on it.
     */
    private DataSource datasource = null;

    /**
     * SubscriptionDatabaseUtil constructor, sets the specified datasource.
     * 
     * @param datasource  DataSource of the connection
     */
    public SubscriptionDatabaseUtil(DataSource datasource) {
        this.datasource = datasource;
    }

    /**
     * Maps a row of the subscriber view to a subscription object.
     */
    private class SubscriptionMapper implements RowMapper {

        /**
         * Copies one view row, column by column, into a new subscription; a subscription is
         * created for every row, whether or not it is active.
         */
        public Object mapRow(ResultSet rs, int rownum) throws SQLException {
            WfsSubscription subscription = new WfsSubscription();
            subscription.setFeatureTypeName(rs.getString("featuretypename"));
            subscription.setFeatureTypeURI(rs.getString("namespaceurl"));
            subscription.setTopic(rs.getInt("topic"));
            subscription.setSubscriptionName(rs.getString("subscribername"));
            // A NULL uuid column makes getBytes return null, and new String then throws; the bytes
            // are decoded with the platform default charset.
            subscription.setUUID(new String(rs.getBytes("uuid")));
            // The termination time is read as text and parsed, so a NULL or non-numeric value
            // throws NumberFormatException, which is not a DataAccessException and passes out of
            // retrieveSubscriptions.
            subscription.setTerminationTime(Long.parseLong(rs.getString("terminationTime")));
            subscription.setSubscriptionPolicy(rs.getString("subscriptionPolicy"));
            subscription.setIsDestNameGenerated(rs.getInt("isDestNameGenerated"));
            // Only the value 1 marks a subscription active; 0 and any other value mean inactive.
            subscription.setActive(rs.getInt("isActive") == SubscriptionConstants.ORACLE_TRUE);
            subscription.setFilter(rs.getString("filter"));
            subscription.setRelatesTo(rs.getString("relatesTo"));
            subscription.setDestinationName(rs.getString("destinationName"));
            subscription.setTransformation(rs.getString("transformation"));
            subscription.setAddress(rs.getString("address"));
            subscription.setProtocol(rs.getString("protocol"));
            return subscription;
        }

    }

    /**
     * Maps a row to its UUID string.
     */
    private class UuidMapper implements RowMapper {

        public Object mapRow(ResultSet rs, int rownum) throws SQLException {
            // Decodes the stored bytes with the platform default charset, as SubscriptionMapper
            // does.
            return new String(rs.getBytes("uuid"));
        }

    }

    /**
     * Retrieves all of the registered subscriptions from the database.
     * 
     * @return  List of subscription objects
     * @see #removeExpiredSubscriptions()
     */
    public List<WfsSubscription> retrieveSubscriptions() {

        // The template is built per call, so no template state is shared between calls.
        JdbcTemplate jdbctemplate = new JdbcTemplate(this.datasource);

        String query = "SELECT * FROM wfs_subscriber_view";

        if (logger.isDebugEnabled())
            logger.debug("retrieveSubscriptions() - Query: " + query);

        List<WfsSubscription> infos = new ArrayList<WfsSubscription>();
                                                                                
        try {
            infos.addAll(jdbctemplate.query(query, new SubscriptionMapper()));
        } catch (DataAccessException e) {
            if (logger.isErrorEnabled()) logger.error("retrieveSubscriptions()", e);
            return infos;
        }

        // Dumps every field of each subscription, only at debug level.
        if (logger.isDebugEnabled()) {
            for (WfsSubscription info : infos) {
                logger.debug("retrieveSubscriptions() - Feature Type Name: " + info.getFeatureTypeName());
                logger.debug("retrieveSubscriptions() - Feature Type URI: " + info.getFeatureTypeURI());
                logger.debug("retrieveSubscriptions() - Topic: " + info.getTopic());
                logger.debug("retrieveSubscriptions() - Subscription Name: " + info.getSubscriptionName());
                logger.debug("retrieveSubscriptions() - UUID: " + info.getUUID());
                logger.debug("retrieveSubscriptions() - Termination Time: " + info.getTerminationTime());
                logger.debug("retrieveSubscriptions() - Subscription Policy: " + info.getSubscriptionPolicy());
                logger.debug("retrieveSubscriptions() - Destination Generated: " + info.getIsDestNameGenerated());
                logger.debug("retrieveSubscriptions() - Active: " + info.isActive());
                logger.debug("retrieveSubscriptions() - Filter: " + info.getFilter());
                logger.debug("retrieveSubscriptions() - Relates To: " + info.getRelatesTo());
                logger.debug("retrieveSubscriptions() - Destination Name: " + info.getDestinationName());
                logger.debug("retrieveSubscriptions() - Transformation: " + info.getTransformation());
                logger.debug("retrieveSubscriptions() - Address: " + info.getAddress());
                logger.debug("retrieveSubscriptions() - Protocol: " + info.getProtocol());
            }//for
        }

        return infos;

    }//retrieveSubscriptions()

    /**
     * Removes all of the expired subscriptions from the database. The
     * table "wfs_subscriber" contains all of the subscriptions whether
     * they have expired or not.
     * 
     * @see #retrieveSubscriptions()
     */
    public void removeExpiredSubscriptions() {

        JdbcTemplate jdbctemplate = new JdbcTemplate(this.datasource);

        // The millisecond value counts from the epoch, so the GMT zone does not change it.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

        // Selects rows whose termination time is above zero and not after now; with now at 5000, a
        // row at 3000 is selected, while rows at 0 or 9000 are kept. The bounds are quoted
        // literals, so how they compare depends on the column's type.
        String query = "SELECT uuid FROM wfs_subscriber WHERE " +
        "terminationTime > '0' AND " +
        "terminationTime <= '" + now.getTimeInMillis() + "'";

        if (logger.isDebugEnabled())
            logger.debug("removeExpiredSubscriptions() - Query: " + query);

        List<String> uuids = null;

        try {
            uuids = jdbctemplate.query(query, new UuidMapper());
        } catch (DataAccessException e) {
            // On failure nothing is removed.
            if (logger.isErrorEnabled()) logger.error("removeExpiredSubscriptions()", e);
            return;
        }

        WfsUnsubscribeDelegater delegater;
        // Each UUID gets its own delegater, so no state carries from one removal to the next; an
        // empty list removes nothing.
        for (String uuid : uuids) {
            delegater = new WfsUnsubscribeDelegater(this.datasource);
            delegater.setUUID(uuid);
            delegater.doOperationDBOnly();
        }//for

    }//removeExpiredSubscriptions()

}//class
