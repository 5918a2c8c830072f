/*
 * Serves the WFS and WS-Notification operations by building a fresh handler or service object for
 * every request, giving it the shared DataSource and copying in only the settings that operation
 * needs. Construction sets up three process-wide singletons (exception messages, subscription
 * manager, dataset manager), so they exist before any request runs. The capabilities base document
 * is loaded only inside setOpsMetadataXml, so that setter must run before getCapabilities is
 * called. setTransportFactory passes its factory on to the shared subscription manager as well as
 * keeping it here.
 */
package edu.mit.ll.wfsri.core.service.impl;

import edu.mit.ll.wfsri.core.service.WFSNotificationTransactional;
import edu.mit.ll.wfsri.core.subscription.WfsSubscriptionManager;
import edu.mit.ll.wfsri.wfs.service.impl.WebFeatureServiceImpl;
import edu.mit.ll.wfsri.wfs.transaction.dataset.DatasetManager;
import edu.mit.ll.wfsri.wsn.service.impl.WebServiceNotificationImpl;
import edu.mit.ll.wsn.common.SubscriptionPolicy;
import edu.mit.ll.wsn.transport.TransportFactory;

import java.io.InputStream;
import java.util.Locale;
import java.util.Map;

import javax.sql.DataSource;

import net.opengis.wfs.v2.WFSCapabilitiesDocument;

