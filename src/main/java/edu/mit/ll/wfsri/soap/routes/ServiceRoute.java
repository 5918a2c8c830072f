/*
 * Serves a Jetty HTTP endpoint and sends each non-HEAD request body through the inbound security
 * interceptor, the vm:WFSService route and the outbound interceptor, replying on the same
 * exchange.
 */
package edu.mit.ll.wfsri.soap.routes;

import org.apache.camel.ExchangePattern;
import org.apache.camel.builder.RouteBuilder;

public class ServiceRoute extends RouteBuilder {
    private String protocol;
    private String host;
    private String port;
    private String path;

    public ServiceRoute(String protocol, String host, String port, String path) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.path = path;
    }

    public void configure(){
        // Exceptions are marked handled, so the caller gets a SOAP fault from checkError then
        // messageSOAPFault.
        onException(Exception.class).handled(true)
                .to("bean:soapErrorHandler?method=checkError")
                .to("bean:OutWSS4JInterceptor?method=messageSOAPFault");

        String url = "jetty:"+protocol+"://"+
                host+":"+ port + "/"+ path;
        // The processor bean runs first because the choice reads the Method header it sets.
        from(url).setExchangePattern(ExchangePattern.InOut)
                .to("bean:refHTTPRequestProcessor?method=process")
                .choice()
                .when(header("Method").isEqualTo("HEAD"))
                .otherwise()
                .to("log:SOAPRouter_incoming?level=DEBUG")
                .convertBodyTo(java.lang.String.class)
                .to("bean:InWSS4JInterceptor?method=getMessage")
                .to("log:SOAPRouter_removeEnvelope?level=DEBUG")
                .to("vm:WFSService")
                .to("bean:OutWSS4JInterceptor?method=messageSOAPRegular")
        .end();
    }
}
