package edu.mit.ll.wfsri.common.exception;

/**
 * This exception is thrown when a WFS operation fails for a reason that is
 * reported to the client in an OWS exception report. The message is the key
 * of the exception text in the exceptionMsgs bundle; the error code is the
 * OWS exceptionCode and the handle is the locator.
 * 
 */
public class WFSException extends Exception {

	private static final long serialVersionUID = 1L;

	/** OWS exception code, such as OperationProcessingFailed */
	private String errorCode = null;
	/** OWS locator: what part of the request the exception refers to */
	private String handle = null;

	/**
	 * @param key key of the exception text in the exceptionMsgs bundle,
	 *            returned by getMessage()
	 * @param errorCode OWS exception code
	 * @param handle OWS locator
	 */
	public WFSException(String key, String errorCode, String handle) {
		super(key);
		this.errorCode = errorCode;
		this.handle = handle;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getHandle() {
		return handle;
	}
}
