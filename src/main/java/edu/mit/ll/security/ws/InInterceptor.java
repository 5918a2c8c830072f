/*
 * Contract for the inbound SOAP step: the setters configure it before getMessage handles each
 * request exchange.
 */
package edu.mit.ll.security.ws;

import edu.mit.ll.security.ws.impl.PasswordCallbackHandler;

import org.apache.camel.Exchange;

public interface InInterceptor {

	void setSoapActor(String soapActor);
	
	void setPasswordCallbackHandler(PasswordCallbackHandler passwordCallbackHandler);

	void setSecure(String secure);
	
	void setTimeToLive(int timeToLive);
	
	void getMessage(Exchange exchange) throws Exception;

}
