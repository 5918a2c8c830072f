package edu.mit.ll.wfsri.pox.routes;

import org.apache.camel.ExchangePattern;
import org.apache.camel.builder.RouteBuilder;

public class PoxRoute extends RouteBuilder {

    private String host, port, path;

    public PoxRoute(String host, String port, String path) {
        this.host = host;
        this.port = port;
        this.path = path;
    }

    @Override
    public void configure() {
        // A request that is not XML gets an OWS exception report, as the errors of the WFS service do.
        onException(Exception.class).handled(true).to("bean:exceptionHandler?method=checkError");

        String url = "jetty:http://" + host + ":" + port + "/" + path;

        // The xpath uses local-name(), so Insert under a root Transaction matches with any
        // namespace prefix.
        from(url)
            // request-reply, so a response is returned to the HTTP caller
            .setExchangePattern(ExchangePattern.InOut)
            
            // ensure the body is a string
            .convertBodyTo(String.class)
            
            .choice()
                // transaction inserts are not handled by the WFS service
                .when().xpath("/*[local-name()='Transaction']/*[local-name()='Insert']")
                    // dump these requests to files instead
                    .to("file:src/main/data/unrecognizedRequests?noop=true")
                .otherwise()
                    // forward all other messages to the wfs service's route.
                    .to("vm:WFSService")
            .end(); 
    }
}
