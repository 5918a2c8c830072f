package edu.mit.ll.wfsri.soap.processors;

import javax.servlet.http.HttpServletRequest;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HTTPRequestProcessor implements Processor {
    private static final Log LOG = LogFactory.getLog(HTTPRequestProcessor.class.getName());

    public void process(Exchange exchange) throws Exception {
        // The route places the servlet request in the body, so reading the body as one gives access
        // to the HTTP method.
        HttpServletRequest req = exchange.getIn().getBody(HttpServletRequest.class);

        // Out is copied from In so the body and headers reach the next steps along with the new
        // header.
        exchange.setOut(exchange.getIn());
        // The route's choice tests this header to send HEAD requests past the SOAP handling.
        exchange.getOut().setHeader("Method",req.getMethod());
    }
}