import org.apache.camel.Exchange;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WFSNotificationTransactionalImpl implements
		WFSNotificationTransactional {
    
  private static final Log logger = LogFactory.getLog(WFSNotificationTransactionalImpl.class);

  /**
   * Parsed from a classpath resource by initializeCapabilitiesDocument; it stays null until
   * setOpsMetadataXml has been called.
   */
  private WFSCapabilitiesDocument capabilitiesBase = null;
  private DataSource datasource = null;
  private TransportFactory transportFactory = null;
  private SubscriptionPolicy subscriptionPolicy = null;
  private String wfsUrl = null;
  private String serviceProviderXml = null;
  private String opsMetadataXml = null;
  /**
   * Starts at 0 and is handed to each per-request WebFeatureServiceImpl in getFeature.
   */
  private int maxGetFeatureCount = 0;
  private String producerName = null;
  private String reqHostName = null;
  
  public WFSNotificationTransactionalImpl(DataSource datasource)
  {
    this.datasource = datasource;
    
    initialize(Locale.getDefault());
  }
  
  public WFSNotificationTransactionalImpl(DataSource datasource, Locale locale)
  {
    this.datasource = datasource;
    
    initialize(locale);
  }
 
  /**
   * ExceptionMsgsManager.getInstance(locale) replaces the shared instance on every call, so the
   * locale of the most recently constructed facade decides what the no-argument getInstance()
   * returns.
   */
  private void initialize(Locale locale) {
    ExceptionMsgsManager.getInstance(locale);
    WfsSubscriptionManager.getInstance(datasource);
    DatasetManager.getInstance(datasource);
  }
  
  public void setTransportFactory(TransportFactory transportFactory) {
    this.transportFactory = transportFactory;
    if (logger.isDebugEnabled())
    {
      logger.debug("setTransportFactory(TransportFactory) - Transport Factory: " + transportFactory.toString());
    }
    
    // Pass the newly-set Transport Factory to the Subscription Manager
    // and reinitialize its transport.
    WfsSubscriptionManager mgr = WfsSubscriptionManager.getInstance(datasource);
    // The subscription manager is a singleton, so this factory reaches every user of that manager,
    // not only this facade.
    mgr.setTransportFactory(transportFactory);
    
    // Called after the factory is set so that the transport is rebuilt from the new factory.
    mgr.initializeTransport();
  }
  
  public void setWfsUrl(String wfsUrl)
  {
    this.wfsUrl = wfsUrl;
    if (logger.isDebugEnabled())
    {
      logger.debug("setWfsUrl(String) - WFS URL: " + wfsUrl);
    }
  }
  
  public void setSubscriptionPolicy(SubscriptionPolicy subscriptionPolicy) {
    this.subscriptionPolicy = subscriptionPolicy;
    if (logger.isDebugEnabled())
    {
      logger.debug("setSubscriptionPolicy(SubscriptionPolicy) - Subscription Policy: " + subscriptionPolicy.toString());
    }
  }
  
  public void setMaxGetFeatureCount(int maxGetFeatureCount) {
    this.maxGetFeatureCount = maxGetFeatureCount;
    if (logger.isDebugEnabled())
    {
      logger.debug("setMaxGetFeatureCount(int) - Max Count: " + maxGetFeatureCount);
    }
  }
  
  public void setServiceProviderXml(String serviceProviderXml)
  {
    this.serviceProviderXml = serviceProviderXml;
    if (logger.isDebugEnabled())
    {
      logger.debug("setServiceProviderXml(String) - ServiceProvider XML: " + serviceProviderXml);
    }
  }
  
  public void setOpsMetadataXml(String opsMetadataXml)
  {
    this.opsMetadataXml = opsMetadataXml;
    if (logger.isDebugEnabled())
    {
      logger.debug("setOpsMetadataXml(String) - OperationsMetadata XML: " + opsMetadataXml);
    }
    
    // Each call reads and parses the base document again; if parsing throws, the error is logged
    // and capabilitiesBase keeps its previous value.
    initializeCapabilitiesDocument();
  }
 
  /**
   * Sets the name of the producer.<br>
   * 
   * @param producerName producer name.
   */
  public void setProducerName(String producerName) {
    this.producerName = producerName;
  }
  
  public void setProducerName(Exchange exchange) {
    // Reads the exchange's "Username" property; a missing property gives null, and a value that is
    // not a String throws ClassCastException.
    this.producerName = (String) exchange.getProperty("Username");
  }
  
  public void setReqHostName(Exchange exchange) {
    this.reqHostName = getHttpHostName(exchange);
  }
  
  /**
   *
   * @param exchange the exchange whose headers are searched.
   * @return null if "Host" Http not found.
   */
  protected String getHttpHostName(Exchange exchange) {
   // Returns the first String-valued header whose name equals "Host" in any case, with any port
   // removed, or null when there is none.
   String hostname = null;
   Map<String, Object> headerMap = exchange.getIn().getHeaders();
    for (Map.Entry<String, Object> entry : headerMap.entrySet()) {
      String key   = entry.getKey();
      Object value = entry.getValue();

      if ((value instanceof String) && (key.equalsIgnoreCase("Host"))) {
        String hostAndPort = (String) value;
        // Example: "myhost:8080" has ':' at index 6, giving "myhost"; "myhost" has no ':' (index
        // -1) and is returned whole. A value that starts with ':' (index 0) is also returned
        // whole, because only index > 0 cuts it.
        int index = hostAndPort.indexOf(":");
        if (index > 0) {
          hostname = hostAndPort.substring(0, index);
        } else {
          hostname = hostAndPort;
        }
        break;
      }
    }
    
    return hostname;
  }
  
  private void initializeCapabilitiesDocument() {
    InputStream baseXML = this.getClass().getResourceAsStream("/xml/get-capabilities/LLWFSCapabilities.xml");
    try {
      capabilitiesBase = WFSCapabilitiesDocument.Factory.parse(baseXML);
    } catch (Exception e) {
      logger.error("initializeCapabilitiesDocument()", e);
    }
  }
  
  @Override
  public String getCapabilities(String getCapabilitiesXml) {
    // The handler copies the base document before it edits anything, so this shared field stays
    // unchanged from one request to the next.
    GetCapabilitiesHandler handler = new GetCapabilitiesHandler(datasource);
    handler.setCapabilitiesBase(capabilitiesBase);
    handler.setServiceProviderXml(serviceProviderXml);
    handler.setOpsMetadataXml(opsMetadataXml);
    
    String response = handler.execute(getCapabilitiesXml);
    
    return response;
  }

  @Override
  public String describeFeatureType(String describeFeatureTypeXml) {
    // describeFeatureType needs only the WFS URL; the other settings are not passed here.
    WebFeatureServiceImpl wfs = new WebFeatureServiceImpl(datasource);
    wfs.setWfsUrl(wfsUrl);
    
    return wfs.describeFeatureType(describeFeatureTypeXml);
  }

  @Override
  public String getFeature(String getFeatureXml) {
    WebFeatureServiceImpl wfs = new WebFeatureServiceImpl(datasource);
    wfs.setMaxGetFeatureCount(maxGetFeatureCount);
    
    return wfs.getFeature(getFeatureXml);
  }

  @Override
  public String transaction(String transactionXml) {
    WebFeatureServiceImpl wfs = new WebFeatureServiceImpl(datasource);
    // The producer name is whatever the last setProducerName call stored, so transaction results
    // depend on which caller set it most recently.
    wfs.setProducerName(producerName);
    logger.debug("WSNT: producerName = " + producerName);
        
    String response = wfs.transaction(transactionXml);
    
    return response;
  }

  @Override
  public void notify(String notifyXml) {
  }

  @Override
  public String pauseSubscription(String pauseSubscriptionXml) {
    WebServiceNotificationImpl wsn = new WebServiceNotificationImpl(datasource);
    
    return wsn.pauseSubscription(pauseSubscriptionXml);
  }

  @Override
  public String renew(String renewXml) {
    WebServiceNotificationImpl wsn = new WebServiceNotificationImpl(datasource);
    // Renew needs the subscription policy, while pause and resume are given only the DataSource.
    wsn.setSubscriptionPolicy(subscriptionPolicy);
    
    return wsn.renew(renewXml);
  }

  @Override
  public String resumeSubscription(String resumeSubscriptionXml) {
    WebServiceNotificationImpl wsn = new WebServiceNotificationImpl(datasource);
    
    return wsn.resumeSubscription(resumeSubscriptionXml);
  }

  @Override
  public String subscribe(String subscribeXml) {
    // Subscribe is the only operation given the transport factory, the subscription policy and the
    // WFS URL together.
    WebServiceNotificationImpl wsn = new WebServiceNotificationImpl(datasource);
    wsn.setTransportFactory(transportFactory);
    wsn.setSubscriptionPolicy(subscriptionPolicy);
    wsn.setWfsUrl(wfsUrl);
    
    return wsn.subscribe(subscribeXml);
  }

  @Override
  public String unsubscribe(String unsubscribeXml) {
    WebServiceNotificationImpl wsn = new WebServiceNotificationImpl(datasource);
    wsn.setTransportFactory(transportFactory);
    
    return wsn.unsubscribe(unsubscribeXml);
  }
}
