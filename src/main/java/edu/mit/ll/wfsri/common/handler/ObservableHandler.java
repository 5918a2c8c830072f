/*
 * Works like Handler, but also publishes each result to registered Observers. Subclasses implement
 * doWork. Callers use execute, which runs doWork, hands its result string to every observer and
 * then returns that same string. formatException builds an exception report from a code, a text
 * key and a locator.
 */
package edu.mit.ll.wfsri.common.handler;

import edu.mit.ll.wfsri.common.ExceptionDetails;
import edu.mit.ll.wfsri.common.WebFeatureServiceUtil;

import java.util.Observable;

import javax.sql.DataSource;

public abstract class ObservableHandler extends Observable {
    protected DataSource datasource = null;
    
    public ObservableHandler(DataSource ds) {
        datasource = ds;
    }
	
    public String execute(String xml) {
    	String arg = doWork(xml);
    	// Observable.notifyObservers sends nothing unless the changed flag is set, so setChanged
    	// must come first. notifyObservers clears the flag again.
    	setChanged();
    	notifyObservers(arg);
    	return arg;
    }
    
	public abstract String doWork(String xml);	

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
	
}
