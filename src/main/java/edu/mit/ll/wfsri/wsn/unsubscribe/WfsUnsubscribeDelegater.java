/*
 * Removes the subscription named by the inherited UUID field: a stored procedure deletes the
 * database record, then the shared subscription manager drops its entry. doOperation runs both
 * steps, while doOperationDBOnly runs only the database step. UUID must be set before either call,
 * because the procedure reads it when it runs.
 */
package edu.mit.ll.wfsri.wsn.unsubscribe;

import edu.mit.ll.wfsri.core.subscription.WfsSubscriptionManager;
import edu.mit.ll.wsn.common.Delegater;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

public class WfsUnsubscribeDelegater extends Delegater {

	private static final Log logger = LogFactory.getLog(WfsUnsubscribeDelegater.class);
	
	public WfsUnsubscribeDelegater(DataSource datasource) 
	{
		super(datasource);
	}
	
	private class RemoveSubscriberStoredProcedure extends StoredProcedure
	{
	  public RemoveSubscriberStoredProcedure(DataSource datasource, String sprocname) 
	  {
	      super(datasource, sprocname);
	      // Declares the single VARCHAR input; compile() fixes the parameter list, so every
	      // declaration must come before it.
	      this.declareParameter(new SqlParameter("p_uuid", Types.VARCHAR));
	      compile();
	  }
	     
	  public Map execute() 
	  {
	    Map inputs = new HashMap();
	    // UUID is read from the enclosing delegater at execution time, not when the procedure is
	    // built.
	    inputs.put("p_uuid", UUID);
	    return super.execute(inputs);
	  }
	}
	
	public boolean doOperation() 
	{
		// Removes the database record before the manager's entry, which stays when the record could
		// not be removed.
		if (!doOperationDBOnly()) {
			return false;
		}
		WfsSubscriptionManager.getInstance(datasource).removeSubscription(UUID);
		return true;
	}
	
	public boolean doOperationDBOnly() 
	{
		if (logger.isDebugEnabled()) {
			logger.debug("doOperationDBOnly() - Removing: " + UUID);
		}
		
    RemoveSubscriberStoredProcedure proc = new RemoveSubscriberStoredProcedure(datasource, 
    		"wfsri_core.removeSubscriber");
    
    try
    {
    	proc.execute();	      
    }
    catch(DataAccessException dae)
    {
      // Database failures are logged and reported as false instead of thrown; other runtime
      // exceptions still propagate.
      if (logger.isErrorEnabled()) {
      	logger.error("doOperationDBOnly() - " + dae);
      }
    	return false;
    }
		
		return true;
	}
}
