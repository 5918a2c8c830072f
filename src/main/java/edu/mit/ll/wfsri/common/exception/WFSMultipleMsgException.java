package edu.mit.ll.wfsri.common.exception;

import java.util.ArrayList;

/**
 * This exception is thrown when a check yields several messages at once, such
 * as the errors found validating a document. The message holds all of them,
 * one per line.
 * 
 */
public class WFSMultipleMsgException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param msgs the messages, in the order they were found
	 */
	public WFSMultipleMsgException(ArrayList<String> msgs) {
		super(join(msgs));
	}

	private static String join(ArrayList<String> msgs) {
		if (msgs == null) {
			return null;
		}
		StringBuilder s = new StringBuilder();
		for (String msg : msgs) {
			if (s.length() > 0) {
				s.append("\n");
			}
			s.append(msg);
		}
		return s.toString();
	}
}
