package edu.mit.ll.wfsri.common.exception;

import edu.mit.ll.wfsri.core.service.impl.ExceptionMsgsManager;

import java.util.MissingResourceException;

/**
 * This exception is thrown when an administration task fails. It is created
 * with the key of its text in the exceptionMsgs bundle; the message is the
 * text for that key in the locale the ExceptionMsgsManager was last set up
 * with, or the key itself when there is no such text.
 * 
 */
public class WFSAdminException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param key key of the exception text in the exceptionMsgs bundle
	 */
	public WFSAdminException(String key) {
		super(lookup(key));
	}

	private static String lookup(String key) {
		ExceptionMsgsManager manager = ExceptionMsgsManager.getInstance();
		if (manager == null || key == null) {
			return key;
		}
		try {
			return manager.getErrResrcBundle().getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
