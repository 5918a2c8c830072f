/*
 * Defines the base for request handlers that take an XML request string and return a response
 * string, with access to a shared DataSource. Subclasses implement execute. The formatException
 * overloads build an ExceptionDetails from an exception code, a locator and either a single
 * message text key or a list of messages. They return the report that WebFeatureServiceUtil builds
 * from it.
 */
package edu.mit.ll.wfsri.common.handler;

import edu.mit.ll.wfsri.common.ExceptionDetails;
import edu.mit.ll.wfsri.common.WebFeatureServiceUtil;

import java.util.ArrayList;

import javax.sql.DataSource;

public abstract class Handler {
    /**
     * Set once by the constructor and left for subclasses to use.
     */
    protected DataSource datasource = null;
    
    public Handler(DataSource ds) {
        datasource = ds;
    }

    public abstract String execute(String xml);

    protected String formatException(String eCode, String eTextKey, 
    		String locator)
    {
        ExceptionDetails eDetails = new ExceptionDetails();
        eDetails.setExceptionCode(eCode);
        eDetails.setExceptionTextKey(eTextKey);
        eDetails.setLocator(locator);
        WebFeatureServiceUtil util = new WebFeatureServiceUtil();
        return util.buildExceptionReport(eDetails);

    }    
    
    /**
     * Same as the text-key overload, but carries a list of already-formed messages instead of one
     * text key.
     */
    protected String formatException(String eCode, ArrayList<String> eMsgs, 
            String locator)
    {
        ExceptionDetails eDetails = new ExceptionDetails();
        eDetails.setExceptionCode(eCode);
        eDetails.setExceptionMessages(eMsgs);
        eDetails.setLocator(locator);
        WebFeatureServiceUtil util = new WebFeatureServiceUtil();
        return util.buildExceptionReport(eDetails);
    }
    
}
