/*
 * Builds an ActiveMQ transport for a subscription whose protocol starts with JMS, ignoring case,
 * copying the factory's broker, destination-base and proxy settings into it before initializing it
 * against the subscription. A transport already stored on the subscription is returned as is, and
 * a non-JMS protocol or a failed initialize yields null.
 */
package edu.mit.ll.wsn.transport.providers;

import edu.mit.ll.wsn.subscribe.Subscription;
import edu.mit.ll.wsn.transport.Transport;
import edu.mit.ll.wsn.transport.TransportFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JMSTransportFactory extends TransportFactory {
	private static final Log logger = LogFactory.getLog(JMSTransportFactory.class);

	@Override
	public Transport transport(Subscription subscription) {
		// Already created previously (idempotent)
		Transport transport = subscription.getTransport();
		// Repeated calls return the same object instead of creating another transport.
		if (transport != null) {
			return transport;
		}
		/*
		 * Only valid if it is a JMS protocol.
		 */
		if (!subscription.getProtocol().toUpperCase().startsWith("JMS")) {
			// Reached for a protocol such as "stomp", while "jms" or "JmsTopic" pass because the
			// prefix check runs on the upper-cased value.
			logger.error("transport(Subscription) - Subscription protocol is not JMS");
			return null;
		}
		// create and initialize the ActiveMQ transport
		ActiveMQTransport amqTransport = new ActiveMQTransport();
		amqTransport.setBrokerHost(brokerHost);
		amqTransport.setBrokerPort(brokerPort);
		amqTransport.setTopic(topic);
		amqTransport.setDestinationNameBase(destinationNameBase);
		amqTransport.setProxyHost(proxyHost);
		amqTransport.setProxyPort(proxyPort);
		// A false result makes the caller get null, just as for a non-JMS protocol.
		boolean success = amqTransport.initialize(subscription);
		if (success) {
			// build the endpoint Reference address
			String url = subscription.getProtocol() + "://" + brokerHost + ":"
					+ brokerPort + "/topic/"
					+ subscription.getDestinationName();
			if (logger.isDebugEnabled()) {
				logger
						.debug("transport(Subscription) - Endpoint Reference Address: "
								+ url);
			}
			return amqTransport;
		} else {
			return null;
		}
	}
}
