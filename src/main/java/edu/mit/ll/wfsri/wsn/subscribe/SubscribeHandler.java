package edu.mit.ll.wfsri.wsn.subscribe;

import edu.mit.ll.wfsri.common.handler.Handler;
import edu.mit.ll.wfsri.core.subscription.WfsSubscriptionManager;
import edu.mit.ll.wsn.common.SubscriptionPolicy;
import edu.mit.ll.wsn.fault.WSNBaseFaultDetails;
import edu.mit.ll.wsn.fault.WSNFaultUtil;
import edu.mit.ll.wsn.subscribe.OpSubscribeHandler;
import edu.mit.ll.wsn.subscribe.OpSubscribeHandlerFactory;
import edu.mit.ll.wsn.subscribe.SubscribeDetails;
import edu.mit.ll.wsn.subscribe.SubscribeRequestParser;
import edu.mit.ll.wsn.subscribe.SubscribeResponseFormatter;
import edu.mit.ll.wsn.subscribe.Subscription;
import edu.mit.ll.wsn.transport.TransportFactory;

import gov.faa.wsn.subscribe.v1.SupportedOperationsDocument;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;
import org.oasisOpen.docs.wsn.b2.SubscribeCreationFailedFaultDocument;
import org.oasisOpen.docs.wsn.b2.SubscribeResponseDocument;

/**
 * This class is the central location for all WFS specific
 * parsing of the subscribe message and response.
 * 
 */
public class SubscribeHandler extends Handler 
{
    private static final Log logger = LogFactory.getLog( SubscribeHandler.class );
    private SupportedOperationsDocument	supportedOps = null;
	private TransportFactory transportFactory = null;
	private SubscriptionPolicy subscriptionPolicy = null;
	/**
	 * Set during execute, so one instance is meant to serve a single request.
	 */
	private Subscription subscription = null;
	private String wfsUrl = null;
        
	/**
	 * Default Constructor
	 */
    public SubscribeHandler(DataSource datasource)
    {
    	super(datasource);
    }
    
    
    /**
     * This method will parse the subscribe request and handle all
     * subscribe specific functionality.
     * 
     * @param xml  The subscribe xml.  
     * @return SubscribeResponse  The response formatted in the subscribe response xml
     */
    public String execute(String xml){
    	
    	String response = "";
    	
    	SubscribeRequestParser	requestParser = new SubscribeRequestParser();
    	SubscribeDetails		        subscribeDetails = null;
    	XmlObject							faultObj = null;
    	
    	requestParser.setSupportedOps(supportedOps);
    	requestParser.setTransportFactory(transportFactory);
    	// The manager is obtained per datasource, and the same instance is later given the new
    	// subscriptions.
    	requestParser.setSubscriptionMgr(WfsSubscriptionManager.getInstance(datasource));
    	requestParser.setSubscriptionReferenceURL(wfsUrl);
		requestParser.setSubscriptionPolicy( subscriptionPolicy );
    	
    	// Start by parsing the request.
    	subscribeDetails = requestParser.parse(xml);
    	
    	    	
    	// First check if there were exceptions during subscription parsing
    	if(subscribeDetails.getFaultDetails() != null &&
    	   !subscribeDetails.getFaultDetails().getDescription().equals("")){
    		
    		// Reached only when fault details exist and their description is non-empty. Details
    		// with an empty description are treated as no fault and processing continues.
    		faultObj = formatParseFault(subscribeDetails);
    		
    		response = faultObj.xmlText();
    		 		
    		return response;
    	}
    	
    	// If the parser already built a response document, return it as is.
    	if(subscribeDetails.getResponseDoc() != null){
    		
    		// A ready-made response takes precedence, and no operation handler runs or stores
    		// anything.
    		response = subscribeDetails.getResponseDoc().xmlText();
    		
    		return response;
    	}
    	
    	    	    	
    	// Now try to register the subscription.  If the operation handler
    	// fails, a SubscribeCreationFailedFault is returned.
    	subscription = subscribeDetails.getSubscription();
    	
    	
    	// Operation specific handling
    	WfsSubscribeHandlerFactory handlerFactory = new WfsSubscribeHandlerFactory(datasource);  	
    	// The operation name must match a WfsSubscribeHandlerFactory.SupportedOperations constant
    	// exactly.
    	OpSubscribeHandler opsHandler = handlerFactory.createOpSubscribeHandler(subscribeDetails.getOpName());
    	
    	// The cursor's XML is the operation-specific request body. The boolean alone decides
    	// between a SubscribeResponse and a creation-failed fault.
    	boolean valid = opsHandler.execute(subscription, subscribeDetails.getCursor().xmlText());
    	if(valid){
    		
            SubscribeResponseFormatter  subscriptionResponse = new SubscribeResponseFormatter();
            
            // Uses the same wfsUrl the parser was given, so the returned reference matches the
            // stored one.
            subscriptionResponse.setSubscriptionReferenceURL(wfsUrl);

            SubscribeResponseDocument responseDoc = subscriptionResponse.format(subscription);
						
        	response = responseDoc.xmlText();
    		
    	}else{

    		// The fault carries only the fixed "Subscribe failed." text and no detail from the
    		// operation handler.
    		SubscribeCreationFailedFaultDocument creationFaultDoc = formatFault();
    		
    		response = creationFaultDoc.xmlText();
    	}
    	    	
    	return response;
    }
    
       
    
