package edu.mit.ll.wfsri.wsn.service;

/**
 * This is WSN's public interface, exposed as a WebService.
 *
 */
public interface WebServiceNotification
{	
	/**
	 * Subscribe is the WSN Subscribe operation.  This method processes and validates the SOAP
	 * envelope and extracts all the details of the request, recording the subscription in the database.
	 * All exceptions are caught and wrapped in a WSN Fault, and all valid WSN specified Faults are
	 * returned. If the request is successful, no WSN Faults are thrown.
	 *  
	 * @param subscribeXml The SOAP envelope for the subscribe request 
	 * @return SubscribeResponse  The SOAP envelope for the subscribe response  
	 */	
	public String subscribe(String subscribeXml);
	
	
	/**
	 * Renew is the WSN Renew operation.  This method processes and validates the SOAP
	 * envelope and extracts all the details of the request, recording the subscription in the database.
	 * All exceptions are caught and wrapped in a WSN Fault, and all valid WSN specified Faults are
	 * returned. If the request is successful, no WSN Faults are thrown.
	 *  
	 * @param renewXml The SOAP envelope for the renew request 
	 * @return RenewResponse  The SOAP envelope for the renew response  
	 */	
	public String renew(String renewXml);
	
	
	/**
	 * Unsubscribe is the WSN Unsubscribe operation.  This method processes and validates the SOAP
	 * envelope and extracts all the details of the request, recording the subscription in the database.
	 * All exceptions are caught and wrapped in a WSN Fault, and all valid WSN specified Faults are
	 * returned. If the request is successful, no WSN Faults are thrown.
	 *  
	 * @param unsubscribeXml The SOAP envelope for the unsubscribe request 
	 * @return UnsubscribeResponse  The SOAP envelope for the unsubscribe response  
	 */	
	public String unsubscribe(String unsubscribeXml);

	
	/**
	 * Pause is the WSN PauseSubscription operation.  This method processes and validates the SOAP
	 * envelope and extracts all the details of the request, recording the subscription in the database.
	 * All exceptions are caught and wrapped in a WSN Fault, and all valid WSN specified Faults are
	 * returned. If the request is successful, no WSN Faults are thrown.
	 *  
	 * @param pauseXml The SOAP envelope for the pause request 
	 * @return PauseResponse  The SOAP envelope for the pause response  
	 */	
	public String pauseSubscription(String pauseXml);
	
	
	/**
	 * Resume is the WSN ResumeSubscription operation.  This method processes and validates the 
	 * SOAP envelope and extracts all the details of the request, recording the subscription in 
	 * the database. All exceptions are caught and wrapped in a WSN Fault, and all valid WSN specified 
	 * Faults are returned. If the request is successful, no WSN Faults are thrown.
	 *  
	 * @param resumeXml The SOAP envelope for the resume request 
	 * @return ResumeResponse  The SOAP envelope for the resume response  
	 */	
	public String resumeSubscription(String resumeXml);
	
	
	/**
	 * Notify is the WSN Notify operation.
	 *  
	 * @param notifyXml The SOAP envelope for the notify request 
	 */	
	public void notify(String notifyXml);

}
