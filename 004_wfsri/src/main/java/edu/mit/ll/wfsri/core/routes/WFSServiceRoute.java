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
                    .when(root("GetCapabilities")).to(start("getCapabilitiesAdvice")).to(bean + "getCapabilities").to(stop("getCapabilitiesAdvice"))
                    .when(root("DescribeFeatureType")).to(start("describeFeatureTypeAdvice")).to(bean + "describeFeatureType").to(stop("describeFeatureTypeAdvice"))
                    .when(root("GetFeature")).to(start("getFeatureAdvice")).to(bean + "getFeature").to(stop("getFeatureAdvice"))
                    .when(root("Transaction")).to(start("transactionAdvice")).to(bean + "setProducerName(org.apache.camel.Exchange)").to(bean + "transaction").to(stop("transactionAdvice"))
                    .when(root("Subscribe")).to(start("subscribeAdvice")).to(bean + "subscribe").to(stop("subscribeAdvice"))
                    .when(root("Unsubscribe")).to(start("unsubscribeAdvice")).to(bean + "unsubscribe").to(stop("unsubscribeAdvice"))
                    .when(root("Renew")).to(start("renewAdvice")).to(bean + "renew").to(stop("renewAdvice"))
                    .when(root("PauseSubscription")).to(start("pauseAdvice")).to(bean + "pauseSubscription").to(stop("pauseAdvice"))
                    .when(root("ResumeSubscription")).to(start("resumeAdvice")).to(bean + "resumeSubscription").to(stop("resumeAdvice"))
                    .when(root("Notify")).to(bean + "notify")
                    .otherwise().throwException(new UnsupportedOperationException("Unsupported operation"))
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
