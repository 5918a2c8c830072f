package edu.mit.ll.wfsri.core.routes;

import org.apache.camel.ExchangePattern;
import org.apache.camel.builder.RouteBuilder;

/**
 * The WFS service's route: takes the requests the KVP, POX and SOAP routes send to
 * vm:GetCapabilities and vm:WFSService and calls the service operation named by the request's
 * root element.
 */
public class WFSServiceRoute extends RouteBuilder {

    private String service;

    /**
     * @param service name of the WFSNotificationTransactional bean
     */
    public WFSServiceRoute(String service) {
        this.service = service;
    }

    @Override
    public void configure() {
        // A POX caller gets an OWS exception report. Over SOAP the exception goes back to the SOAP
        // route, which answers with a fault.
        onException(Exception.class).onWhen(exchangeProperty("Protocol").isEqualTo("POX")).handled(true)
                .to("bean:exceptionHandler?method=checkError");

        String bean = "bean:" + service + "?method=";
        from("vm:WFSService", "vm:GetCapabilities").setExchangePattern(ExchangePattern.InOut)
                .to("bean:protocolCheckProcessor")
                .convertBodyTo(String.class)
                .choice()
                    .when(root("GetCapabilities")).to(bean + "getCapabilities")
                    .when(root("DescribeFeatureType")).to(bean + "describeFeatureType")
                    .when(root("GetFeature")).to(bean + "getFeature")
                    // over SOAP the producer is the user InWSS4JInterceptor authenticated
                    .when(root("Transaction")).to(bean + "setProducerName(org.apache.camel.Exchange)").to(bean + "transaction")
                    .when(root("Subscribe")).to(bean + "subscribe")
                    .when(root("Unsubscribe")).to(bean + "unsubscribe")
                    .when(root("Renew")).to(bean + "renew")
                    .when(root("PauseSubscription")).to(bean + "pauseSubscription")
                    .when(root("ResumeSubscription")).to(bean + "resumeSubscription")
                    .when(root("Notify")).to(bean + "notify")
                    .otherwise().throwException(new UnsupportedOperationException("Unsupported operation"))
            .end();
    }

    private org.apache.camel.Predicate root(String operation) {
        return xpath("/*[local-name()='" + operation + "']");
    }
}
