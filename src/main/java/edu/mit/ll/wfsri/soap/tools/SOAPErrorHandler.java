package edu.mit.ll.wfsri.soap.tools;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import org.apache.camel.Exchange;
import org.apache.ws.security.WSSecurityException;
import org.springframework.security.BadCredentialsException;

public class SOAPErrorHandler {

    //exchange property names used by the error handler
    private static String soap_version = "SOAP Version";
    private static String soap_error = "SOAP Error";
    private static String soap_actor = "SOAP Actor";

    private QName server = SOAPConstants.SOAP_RECEIVER_FAULT;
    private QName client = SOAPConstants.SOAP_SENDER_FAULT;

    /**
     * soapVersion is a protocol name such as "SOAP 1.2 Protocol". It selects the message factory
     * and the envelope version the fault is built in.
     */
    private static SOAPFault createSOAPFault(QName faultCode, String faultString, String soapVersion, String soapActor) throws SOAPException {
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
     * Only these exact classes count, not their subclasses. ParseException is matched by name
     * anywhere in the exception's text.
     */
    private boolean isClientFault(Object camelExceptionCaught) {
        return camelExceptionCaught.getClass().equals(WSSecurityException.class)
                || camelExceptionCaught.getClass().equals(SOAPException.class)
                || camelExceptionCaught.getClass().equals(BadCredentialsException.class)
                || camelExceptionCaught.toString().contains("ParseException");
    }

    /**
     * take an exception and a soap error string and determine the fault code to send
     * it can be client, server or version mismatch
     * @param camelExceptionCaught an object carrying the server error
     * @param soapError the current soapError string
     * @return a QName for the SOAPFault
     */
    private QName determineFaultCode(Object camelExceptionCaught, String soapError) {
        //the SOAPFault
        QName version = SOAPConstants.SOAP_VERSIONMISMATCH_FAULT;

        // With no caught exception, the fault is reported as a client fault.
        if ((camelExceptionCaught != null)
            && !isClientFault(camelExceptionCaught)) {
            if (soapError.equals(SOAPConstants.SOAP_VERSIONMISMATCH_FAULT.toString())) {
                return version;
            }
            return server;
        }
        return client;
    }

    /**
     * reviews the message and sends a SOAPFault message
     * @param exchange camel's exchange object
     * @throws Exception if the SOAP fault cannot be created
     */
    public void checkError(Exchange exchange) throws Exception {
        String error = "default error";
        String soapError = "";
        String soapActor = "";
        String soapVersion = SOAPConstants.SOAP_1_2_PROTOCOL;
        String soapNamespace = SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE;
        // These fields change for SOAP 1.1 further down. They are reset on every call so one 1.1
        // request does not leave 1.1 codes behind for the next.
        server = SOAPConstants.SOAP_RECEIVER_FAULT;
        client = SOAPConstants.SOAP_SENDER_FAULT;
        SOAPFault message = null;

        // Empty when the property is not set (the request failed before InWSS4JInterceptor read
        // it), because SAAJ rejects a null fault actor.
        soapActor = exchange.getProperty(soap_actor, "", String.class);

        Map<String, Object> properties = exchange.getProperties();

        Object camelExceptionCaught = properties.get("CamelExceptionCaught");

        if (camelExceptionCaught != null) {
            error = camelExceptionCaught.toString();
        }

        // Only the exact string "SOAP 1.1 Protocol" selects 1.1. Any other value, or none, keeps
        // SOAP 1.2.
        if (exchange.getProperty(soap_version) != null
                &&  exchange.getProperty(soap_version).equals(SOAPConstants.SOAP_1_1_PROTOCOL)) {
            soapVersion = SOAPConstants.SOAP_1_1_PROTOCOL;
            soapNamespace = SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE;
            server = new QName(soapNamespace,"Server");
            client = new QName(soapNamespace,"Client");
        }
        // InWSS4JInterceptor stores the fault code as a QName; its text is compared below.
        soapError = exchange.getProperty(soap_error, String.class);
        if (soapError == null) {
            soapError = "";
        }

        //strip the exception class prefix from the message
        error = error.replaceFirst(".*: ", "");

        // The greedy pattern above keeps only the text after the last ": ". For example,
        // "java.lang.Exception: bad: input" becomes "input".
        message = createSOAPFault(determineFaultCode(camelExceptionCaught, soapError),
                error,
                soapVersion,
                soapActor);

        exchange.getOut().setBody(message);
    }
}
