package edu.mit.ll.wfsri.wfs.service.impl;

/**
 * The class contains constants to be used in the WFS implementation.
 */
public class WfsConstants {
	/**
	 *  Transaction response version. Current version is 2.0.0. 
	 *  IMPORTANT: Update this when a new version is supported.
	 */
	public static final String TRANSACTION_RESPONSE_VERSION = "2.0.0"; 
}
