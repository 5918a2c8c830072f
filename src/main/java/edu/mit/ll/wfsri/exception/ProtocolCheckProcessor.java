/*
 * Tags each exchange as SOAP when it carries a Username property and as POX otherwise, storing the
 * choice in its Protocol property.
 */
package edu.mit.ll.wfsri.exception;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;

public class ProtocolCheckProcessor implements Processor {
    public void process(Exchange exchange) {
    	
    	String username = (String) exchange.getProperty("Username");
    	
    	if (username != null)
    	{
    		exchange.setProperty("Protocol", "SOAP");
    	}
    	else
    	{
    		exchange.setProperty("Protocol", "POX");
    	}

    }
}