    /**
     * This method will format the proper Fault that was indicated
     * in the subscribe details and return it for further use.
     * 
     * @param subscribeDetails  Subscription request details with Fault set.
     * @return  Document for particular Fault.
     */
    private XmlObject formatParseFault(SubscribeDetails subscribeDetails){
    	   	    	
    	WSNFaultUtil	faultUtil = new WSNFaultUtil();
    	XmlObject				faultObj = null;
    	

		// Depending on the type of exception that occurred during parsing
		// build up the proper WSN fault and set in variable
		switch(subscribeDetails.getFaultType()){
			
			// Only RESOURCE and TERMTIME map to their own WSN faults. Every other fault type falls
			// back to the generic creation-failed fault, and the parser's details are dropped.
			case RESOURCE:
				
				faultObj = faultUtil.buildResourceUnknownFault(subscribeDetails.getFaultDetails());
				
				break;
			case TERMTIME:
				
				faultObj = faultUtil.buildUnacceptableInitialTerminationTimeFault(subscribeDetails.getFaultDetails());
				break;
				
			default:
				
				faultObj = formatFault();
				break;
		}
	
    	
		
		return faultObj;
    }





	
    
    /**
     * Builds a SubscribeCreationFailedFault with a fixed description. Used both for unmapped parse
     * faults and for operation handler failures.
     */
    private SubscribeCreationFailedFaultDocument formatFault(){
    	
    	WSNFaultUtil	faultUtil = new WSNFaultUtil();
    	WSNBaseFaultDetails	baseFaultDetails = new WSNBaseFaultDetails();
    	
    	
    	baseFaultDetails.setDescription("Subscribe failed.");
    	
		return faultUtil.buildSubscribeCreationFailedFault(baseFaultDetails);
    }

    
	/**
	 * These setters must be called before execute, which reads the fields when it configures the
	 * parser.
	 */
	public void setSupportedOps(SupportedOperationsDocument supportedOps)
	{
		this.supportedOps = supportedOps;
	}
	
	
	public void setTransportFactory(TransportFactory transportFactory)
	{
		this.transportFactory = transportFactory;
	}


	public void setSubscriptionPolicy(SubscriptionPolicy subscriptionPolicy)
	{
		this.subscriptionPolicy = subscriptionPolicy;
	}
	

	public void setWfsUrl(String wfsUrl)
	{
		this.wfsUrl = wfsUrl;
	}


}
