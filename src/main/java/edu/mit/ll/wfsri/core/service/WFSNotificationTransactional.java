package edu.mit.ll.wfsri.core.service;

import edu.mit.ll.wfsri.wfs.service.WebFeatureService;
import edu.mit.ll.wfsri.wsn.service.WebServiceNotification;

/**
 * Joins the WFS and WS-Notification operations in one service contract and adds GetCapabilities on
 * top.
 */
public interface WFSNotificationTransactional extends WebFeatureService, WebServiceNotification
{
	/**
	 * Method used to respond to a {@link net.opengis.wfs.v2.GetCapabilitiesType}
	 * request from the user.
	 * 
	 * @param getCapabilitiesXml XML string of the GetCapabilities request
	 * 
	 * @return Response string for the GetCapabilities request
	 */	
	public String getCapabilities(String getCapabilitiesXml);
}
