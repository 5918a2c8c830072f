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
        // Each request is checked against its schema (schemaValidationProcessor, on a setting)
        // before the service method is called; not a Transaction: its only supported action, Insert,
        // holds features of registered types, which are not among the compiled schemas, so the
        // validator refuses every Insert (strict wildcard).
        String validate = "bean:schemaValidationProcessor?method=validate";
        from("vm:WFSService", "vm:GetCapabilities").setExchangePattern(ExchangePattern.InOut)
                .to("bean:protocolCheckProcessor")
                .convertBodyTo(String.class)
                .choice()
                    .when(root("GetCapabilities")).to(validate + "GetCapabilities").to(bean + "getCapabilities")
                    .when(root("DescribeFeatureType")).to(validate + "DescribeFeatureType").to(bean + "describeFeatureType")
                    .when(root("GetFeature")).to(validate + "GetFeature").to("direct:GetFeature")
                    .when(root("Transaction")).to(bean + "transaction")
                    .when(root("Subscribe")).to(validate + "Subscribe").to("bean:profileValidationProcessor").to(bean + "subscribe")
                    .when(root("Unsubscribe")).to(validate + "Unsubscribe").to(bean + "unsubscribe")
                    .when(root("Renew")).to(validate + "Renew").to(bean + "renew")
                    .when(root("PauseSubscription")).to(validate + "Pause").to(bean + "pauseSubscription")
                    .when(root("ResumeSubscription")).to(validate + "Resume").to(bean + "resumeSubscription")
                    .when(root("Notify")).to(bean + "notify")
                    .otherwise().throwException(new UnsupportedOperationException("Unsupported operation"))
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

    private org.apache.camel.Predicate root(String operation) {
        return xpath("/*[local-name()='" + operation + "']");
    }
}
