package edu.mit.ll.wsn.common;

/**
 * RELATESTO_REGEXP accepts only version 4 UUIDs: the third group starts with 4, the fourth with 8,
 * 9, A or B. String.matches needs the whole text to match, so nothing may surround the urn.
 */
public class WSNConstants {

	/**
	 * Namespace URI for OGC Web Services Notification Transactional operations
	 */
	public static final String OWSNT_NAMESPACE_URI = "http://www.opengis.net/owsnt/1.1";


	/**
	 * Namespace URI for WS-Addressing operations
	 */
	public static final String WSA_NAMESPACE_URI = "http://www.w3.org/2005/08/addressing";


	/**
	 * XQuery for extracting XML contents of wsa:RelatesTo
	 */
	public static final String RELATESTO_XQUERY = "declare namespace wsa='" +
			WSA_NAMESPACE_URI + "' ./wsa:ReferenceParameters/wsa:RelatesTo";


	/**
	 * Regular expression for verifying the content of wsa:RelatesTo includes a valid UUID
	 */
	public static final String RELATESTO_REGEXP = "urn:uuid:[A-Fa-f0-9]{8}-[A-Fa-f0-9]{4}-4[A-Fa-f0-9]{3}-" +
			"[ABab89][A-Fa-f0-9]{3}-[A-Fa-f0-9]{12}";


	/**
	 * Default Pause operation name
	 */
	public static final String PAUSE_OPERATION = "PauseSubscription";


	/**
	 * Default Renew operation name
	 */
	public static final String RENEW_OPERATION = "Renew";


	/**
	 * Default Resume operation name
	 */
	public static final String RESUME_OPERATION = "ResumeSubscription";


	/**
	 * Default Unsubscribe operation name
	 */
	public static final String UNSUB_OPERATION = "Unsubscribe";
	
	
}
