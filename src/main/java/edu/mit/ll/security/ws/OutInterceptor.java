/*
 * Contract for wrapping an outgoing reply in a SOAP envelope, either as a regular response or as a
 * fault.
 */
package edu.mit.ll.security.ws;

import org.apache.camel.Exchange;

public interface OutInterceptor {

	void setSecure(String secure);
	
	void setTimeToLive(int ttl);
	
	void messageSOAPRegular(Exchange exchange) throws Exception;
	
	void messageSOAPFault(Exchange exchange) throws Exception;

}
