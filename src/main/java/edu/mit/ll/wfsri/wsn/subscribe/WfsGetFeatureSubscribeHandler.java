package edu.mit.ll.wfsri.wsn.subscribe;

import edu.mit.ll.wfsri.common.GetFeatureUtil;
import edu.mit.ll.wfsri.common.SchemaNTable;
import edu.mit.ll.wfsri.common.transformer.FilterTransformer;
import edu.mit.ll.wfsri.core.subscription.WfsSubscriptionManager;
import edu.mit.ll.wfsri.core.subscription.WfsSubscriptionTimeoutTask;
import edu.mit.ll.wsn.subscribe.OpSubscribeHandler;
import edu.mit.ll.wsn.subscribe.Subscription;

import java.math.BigInteger;
import java.util.List;

import javax.sql.DataSource;
import javax.xml.namespace.QName;

import net.opengis.fes.x20.AbstractQueryExpressionType;
import net.opengis.wfs.v2.GetFeatureType;
import net.opengis.wfs.v2.QueryType;
import net.opengis.wfs.v2.ResultTypeType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is the central location for all specific
 * get feature subscription functionality.
 * 
 */
public class WfsGetFeatureSubscribeHandler extends OpSubscribeHandler 
{
    private static final Log logger = LogFactory.getLog(WfsGetFeatureSubscribeHandler.class);
    protected DataSource datasource = null;
	
	/**
	 * Default Constructor
	 */
    public WfsGetFeatureSubscribeHandler(DataSource datasource)
    {
    	this.datasource = datasource;
    }
    
    
    /**
     * This method handles all the get feature operations for the subscription.
     * 
     * All data is gathered from the generically parsed subscribe request. For each
     * query within the request message that maps to a schema and table, a new
     * subscription is stored in the database and its timeout task is registered.
     * 
     * @return true if at least one query was mapped and every mapped query was subscribed
     *         successfully.
     */
    public boolean execute(Subscription subscription, String xml){
    	
    	GetFeatureUtil	getFeatureUtil = new GetFeatureUtil(datasource);
    	GetFeatureType	getFeature = getFeatureUtil.extractGetFeature(xml);
    	
    	ResultTypeType.Enum	resultType = getFeature.getResultType();
    	BigInteger 				maxFeatures = getFeature.getCount();
    	boolean						success = false;
    	boolean						failed = false;
    	
		List<AbstractQueryExpressionType> queries = getFeature.getAbstractQueryExpressionList();
		// Every mapped query becomes its own stored subscription under the same parent. A failure
		// does not stop the loop.
		for(AbstractQueryExpressionType q:queries){
			
			// Assumes every query expression is a QueryType. Any other subtype throws
			// ClassCastException.
			QueryType query = (QueryType)q;
			
			String datasetID = getFeatureUtil.extractDatasetID(query);
			
			// Schema and possible table obtained from get feature operation
			SchemaNTable schemaNtable = getFeatureUtil.extractSchemaNTable(query);
			// Unmapped queries are skipped and leave success unchanged. If every query is skipped,
			// the result is false.
			if(schemaNtable == null)
				continue;
			
			// Gather the filter rule not the transform rule.
			String subscribeRule = getFeatureUtil.extractRule(query, resultType, schemaNtable, FilterTransformer.QueryMode.Subscribe, maxFeatures);
			
			// One failed query fails the request, whichever query it is.
			if(subscribe(schemaNtable.getQname(), subscription, subscribeRule, datasetID))
				success = true;
			else
				failed = true;
			
		}
		
		return success && !failed;
	}
    
    
    
    /**
     * Stores the subscription first and registers its timeout task only afterwards. If storing
     * fails, no task is registered and false is returned.
     */
    private boolean subscribe(QName qName, Subscription subscriptionParent, String rule, String datasetID){
    	
    	// At this point we can create the real subscription to store in the database.
    	WfsSubscription subscription = new WfsSubscription(subscriptionParent);
    	subscription.setFeatureTypeName(qName.getLocalPart());
    	subscription.setFeatureTypeURI(qName.getNamespaceURI());
    	subscription.setDatasetID(datasetID);
    	subscription.setFilter(rule);
    	
    	WfsSubscribeDelegater subscriptionDelegater = new WfsSubscribeDelegater(datasource);
    	
    	subscriptionDelegater.setSubscription(subscription);
    	
    	boolean success = subscriptionDelegater.subscribe();
    	if(!success){  		
    		
    		return false;
    	}
    	
    	// At this point the subscription has been set up in the database.
    	// Kick off the subscription task.
    	WfsSubscriptionTimeoutTask task = new WfsSubscriptionTimeoutTask(datasource);
    	// The task is keyed by this child subscription's UUID, not the parent's.
    	task.setUuid(subscription.getUUID());
    	
    	WfsSubscriptionManager mgr = WfsSubscriptionManager.getInstance(datasource);
    	// The task is set on the shared manager immediately before the subscription is added.
    	mgr.setTask(task);
    	mgr.addSubscription(subscription);
    	    	
    	return true;
    }
    
    
}
