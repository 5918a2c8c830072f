/*
 * Parses WFS and WS-Notification request XML with XMLBeans document factories and checks each
 * document against its schema, throwing an Exception that lists every validation error collected.
 * All nine validate methods take the same steps: return at once if disabled, clear the shared
 * error list, parse, validate with validationOptions, then build the message. The error list is
 * registered once as the options' error listener, so validation appends into this instance field
 * rather than a per-call list.
 */
package edu.mit.ll.wfsri.validation;

import java.util.ArrayList;
import java.util.Iterator;

import net.opengis.wfs.v2.DescribeFeatureTypeDocument;
import net.opengis.wfs.v2.GetCapabilitiesDocument;
import net.opengis.wfs.v2.GetFeatureDocument;
import net.opengis.wfs.v2.TransactionDocument;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.oasisOpen.docs.wsn.b2.PauseSubscriptionDocument;
import org.oasisOpen.docs.wsn.b2.RenewDocument;
import org.oasisOpen.docs.wsn.b2.ResumeSubscriptionDocument;
import org.oasisOpen.docs.wsn.b2.SubscribeDocument;
import org.oasisOpen.docs.wsn.b2.UnsubscribeDocument;

/**
 * This Processor adds a step to validate incoming WFS-T request messages
 */
public class SchemaValidationProcessor {

    private XmlOptions validationOptions;
    /**
     * Filled by XMLBeans during validate because it is the error listener of validationOptions;
     * cleared at the start of each call.
     */
    private ArrayList validationErrors;
    
    // Allows for enabling/disabling this feature.
    // When disabled, all validations become
    // simple no-ops.
    private boolean enabled;
    
    /**
     * The listener is wired even when disabled, though disabled calls return before using it.
     */
    public SchemaValidationProcessor(boolean enabled) {
    	this.enabled = enabled;
        validationErrors = new ArrayList();
		validationOptions = new XmlOptions();
		// Links the list to the options once; every later validate call reuses the same pair.
		validationOptions.setErrorListener(validationErrors);
	}
   
	/**
	 * req must be a whole GetCapabilities XML document; parse and schema failures both surface as
	 * a plain Exception.
	 */
	public void validateGetCapabilities(String req) throws Exception {
		
		if (!enabled) {
			return;
		}
		
        // Without clearing, errors from an earlier request would be appended to this one's
        // message.
        validationErrors.clear();

        GetCapabilitiesDocument myDoc = null;
		boolean isValid = false;

		try{
			myDoc = GetCapabilitiesDocument.Factory.parse(req);
		} catch (XmlException e) {
			e.printStackTrace();
			// The XmlException is printed to standard error; the thrown message carries only the
			// fixed text.
			throw new Exception("Parsing of GetCapabilities document failed!");
		}

		// validate returns false when any error was reported; the error details arrive through the
		// listener, not the return value.
		isValid = myDoc.validate(validationOptions);

        // Each error's string form goes on its own line: with errors e1 and e2 the message is the
        // header, then ">> e1" and ">> e2", each followed by a newline.
        if (!isValid) {
        	String error = "GetCapabilities Validation Failed: \n";
        	Iterator iter = validationErrors.iterator();
        	while(iter.hasNext()) {
        		error = error + ">> " + iter.next() + "\n";
        	}
        	// Thrown only after every collected error is listed, so callers see all problems in
        	// one message.
        	throw new Exception(error);
        }
	}
	
	/**
	 * Same steps as validateGetCapabilities, for a WFS DescribeFeatureType request.
	 */
	public void validateDescribeFeatureType(String req) throws Exception {
		
		if (!enabled) {
			return;
		}
		
        validationErrors.clear();

        DescribeFeatureTypeDocument myDoc = null;
		boolean isValid = false;

		try{
			myDoc = DescribeFeatureTypeDocument.Factory.parse(req);
		} catch (XmlException e) {
			e.printStackTrace();
			throw new Exception("Parsing of DescribeFeatureType document failed!");
		}

		isValid = myDoc.validate(validationOptions);

        if (!isValid) {
        	String error = "DescribeFeatureType Validation Failed: \n";
        	Iterator iter = validationErrors.iterator();
        	while(iter.hasNext()) {
        		error = error + ">> " + iter.next() + "\n";
        	}
        	throw new Exception(error);
        }
	}
	
	/**
	 * Parses and validates a WFS GetFeature request; the error header names GetFeature.
	 */
	public void validateGetFeature(String req) throws Exception {
		
		if (!enabled) {
			return;
		}
		
        validationErrors.clear();

        GetFeatureDocument myDoc = null;
		boolean isValid = false;

		try{
			myDoc = GetFeatureDocument.Factory.parse(req);
		} catch (XmlException e) {
			e.printStackTrace();
			throw new Exception("Parsing of GetFeature document failed!");
		}

		isValid = myDoc.validate(validationOptions);

        if (!isValid) {
        	String error = "GetFeature Validation Failed: \n";
        	Iterator iter = validationErrors.iterator();
        	while(iter.hasNext()) {
        		error = error + ">> " + iter.next() + "\n";
        	}
        	throw new Exception(error);
        }
	}
	
