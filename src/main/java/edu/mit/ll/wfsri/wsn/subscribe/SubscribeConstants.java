package edu.mit.ll.wfsri.wsn.subscribe;

/**
 * Constants used by the subscribe handling.
 */
public class SubscribeConstants
{
	/**
	 * Property key string for the WFS URL setting.
	 */
	public static final String WFS_URL = "wfs.url";
	

}
