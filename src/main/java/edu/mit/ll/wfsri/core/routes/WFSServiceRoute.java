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
        // An exception goes back to the calling route as it is, so that the SOAP route answers it
        // with a fault; a POX caller gets an OWS exception report.
        errorHandler(noErrorHandler());

        String bean = "bean:" + service + "?method=";
        // Each request is checked against its schema (schemaValidationProcessor, on a setting)
        // before the service method is called; not a Transaction: its only supported action, Insert,
        // holds features of registered types, which are not among the compiled schemas, so the
        // validator refuses every Insert (strict wildcard).
        String validate = "bean:schemaValidationProcessor?method=validate";
        from("vm:WFSService", "vm:GetCapabilities").setExchangePattern(ExchangePattern.InOut)
                .to("bean:protocolCheckProcessor")
                .doTry()
                .convertBodyTo(String.class)
                .choice()
                    .when(root("GetCapabilities")).to(validate + "GetCapabilities").to(start("getCapabilitiesAdvice")).to(bean + "getCapabilities").to(stop("getCapabilitiesAdvice"))
                    .when(root("DescribeFeatureType")).to(validate + "DescribeFeatureType").to(start("describeFeatureTypeAdvice")).to(bean + "describeFeatureType").to(stop("describeFeatureTypeAdvice"))
                    .when(root("GetFeature")).to(validate + "GetFeature").to(start("getFeatureAdvice")).to("direct:GetFeature").to(stop("getFeatureAdvice"))
                    // over SOAP the producer is the user InWSS4JInterceptor authenticated
                    .when(root("Transaction")).to(start("transactionAdvice")).to(bean + "setProducerName(org.apache.camel.Exchange)").to(bean + "transaction").to(stop("transactionAdvice"))
                    .when(root("Subscribe")).to(validate + "Subscribe").to("bean:profileValidationProcessor").to(start("subscribeAdvice")).to(bean + "subscribe").to(stop("subscribeAdvice"))
                    .when(root("Unsubscribe")).to(validate + "Unsubscribe").to(start("unsubscribeAdvice")).to(bean + "unsubscribe").to(stop("unsubscribeAdvice"))
                    .when(root("Renew")).to(validate + "Renew").to(start("renewAdvice")).to(bean + "renew").to(stop("renewAdvice"))
                    .when(root("PauseSubscription")).to(validate + "Pause").to(start("pauseAdvice")).to(bean + "pauseSubscription").to(stop("pauseAdvice"))
                    .when(root("ResumeSubscription")).to(validate + "Resume").to(start("resumeAdvice")).to(bean + "resumeSubscription").to(stop("resumeAdvice"))
                    .when(root("Notify")).to(bean + "notify")
                    .otherwise().throwException(new UnsupportedOperationException("Unsupported operation"))
                .end().endDoTry()
                .doCatch(Exception.class).onWhen(exchangeProperty("Protocol").isEqualTo("POX"))
                    .to("bean:exceptionHandler?method=checkError")
            .end();

        // A GetFeature is checked against the user's profile; one for a feature type this server
        // does not hold goes to the parent WFS (RouteToParent, set only when rerouting is enabled).
        from("direct:GetFeature")
                .to("bean:profileValidationProcessor")
                .to("bean:requestRerouteProcessor")
                .choice()
                    .when(exchangeProperty("RouteToParent").isEqualTo(true)).to("bean:relayGetFeatureProcessor")
                    .otherwise().to(bean + "getFeature")
            .end();
    }

    /** The step that starts the timing of an operation by its metrics advice bean. */
    private String start(String advice) {
        return "bean:" + advice + "?method=setStartTime";
    }

    /** The step that ends the timing of an operation by its metrics advice bean. */
    private String stop(String advice) {
        return "bean:" + advice + "?method=setStopTime";
    }

    private org.apache.camel.Predicate root(String operation) {
        return xpath("/*[local-name()='" + operation + "']");
    }
}
