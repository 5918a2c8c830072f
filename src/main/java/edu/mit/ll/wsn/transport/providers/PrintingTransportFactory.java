/*
 * Returns a new PrintingTransport on each call, after overwriting the subscription's protocol and
 * destination name with fixed printing values.
 */
package edu.mit.ll.wsn.transport.providers;

import edu.mit.ll.wsn.subscribe.Subscription;
import edu.mit.ll.wsn.transport.Transport;
import edu.mit.ll.wsn.transport.TransportFactory;

public class PrintingTransportFactory extends TransportFactory {

	@Override
	public Transport transport(Subscription subscription) {
		subscription.setProtocol("print-pro");
		subscription.setDestinationName("print-dest");
		return new PrintingTransport();
	}
}
