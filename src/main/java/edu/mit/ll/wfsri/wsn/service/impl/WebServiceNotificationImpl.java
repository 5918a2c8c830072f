package edu.mit.ll.wfsri.wsn.service.impl;

import edu.mit.ll.wfsri.wsn.pause.PauseSubscriptionHandler;
import edu.mit.ll.wfsri.wsn.renew.RenewHandler;
import edu.mit.ll.wfsri.wsn.resume.ResumeSubscriptionHandler;
import edu.mit.ll.wfsri.wsn.service.WebServiceNotification;
import edu.mit.ll.wfsri.wsn.subscribe.SubscribeHandler;
import edu.mit.ll.wfsri.wsn.unsubscribe.UnsubscribeHandler;
import edu.mit.ll.wsn.common.SubscriptionPolicy;
import edu.mit.ll.wsn.transport.TransportFactory;

import gov.faa.wsn.subscribe.v1.SupportedOperationsDocument;

import java.io.InputStream;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each operation builds a fresh handler per call and passes in the configuration held here. Values
 * from the setters are read when a request arrives, so they must be set before the first
 * subscribe.
 */
public class WebServiceNotificationImpl implements WebServiceNotification
{
    private static final Log logger = LogFactory.getLog( WebServiceNotificationImpl.class );
    private SupportedOperationsDocument	supportedOps = null;
	private DataSource datasource = null;
	private TransportFactory transportFactory = null;
	private SubscriptionPolicy subscriptionPolicy = null;
	private String wfsUrl = null;
		

	/**
	 * Default Constructor
	 * 
	 * @param dataSource The database datasource for access to the database.
	 */
    public WebServiceNotificationImpl( DataSource dataSource )
    {	
        super();
        
        this.datasource = dataSource;
		
		// We only have to initialize the supported operations once, so we do it here
		initializeSupportedOperations();
    }
    
    
    /**
     * Read in the "SupportedOperationsDocument" from xml/subscribe/WFSOperations.xml on the classpath.
     * It lists the operations the service supports and is handed to the subscribe handler.
     * Parse failures are logged and leave the document unset.
     * 
     */
    private void initializeSupportedOperations(){
		
    	// getResourceAsStream returns null when the resource is not on the classpath. The stream is
    	// closed when the parse ends, whether it succeeds or throws.
		try (InputStream xml = getClass().getClassLoader().getResourceAsStream("xml/subscribe/WFSOperations.xml")) {
			
			supportedOps = SupportedOperationsDocument.Factory.parse(xml);
				
		} catch (Exception e) {
			
			// A failure is only logged. Construction still succeeds and supportedOps stays null,
			// and subscribe then hands that null to every SubscribeHandler.
			logger.error("initializeSupportedOperations()",e);
		}
    }


	/**
	 * Read on each subscribe call. A later change affects only requests that start afterwards.
	 */
	public void setTransportFactory(TransportFactory transportFactory)
	{
		this.transportFactory = transportFactory;
	}
	
	
	/**
	 * Shared by subscribe and renew. The other operations never receive a policy.
	 */
	public void setSubscriptionPolicy(SubscriptionPolicy subscriptionPolicy)
	{
		this.subscriptionPolicy = subscriptionPolicy;
	}
	
	
	/**
	 * Used by SubscribeHandler both for the parser's subscription reference and for the response,
	 * so the two always match.
	 */
	public void setWfsUrl(String wfsUrl)
	{
		this.wfsUrl = wfsUrl;
	}


	/**
	 * Subscribe is the WSN Subscribe operation.  This method processes and validates the SOAP
	 * envelope and extracts all the details of the request, recording the subscription in the database.
	 * All exceptions are caught and wrapped in a WSN Fault, and all valid WSN specified Faults are
	 * returned. If the request is successful, no WSN Faults are thrown.
	 *  
	 * @param subscribeXml The SOAP envelope for the subscribe request 
	 * @return SubscribeResponse  The SOAP envelope for the subscribe response  
	 */	
    public String subscribe( String subscribeXml )
    {	
        // A new handler per request keeps its per-request subscription field from being shared
        // between concurrent calls.
        SubscribeHandler subscribeHandler = new SubscribeHandler( this.datasource );
		subscribeHandler.setSupportedOps( this.supportedOps );
		subscribeHandler.setTransportFactory( this.transportFactory );
		subscribeHandler.setSubscriptionPolicy( this.subscriptionPolicy );
		subscribeHandler.setWfsUrl( this.wfsUrl );
		
        String response = subscribeHandler.execute( subscribeXml );
        
        return response;
    }


