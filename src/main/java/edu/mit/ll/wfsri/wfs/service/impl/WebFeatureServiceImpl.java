/*
 * Serves the three WFS operations by building a new handler for each request, giving it the
 * datasource and the one setting it needs, and returning the handler's XML string. Settings are
 * kept in fields by the setters and read at each call.
 */
package edu.mit.ll.wfsri.wfs.service.impl;

import edu.mit.ll.wfsri.core.subscription.WfsSubscriptionManager;
import edu.mit.ll.wfsri.wfs.service.WebFeatureService;

import javax.sql.DataSource;

public class WebFeatureServiceImpl implements WebFeatureService {
	private DataSource datasource = null;
    private int maxGetFeatureCount = 0;
    private String producerName = null;
    private String wfsUrl = null;

    public WebFeatureServiceImpl(DataSource datasource) {
        this.datasource = datasource;
    }

    //******************************************************
    // WebFeatureService Interface
    //******************************************************
    @Override
    public String describeFeatureType(String describeFeatureTypeXml) {
    	DescribeFeatureTypeHandler handler = 
    			new DescribeFeatureTypeHandler(this.datasource);
    	handler.setWfsUrl(wfsUrl);
    	String response = handler.execute(describeFeatureTypeXml);

        return response;
    }

    @Override
    public String getFeature(String getFeatureXml) {
        GetFeatureHandler handler = new GetFeatureHandler(this.datasource);
        // A value of 0 leaves the request's own count as it is. With 100, a request count of 500,
        // or no count at all, becomes 100.
        handler.setMaxGetFeatureCount(maxGetFeatureCount);
        String response = handler.execute(getFeatureXml);

        return response;
    }

    @Override
    public String transaction(String transactionXml) {
        // The handler is created per call because it keeps per-transaction state: the feature
        // count, the queued messages and the error text.
        TransactionHandler handler = new TransactionHandler(this.datasource);
                        
        handler.setProducerName(this.producerName);

        // The subscription manager is looked up for this datasource and registered as an observer
        // of each transaction.
        handler.addObserver(WfsSubscriptionManager.getInstance(this.datasource));
        
        String response = handler.execute(transactionXml);

        return response;
    }

    public void setMaxGetFeatureCount(int maxGetFeatureCount) {
        this.maxGetFeatureCount = maxGetFeatureCount;
    }

    public void setProducerName(String producerName) {
        this.producerName = producerName;
    }
    
    public void setWfsUrl(String wfsUrl) {
    	this.wfsUrl = wfsUrl;
    }
}
