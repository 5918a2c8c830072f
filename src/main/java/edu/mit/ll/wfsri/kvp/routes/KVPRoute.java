/*
 * Exposes an HTTP endpoint whose query is turned into a GetCapabilities request and passed to
 * vm:GetCapabilities.
 */
package edu.mit.ll.wfsri.kvp.routes;

import org.apache.camel.ExchangePattern;
import org.apache.camel.builder.RouteBuilder;

public class KVPRoute extends RouteBuilder {

    private String host;
    private String port;
    private String path;

    public KVPRoute(String host, String port, String path) {
        this.host = host;
        this.port = port;
        this.path = path;
    }

    @Override
    public void configure() {
        String url = "jetty:http://" + host + ":" + port + "/" + path;
        // InOut makes the HTTP caller wait for the reply from the vm:GetCapabilities consumer.
        from(url).setExchangePattern(ExchangePattern.InOut)
                .to("bean:kvpTranslationProcessor").to("vm:GetCapabilities").end();
    }
}
