package edu.mit.ll.wfsri.wsn.subscribe;

import edu.mit.ll.wsn.subscribe.OpSubscribeHandler;
import edu.mit.ll.wsn.subscribe.OpSubscribeHandlerFactory;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class creates the WFS specific subscribe handler
 * for the requested operation.
 * 
 */
public class WfsSubscribeHandlerFactory extends OpSubscribeHandlerFactory 
{
    private static final Log logger = LogFactory.getLog(WfsSubscribeHandlerFactory.class);
    protected DataSource datasource = null;

    /**
     * Matched by exact, case-sensitive name through valueOf.
     */
    public enum SupportedOperations {
    	GetFeature, GetPropertyValue;
    }

	/**
	 * Default Constructor
	 * 
	 * @param datasource The database datasource for access to the database.
	 */
    public WfsSubscribeHandlerFactory(DataSource datasource){
    	
    	this.datasource = datasource;
    }
    
    
    /**
     * This method will delegate to the appropriate subscribe handler for
     * the type of operation.
     * 
     * @param op  The operation name.  
     * @return The handler for the operation, or null if there is none.
     */
    public OpSubscribeHandler createOpSubscribeHandler(String op){
    	
    	OpSubscribeHandler opsHandler = null;
    	
    	// valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
    	// null, so the default branch is never reached.
    	switch(WfsSubscribeHandlerFactory.SupportedOperations.valueOf(op)){
    	
    		case GetFeature:
    			
    			opsHandler = new WfsGetFeatureSubscribeHandler(datasource);
    			
    			break;
    		// GetPropertyValue is recognised but has no handler, so the method returns null for
    		// it.
    		case GetPropertyValue:
    			
    			break;
    		default:
				
				logger.debug("Default");
				
    			break;
    	}
    	

    	
    	if(logger.isDebugEnabled()){
    		
    		logger.debug("createSubscribeHandler(String) - " + "Operation Name: " + op);
    		logger.debug("createSubscribeHandler(String) - " + "Handler Type: " + (opsHandler==null?"Null":opsHandler.getClass().getName()));
    	}
    	
    	return opsHandler;
    }
    
	
    
    

    
}
