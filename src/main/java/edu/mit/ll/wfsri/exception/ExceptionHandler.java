package edu.mit.ll.wfsri.exception;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import net.opengis.ows.x11.ExceptionReportDocument;
import net.opengis.ows.x11.ExceptionType;

import org.apache.camel.Exchange;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ws.security.WSSecurityException;
import org.springframework.security.BadCredentialsException;

/**
 * Turns a caught exception into an error response body: a SOAP fault via checkSoapError, or a WFS
 * exception report via checkError.
 */
public class ExceptionHandler {

	private static final Log logger = LogFactory.getLog(ExceptionHandler.class);
	private static String soap_version = "SOAP Version";
	private static String soap_error = "SOAP Error";
	private static String soap_actor = "SOAP Actor"; 
	
	private QName server = SOAPConstants.SOAP_RECEIVER_FAULT;
	private QName client = SOAPConstants.SOAP_SENDER_FAULT;
	
	/**
	 * soapVersion must be a SAAJ protocol name, or MessageFactory.newInstance throws
	 * SOAPException. Only the fault element is returned, not its enclosing message.
	 */
	private static SOAPFault createSOAPFault(QName faultCode, String faultString, String soapVersion, String soapActor) throws SOAPException {
	
		//
		// Create and write the SOAP Fault response
		//
		MessageFactory mf = MessageFactory.newInstance(soapVersion);
		SOAPMessage response = mf.createMessage();
		SOAPBody respBody = response.getSOAPBody();
		SOAPFault fault = respBody.addFault();
		fault.setFaultCode(faultCode);
		fault.setFaultString(faultString);
		fault.setFaultActor(soapActor);
		return fault;
	}
	
	/**
	 * Check for a client or server fault based on the
	 * caught exception.
	 */
	private boolean isClientFault(Object camelExceptionCaught) {
		// Check for a client fault
		return (camelExceptionCaught.getClass().equals(WSSecurityException.class)
				||  camelExceptionCaught.getClass().equals(SOAPException.class)
				||  camelExceptionCaught.getClass().equals(BadCredentialsException.class)
				||  camelExceptionCaught.toString().contains("ParseException"));
	}
	
	/**
	 * Determine the SOAP fault to return based on a client 
	 * or server error
	 */
	private QName determineFaultCode(Object camelExceptionCaught, String soapError) {

		// A null exception counts as a client fault, as does any exception that isClientFault
		// accepts. isClientFault matches exact classes only, so subclasses of those exceptions
		// become server faults.
		QName version = SOAPConstants.SOAP_VERSIONMISMATCH_FAULT;
		// If there is an error & it's not a client fault
		// then it's a server fault
        if (camelExceptionCaught != null && !isClientFault(camelExceptionCaught) ) {
        	if(soapError.equals(SOAPConstants.SOAP_VERSIONMISMATCH_FAULT.toString()))
        	{
        		return version;
        	}
        	else{
            	return server;
        	}	
        }else{
        	return client;
        }
	}
	
    public void checkSoapError(final Exchange exchange) throws Exception {
	    String error = "default error";
	    // A SAAJ protocol name, because it is passed straight to MessageFactory.newInstance.
	    String soapVersion = SOAPConstants.SOAP_1_2_PROTOCOL;
	    String soapNamespace = SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE;
	    // Reset on every call, because the SOAP 1.1 branch overwrites these fields. Without the
	    // reset, one 1.1 request would leave 1.1 codes in place for later 1.2 requests.
	    server = SOAPConstants.SOAP_RECEIVER_FAULT;
	    client = SOAPConstants.SOAP_SENDER_FAULT;
	    // Empty when the property is not set, because SAAJ rejects a null fault actor.
	    String soapActor = exchange.getProperty(soap_actor, "", String.class);
	    Map<String, Object> properties = exchange.getProperties();
        Object camelExceptionCaught = properties.get("CamelExceptionCaught"); 
        if(camelExceptionCaught != null){
            // toString gives the class name, then ": " and the message, so it needs the trim
            // below.
            error = camelExceptionCaught.toString();
        }

        // Sets the correct namespace for the SOAP fault (1.1 or 1.2)
        if(exchange.getProperty(soap_version) != null && exchange.getProperty(soap_version).equals(SOAPConstants.SOAP_1_1_PROTOCOL)){
        	soapVersion = SOAPConstants.SOAP_1_1_PROTOCOL;
        	soapNamespace = SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE;
        	// SOAP 1.1 names its fault codes Server and Client, in the 1.1 envelope namespace,
        	// where 1.2 uses Receiver and Sender.
        	server = new QName(soapNamespace, "Server");
        	client = new QName(soapNamespace, "Client");
        }

        
        // InWSS4JInterceptor stores the fault code as a QName; its text is compared.
        String soapError = exchange.getProperty(soap_error, String.class);
        
        if (soapError == null)
        {
        	// Empty rather than null, so determineFaultCode can call equals on it.
        	soapError = "";
        }
        // Trim the fat from the message
        error = error.replaceFirst(".*: ", "");
        // The replaceFirst pattern is greedy, so error keeps only the text after the last ": ".
        // For example, "a.B: x: y" becomes "y". "default error" has no ": " and passes through
        // unchanged.
        SOAPFault message = createSOAPFault(determineFaultCode(camelExceptionCaught, soapError), error, soapVersion, soapActor);
        
        // Send the SOAP fault back
        exchange.getOut().setBody(message);
    }
    
    /**
     * Check for error associated with call made to the WFS
     * and send them back in a standard WFS format.
     */
    public void checkError(final Exchange exchange) throws Exception {
	    String error = "default error";
	    logger.error("WE MADE IT!!!"); 
	    Map<String, Object> properties = exchange.getProperties();
        Object camelExceptionCaught = properties.get("CamelExceptionCaught"); 
        if(camelExceptionCaught != null)
        {
            error = camelExceptionCaught.toString();
	    } 	
			
        // Trim the fat from the message
        error = error.replaceFirst(".*: ", "");
        
        // Build the new response for the WFS call that failed
		ExceptionReportDocument erd = ExceptionReportDocument.Factory.newInstance();
		ExceptionReportDocument.ExceptionReport er = erd.addNewExceptionReport();
		ExceptionType ex = er.addNewException();
		// The code and locator are fixed, whatever the exception type.
		ex.setExceptionCode("OperationProcessingFailed");
		ex.setLocator("WFS");
		ex.addExceptionText(error);
		
        // Respond with the formatted exception
        exchange.getOut().setBody(erd.xmlText());
    }

}