	/**
	 * Notify is the WSN Notify operation.  This implementation ignores the request.
	 *  
	 * @param notifyXml The SOAP envelope for the notify request 
	 */	
    public void notify(String notifyXml){
    	
    	// Do Nothing
    }


	/**
	 * Pause is the WSN PauseSubscription operation.  This method processes and validates the SOAP
	 * envelope and extracts all the details of the request. The subscription will not receive
	 * and new data until it has been resumed.
	 * All exceptions are caught and wrapped in a WSN Fault, and all valid WSN specified Faults are
	 * returned. If the request is successful, no WSN Faults are thrown.
	 *  
	 * @param pauseXml The SOAP envelope for the pause request 
	 * @return PauseResponse  The SOAP envelope for the pause response  
	 */	
    public String pauseSubscription(String pauseXml){
    	
    	String response = "";
    	
    	// Pause, resume and unsubscribe get only the datasource, with no policy, transport or URL.
    	PauseSubscriptionHandler pauseHandler = new PauseSubscriptionHandler(datasource);
    	
    	response = pauseHandler.execute(pauseXml);
    	
    	return response;
    }


	/**
	 * Renew is the WSN Renew operation.  This method processes and validates the SOAP
	 * envelope and extracts all the details of the request, recording the subscription in the database.
	 * All exceptions are caught and wrapped in a WSN Fault, and all valid WSN specified Faults are
	 * returned. If the request is successful, no WSN Faults are thrown.
	 *  
	 * @param renewXml The SOAP envelope for the renew request 
	 * @return RenewResponse  The SOAP envelope for the renew response  
	 */	
    public String renew(String renewXml){
    	
    	String response = "";
    	
    	RenewHandler renewHandler = new RenewHandler(datasource);
		// Renew needs the same policy as subscribe so renewed terms are judged by the same rules.
		renewHandler.setSubscriptionPolicy( subscriptionPolicy );	
		
    	response = renewHandler.execute(renewXml);
    	
    	return response;
    }
	
	
	/**
	 * Resume is the WSN ResumeSubscription operation.  This method processes and validates the 
	 * SOAP envelope and extracts all the details of the request, recording the subscription in 
	 * the database. All exceptions are caught and wrapped in a WSN Fault, and all valid WSN specified 
	 * Faults are returned. If the request is successful, no WSN Faults are thrown.
	 *  
	 * @param resumeXml The SOAP envelope for the resume request 
	 * @return ResumeResponse  The SOAP envelope for the resume response  
	 */	
    public String resumeSubscription(String resumeXml){
    	
    	String response = "";
    	
    	ResumeSubscriptionHandler resumeHandler = new ResumeSubscriptionHandler(datasource);
    	
    	response = resumeHandler.execute(resumeXml);
    	
    	return response;
    }


	/**
	 * Unsubscribe is the WSN Unsubscribe operation.  This method processes and validates the SOAP
	 * envelope and extracts all the details of the request, recording the subscription in the database.
	 * All exceptions are caught and wrapped in a WSN Fault, and all valid WSN specified Faults are
	 * returned. If the request is successful, no WSN Faults are thrown.
	 *  
	 * @param unsubscribeXml The SOAP envelope for the unsubscribe request 
	 * @return UnsubscribeResponse  The SOAP envelope for the unsubscribe response  
	 */	
    public String unsubscribe(String unsubscribeXml){
    	
    	String response = "";
    	
    	UnsubscribeHandler unsubscribeHandler = new UnsubscribeHandler(datasource);
    	
    	response = unsubscribeHandler.execute(unsubscribeXml);
    	
    	return response;
    }
    
}
