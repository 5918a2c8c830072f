/*
 * Runs the insert of one feature element in a Transaction, as a task that
 * TransactionHandler.insert submits to its shared pool of five threads, one task per feature. The
 * task parses the feature at its own cursor into a table, publishes it through a
 * TransactionDelegater, and hands the resulting message back to the handler. The message is not
 * enqueued here. Results go into the handler's shared response and message map through its
 * synchronized methods, since several tasks can run at once.
 */
package edu.mit.ll.wfsri.wfs.service.impl;

import edu.mit.ll.wfsri.wfs.transaction.FeatureXmlParser;
import edu.mit.ll.wfsri.wfs.transaction.TransactionDelegater;
import edu.mit.ll.wfsri.wfs.transaction.XmlFeatureTable;

import java.sql.Connection;
import java.util.concurrent.Callable;

import javax.sql.DataSource;

import net.opengis.wfs.v2.TransactionResponseType;

import oracle.jdbc.aq.AQMessage;

import javax.xml.namespace.QName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlCursor;

public class TransactionInsertTask implements Callable{
	/**
	 * The gml:id attribute of the feature element becomes the rid recorded in the insert results.
	 */
	private static final QName GML_ID = new QName("http://www.opengis.net/gml/3.2", "id");
	private static final Log logger = LogFactory.getLog(TransactionHandler.class);
	private String producerName=null;
	private XmlCursor cursor=null;
	private DataSource datasource = null;
	private Connection connection = null;
	private TransactionHandler handler=null;
	private TransactionResponseType response;
	private String handle;
	
	public TransactionInsertTask(DataSource datasource,XmlCursor cursor, String producerName, 
			TransactionHandler handler, TransactionResponseType response, String handle){
		this.datasource=datasource;
		this.cursor=cursor;
		this.producerName=producerName;
		this.handler=handler;
		this.response=response;
		this.handle=handle;
	}

	@Override
	public Integer call() throws Exception{
		FeatureXmlParser parser = new FeatureXmlParser(this.datasource);
		XmlFeatureTable table = parser.parse(cursor,producerName);
		TransactionDelegater delegater = new TransactionDelegater(datasource);
		try {				
			// parse has logged why there is no table
			if (table == null) {
				// This message becomes the handler's insertError text through handleInsertError
				// below.
				throw new Exception("insert-failure");
			}
			delegater.setupPublisher(table.getQueueName(),producerName);
			AQMessage aq_msg = delegater.publish(table);
			// The handler groups messages by queue name, and publishMsgs enqueues them only after
			// every task has finished.
			handler.addMessage(table.getQueueName(),aq_msg);
			handler.handleInsertSuccess(this.response,this.handle,cursor.getAttributeText(GML_ID));
			return 1;
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("insert( AbstractTransactionActionType, TransactionResponseType)",e);
            }
			handler.handleInsertError(this.response, this.handle, e.getMessage());
			// Rethrowing fails this task's Future, so f.get in fulfillActions throws
			// ExecutionException. That ends the wait loop and skips publishing.
			throw e;
		} finally {
			// Runs on success and on failure, including when table is null.
			delegater.teardown();
		}
	}
}