	/**
	 * Transactions get the same parse-then-validate checks; any schema error rejects the whole
	 * request.
	 */
	public void validateTransaction(String req) throws Exception {
		
		if (!enabled) {
			return;
		}
		
        validationErrors.clear();

        TransactionDocument myDoc = null;
		boolean isValid = false;

		try{
			myDoc = TransactionDocument.Factory.parse(req);
		} catch (XmlException e) {
			e.printStackTrace();
			throw new Exception("Parsing of Transaction document failed!");
		}

		isValid = myDoc.validate(validationOptions);

        if (!isValid) {
        	String error = "Transaction Validation Failed: \n";
        	Iterator iter = validationErrors.iterator();
        	while(iter.hasNext()) {
        		error = error + ">> " + iter.next() + "\n";
        	}
        	throw new Exception(error);
        }
	}
	
	/**
	 * Validates a WS-Notification Subscribe request with the same parse, validate and report
	 * steps.
	 */
	public void validateSubscribe(String req) throws Exception {
		
		if (!enabled) {
			return;
		}
		
        validationErrors.clear();

        SubscribeDocument myDoc = null;
		boolean isValid = false;

		try{
			myDoc = SubscribeDocument.Factory.parse(req);
		} catch (XmlException e) {
			e.printStackTrace();
			throw new Exception("Parsing of Subscribe document failed!");
		}

		isValid = myDoc.validate(validationOptions);

        if (!isValid) {
        	String error = "Subscribe Validation Failed: \n";
        	Iterator iter = validationErrors.iterator();
        	while(iter.hasNext()) {
        		error = error + ">> " + iter.next() + "\n";
        	}
        	throw new Exception(error);
        }
	}
	
	/**
	 * Validates an Unsubscribe request the same way.
	 */
	public void validateUnsubscribe(String req) throws Exception {
		
		if (!enabled) {
			return;
		}
		
        validationErrors.clear();

        UnsubscribeDocument myDoc = null;
		boolean isValid = false;

		try{
			myDoc = UnsubscribeDocument.Factory.parse(req);
		} catch (XmlException e) {
			e.printStackTrace();
			throw new Exception("Parsing of Unsubscribe document failed!");
		}

		isValid = myDoc.validate(validationOptions);

        if (!isValid) {
        	String error = "Unsubscribe Validation Failed: \n";
        	Iterator iter = validationErrors.iterator();
        	while(iter.hasNext()) {
        		error = error + ">> " + iter.next() + "\n";
        	}
        	throw new Exception(error);
        }
	}
	
	/**
	 * Validates a Renew request; errors are reported under the Renew header.
	 */
	public void validateRenew(String req) throws Exception {
		
		if (!enabled) {
			return;
		}
		
        validationErrors.clear();

        RenewDocument myDoc = null;
		boolean isValid = false;

		try{
			myDoc = RenewDocument.Factory.parse(req);
		} catch (XmlException e) {
			e.printStackTrace();
			throw new Exception("Parsing of Renew document failed!");
		}

		isValid = myDoc.validate(validationOptions);

        if (!isValid) {
        	String error = "Renew Validation Failed: \n";
        	Iterator iter = validationErrors.iterator();
        	while(iter.hasNext()) {
        		error = error + ">> " + iter.next() + "\n";
        	}
        	throw new Exception(error);
        }
	}
	
	/**
	 * Parses a PauseSubscription document, though its messages use the shorter word Pause.
	 */
	public void validatePause(String req) throws Exception {
		
		if (!enabled) {
			return;
		}
		
        validationErrors.clear();

        PauseSubscriptionDocument myDoc = null;
		boolean isValid = false;

		try{
			myDoc = PauseSubscriptionDocument.Factory.parse(req);
		} catch (XmlException e) {
			e.printStackTrace();
			throw new Exception("Parsing of Pause document failed!");
		}

		isValid = myDoc.validate(validationOptions);

        if (!isValid) {
        	String error = "Pause Validation Failed: \n";
        	Iterator iter = validationErrors.iterator();
        	while(iter.hasNext()) {
        		error = error + ">> " + iter.next() + "\n";
        	}
        	throw new Exception(error);
        }
	}
	
	/**
	 * Parses a ResumeSubscription document; its messages say Resume.
	 */
	public void validateResume(String req) throws Exception {
		
		if (!enabled) {
			return;
		}
		
        validationErrors.clear();

        ResumeSubscriptionDocument myDoc = null;
		boolean isValid = false;

		try{
			myDoc = ResumeSubscriptionDocument.Factory.parse(req);
		} catch (XmlException e) {
			e.printStackTrace();
			throw new Exception("Parsing of Resume document failed!");
		}

		isValid = myDoc.validate(validationOptions);

        if (!isValid) {
        	String error = "Resume Validation Failed: \n";
        	Iterator iter = validationErrors.iterator();
        	while(iter.hasNext()) {
        		error = error + ">> " + iter.next() + "\n";
        	}
        	throw new Exception(error);
        }
	}
}
