/*
 * Stores one WfsSubscription in the database by calling the stored function
 * wfsri_core.addSubscriber through Spring's StoredProcedure. Callers construct it with a
 * DataSource, call setSubscription, then call subscribe. The inner procedure class reads the
 * enclosing instance's subscription field when it builds its inputs, so the subscription must be
 * set before subscribe runs. On success the value the function returns becomes the subscription's
 * name. A DataAccessException is logged and reported as false.
 */
package edu.mit.ll.wfsri.wsn.subscribe;

import edu.mit.ll.wfsri.core.subscription.SubscriptionConstants;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

/**
 * This class is used for putting the subscription
 * information into the database.
 *
 * 
 */
public class WfsSubscribeDelegater {
    
	private static final Log logger = LogFactory.getLog( WfsSubscribeDelegater.class );
    private WfsSubscription	subscription = null;
    private DataSource datasource = null;

	
	public WfsSubscribeDelegater(DataSource datasource)
	{
		this.datasource = datasource;
	}
	
	/**
	 * A non-static inner class, so execute can read the enclosing delegater's subscription field
	 * directly.
	 */
	private class AddSubscriberStoredProcedure extends StoredProcedure 
	{
		public AddSubscriberStoredProcedure(DataSource datasource, String sprocname)
		{
			super(datasource, sprocname);
			
			// As a function call, Spring binds the function's return value to the first declared
			// parameter, so the subscriberName out parameter must stay first.
			this.setFunction(true);
				
			this.declareParameter(new SqlOutParameter("subscriberName", Types.VARCHAR));
			this.declareParameter(new SqlParameter("p_uuid", Types.VARCHAR));
			this.declareParameter(new SqlParameter("p_featureName", Types.VARCHAR));
			this.declareParameter(new SqlParameter("p_namespaceurl", Types.VARCHAR));
			this.declareParameter(new SqlParameter("p_filter", Types.VARCHAR));
			this.declareParameter(new SqlParameter("p_transformation", Types.VARCHAR));
			this.declareParameter(new SqlParameter("p_subscAddr", Types.VARCHAR));
			this.declareParameter(new SqlParameter("p_subscProtocol", Types.VARCHAR));
			this.declareParameter(new SqlParameter("p_topic", Types.INTEGER));
			this.declareParameter(new SqlParameter("p_destinationName", Types.VARCHAR));
			this.declareParameter(new SqlParameter("p_isDestNameGenerated", Types.INTEGER));
			this.declareParameter(new SqlParameter("p_isActive", Types.INTEGER));  // Boolean passed as 1/0
			this.declareParameter(new SqlParameter("p_relatesTo", Types.VARCHAR));
			this.declareParameter(new SqlParameter("p_subscriptionPolicy", Types.VARCHAR));
			this.declareParameter(new SqlParameter("p_terminationTime", Types.VARCHAR));
			
			// compile builds the call from the parameters declared so far, so every
			// declareParameter call has to come before it.
			this.compile();
		}
		
		
		public Map execute()
		{
			// The keys must match the declared input names exactly. The out parameter gets no
			// entry because the database fills it.
			Map inputs = new HashMap();
			
			inputs.put("p_uuid", subscription.getUUID());
			inputs.put("p_featureName", subscription.getFeatureTypeName());
			inputs.put("p_namespaceurl", subscription.getFeatureTypeURI());
			inputs.put("p_filter", subscription.getFilter());
			inputs.put("p_transformation", subscription.getTransformation());
			inputs.put("p_subscAddr", subscription.getAddress());
			inputs.put("p_subscProtocol", subscription.getProtocol());
			inputs.put("p_topic", subscription.getTopic());
			inputs.put("p_destinationName", subscription.getDestinationName());
			inputs.put("p_isDestNameGenerated", subscription.getIsDestNameGenerated());
			// The boolean is mapped onto the ORACLE_TRUE or ORACLE_FALSE constant for the INTEGER
			// parameter.
			inputs.put("p_isActive", subscription.isActive() ? SubscriptionConstants.ORACLE_TRUE : SubscriptionConstants.ORACLE_FALSE);
			inputs.put("p_relatesTo", subscription.getRelatesTo());
			inputs.put("p_subscriptionPolicy", subscription.getSubscriptionPolicy());
			// The termination time is turned into text with String.valueOf to fit the VARCHAR
			// parameter.
			inputs.put("p_terminationTime", String.valueOf(subscription.getTerminationTime()));

			// Returns the output values keyed by out parameter name, which is where subscriberName
			// is read from.
			return super.execute(inputs);
		}	
	}
    

    /**
     * Stores the subscription in the database through the addSubscriber
     * stored function and sets the returned subscriber name in the subscription.
     * 
     * @return boolean  True if successful, false otherwise.
     */
    public boolean subscribe(){
    		
    	// Create the a stored procedure to store the subscriber.
    	AddSubscriberStoredProcedure proc = new AddSubscriberStoredProcedure(datasource, "wfsri_core.addSubscriber");
    	// A new procedure is built and compiled on each call, so no compiled state is shared
    	// between subscriptions.
    	Map<String, Object> results = null;
    	
    	try {
    		results = proc.execute();
    		
    	}catch(DataAccessException e ){
    		// Only DataAccessException is turned into false; any other runtime exception reaches
    		// the caller.
    		if(logger.isErrorEnabled()) logger.error("subscribe() - " + e);
    		return false;
    	}
    	
    	// Reads the function's return value by the out parameter's declared name and keeps it on
    	// the subscription.
    	subscription.setSubscriptionName((String)results.get("subscriberName"));
    	
		// The check skips building these log strings when debug output is off.
		if(logger.isDebugEnabled()){
			logger.debug("subscribe() - Added: " + subscription.getUUID());
			logger.debug("subscribe() - Feature Type Name: " + subscription.getFeatureTypeName());
			logger.debug("subscribe() - Feature Type URI: " + subscription.getFeatureTypeURI());
			logger.debug("subscribe() - Rule: " + subscription.getFilter());
			logger.debug("subscribe() - Transformation: " + subscription.getTransformation());
			logger.debug("subscribe() - Address: " + subscription.getAddress());
			logger.debug("subscribe() - Protocol: " + subscription.getProtocol());
			logger.debug("subscribe() - Topic: " + subscription.getTopic());
			logger.debug("subscribe() - Destination Name: " + subscription.getDestinationName());
			logger.debug("subscribe() - Destination Generated: " + subscription.getIsDestNameGenerated());
			logger.debug("subscribe() - Active: " + subscription.isActive());
			logger.debug("subscribe() - Relates To: " + subscription.getRelatesTo());
			logger.debug("subscribe() - Subscription Policy: " + subscription.getSubscriptionPolicy());
			logger.debug("subscribe() - Termination Time: " + subscription.getTerminationTime());
			logger.debug("subscribe() - Subscription Name: " + subscription.getSubscriptionName());
		}
		
		return true;
  
    }
    

    /**
     * Must be called before subscribe, because the inner procedure reads this field when it
     * executes.
     */
    public void setSubscription(WfsSubscription subscription){
    	
    	this.subscription = subscription;
    }
    
   
}
