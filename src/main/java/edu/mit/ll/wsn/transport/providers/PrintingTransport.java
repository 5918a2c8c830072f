/*
 * A Transport that writes each put payload, and a notice on detach, to standard error.
 */
package edu.mit.ll.wsn.transport.providers;

import edu.mit.ll.wsn.transport.Transport;

public class PrintingTransport extends Transport {

	@Override
	public void put(String data) {
		System.err.println(data);
	}

	@Override
	public void detach() {
		System.err.println("Detaching from PrintingTransport!!!");
	}
	
}
