package edu.mit.ll.wsn.fault;

/**
 * Class used to hold the data necessary to construct a Base Fault in Web
 * Services Resource Framework.
 * 
 */




public class WSNBaseFaultDetails {  

    /**
     * URL of the server that originated the fault.
     */
    private String originatorURL;

    /**
     * Description of the Base Fault.
     */
    private String description;

    /**
     * Language of the description.
     */
    private String descLang;

    /**
     * Error code that occured.
     */
    private String errorCode;

    /**
     * Dialect of the error code.
     */
    private String errCodeDialect;

    /**
     * Default constructor.
     */
    public WSNBaseFaultDetails() {
    }

    /**
     * Gets the Originator URL of the fault.
     * 
     * @return originatorURL
     */
    public String getOriginatorURL() {
        return originatorURL;
    }

    /**
     * Sets the URL of the originator URL of the fault.
     * 
     * @param newOriginatorURL
     *            Originator URL of the fault
     */
    public void setOriginatorURL(String newOriginatorURL) {
        // A null or empty URL means addFaultDetails adds no Originator element.
        originatorURL = newOriginatorURL;
    }

    /**
     * Gets the description of the fault.
     * 
     * @return description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description of the fault.
     * 
     * @param newDescription
     *            The description of the fault
     */
    public void setDescription(String newDescription) {
        // A null or empty description means addFaultDetails adds no Description element, and the
        // language is then ignored.
        description = newDescription;
    }

    /**
     * Gets the language of the description.
     * 
     * @return descLang
     */
    public String getDescLang() {
        return descLang;
    }

    /**
     * Sets the language of the description.
     * 
     * @param newDescLang
     *            Language of the description
     */
    public void setDescLang(String newDescLang) {
        // Used only when the description is non-empty, and copied onto the Description element as
        // given.
        descLang = newDescLang;
    }

    /**
     * Gets the error code of the fault.
     * 
     * @return errorCode
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Sets the error code of the fault.
     * 
     * @param newErrorCode
     *            Error code of the fault
     */
    public void setErrorCode(String newErrorCode) {
        // A null or empty code means addFaultDetails adds no ErrorCode element.
        errorCode = newErrorCode;
    }

    /**
     * Gets the dialect of the error code.
     * 
     * @return errCodeDialect
     */
    public String getErrCodeDialect() {
        return errCodeDialect;
    }

    /**
     * Sets the dialect of the error code.
     * 
     * @param newErrCodeDialect
     *            Dialect of the error code
     */
    public void setErrCodeDialect(String newErrCodeDialect) {
        // Used only when the error code is non-empty, and copied onto the ErrorCode element as
        // given.
        errCodeDialect = newErrCodeDialect;
    }

}
