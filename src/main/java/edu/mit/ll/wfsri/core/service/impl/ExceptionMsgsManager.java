package edu.mit.ll.wfsri.core.service.impl;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Manages the error messages used in the application.  This class uses
 * the singleton pattern, with a small twist : instantiation is done via
 * the getInstance(Locale) method.
 */
public class ExceptionMsgsManager
{
	private static final String FILENAME = "exceptionMsgs";

	/**
	 * Replaced on every getInstance(Locale) call, so getInstance() returns the bundle for
	 * whichever locale was set last.
	 */
	private static ExceptionMsgsManager instance = null;	
	private ResourceBundle errResrcBundle = null;
	
	/**
	 * Initializes the resource bundle with a specified locale.
	 * 
	 * @param locale
	 */
	private ExceptionMsgsManager(Locale locale) {
		// ResourceBundle.getBundle throws MissingResourceException when no exceptionMsgs bundle
		// exists for the locale or its fallbacks.
		errResrcBundle = ResourceBundle.getBundle(FILENAME, locale);
	}
	
	/**
	 * Creates a new instance for the given Locale, stores
	 * it as the singleton instance and returns it.
	 * 
	 * @return the instance 
	 */
	public static ExceptionMsgsManager getInstance(Locale locale)
	{	
		instance = new ExceptionMsgsManager(locale);
		
		return instance;
	}
	
	 /**
	 * Retrieves the instance created by the last call to
	 * getInstance(Locale), or null if none was created.
	 * 
	 * @return the instance 
	 */
	public static ExceptionMsgsManager getInstance() {
		return instance;
	}
	
	public ResourceBundle getErrResrcBundle() {
		return errResrcBundle;
	}
}
