package edu.mit.ll.wsn.common;

import javax.sql.DataSource;

/**
 * Runs one operation against the data source for the subscription named by UUID.
 * SubscriptionHandler sets the UUID before it calls doOperation, and a false result makes the
 * handler send a fault.
 */
public abstract class Delegater {

	protected DataSource datasource = null;	// data source for subscription database
	protected String UUID = null;	// universally unique ID for subscription instance

	public Delegater(DataSource datasource) {
		this.datasource = datasource;
	}

	public abstract boolean doOperation();


	public void setUUID(String UUID) {
		this.UUID = UUID;
	}

}
