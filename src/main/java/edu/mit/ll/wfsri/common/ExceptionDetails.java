/*
 * Holds the details of one exception (a code, a text key, a list of messages and a locator) as a
 * plain bean whose fields start as null and are read and written through its getters and setters.
 */
package edu.mit.ll.wfsri.common;

import java.util.ArrayList;

/**
 * This bean holds the details of an exception: its code, text key,
 * messages and locator.
 */
public class ExceptionDetails {
	private String exceptionCode = null;
	private String exceptionTextKey = null;
	private ArrayList<String> exceptionMessages = null;
	private String locator = null;
	
	public String getExceptionCode() {
		return exceptionCode;
	}
	public void setExceptionCode(String exceptionCode) {
		this.exceptionCode = exceptionCode;
	}
	public String getExceptionTextKey() {
		return exceptionTextKey;
	}
	public void setExceptionTextKey(String exceptionTextKey) {
		this.exceptionTextKey = exceptionTextKey;
	}
	public ArrayList<String> getExceptionMessages() {
		return exceptionMessages;
	}
	/**
	 * Stores the given list itself rather than a copy, so later changes the caller makes to that
	 * list show through getExceptionMessages.
	 */
	public void setExceptionMessages(ArrayList<String> exceptionMessages) {
		this.exceptionMessages = exceptionMessages;
	}
	public String getLocator() {
		return locator;
	}
	public void setLocator(String locator) {
		this.locator = locator;
	}
}
