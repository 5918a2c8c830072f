package edu.mit.ll.wfsri.wsn.notify;

import edu.mit.ll.wfsri.wsn.subscribe.WfsSubscription;
import edu.mit.ll.wsn.transport.Transport;
import edu.mit.ll.wsn.transport.TransportFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sends notification messages for one WfsSubscription. Both the subscription and the
 * TransportFactory must be injected before setupTransport or put is called.
 */
public class WfsNotifyDelegater {

    /**
     * Standard logger available to all.
     */
    private static final Log logger =
        LogFactory.getLog(WfsNotifyDelegater.class);

    private WfsSubscription subscription = null;

    private TransportFactory transportFactory = null;

    private Transport transport = null;

    public WfsNotifyDelegater() {
    }

    /**
     * Obtains a Transport for the subscription from the
     * TransportFactory.
     *
     * @return boolean Whether or not a Transport was created.
     */
    public boolean setupTransport() {

        String transportSpecification = subscription.getProtocol() +
            "://" +
            transportFactory.getBrokerHost() +
            ":" +
            transportFactory.getBrokerPort() +
            "/topic/" +
            subscription.getDestinationName();

        if(logger.isDebugEnabled()) {
            logger.debug("setupTransport() - Transport URI: " +
                         transportSpecification);
        }

        // Now I call the factory to get a new Transport.
        transport = transportFactory.transport(subscription);

        // A null from the factory means no Transport, and the field keeps that null.
        if(transport == null) {

            // No Transport could be created.
            return false;

        }

        return true;

    }// setupTransport

    /**
     * Writes through the Transport set up by setupTransport.
     */
    public void put(String message) {
        transport.put(message);
    }

    /**
     * Dependency injection of the configurable TransportFactory.
     */
    public void setTransportFactory(TransportFactory transportFactory) {
        this.transportFactory = transportFactory;
    }

    /**
     * Dependency injection of WfsSubscription.
     */
    public void setSubscription(WfsSubscription subscription) {
        this.subscription = subscription;
    }

}// class WfsNotifyDelegater
