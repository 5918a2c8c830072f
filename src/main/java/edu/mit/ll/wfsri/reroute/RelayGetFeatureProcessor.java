/*
 * Forwards a request body as a SOAP message to a parent endpoint and puts the reply XML text on
 * the exchange's out message. The constructor builds a WebServiceTemplate whose HTTP sender uses a
 * commons HttpClient. Setters then supply the message factory, interceptors, default URI and
 * JVM-wide SSL key and trust store properties. process copies the exchange's Username and Password
 * into each WSS4J interceptor, then calls sendAndReceive, which streams the request's UTF-8 bytes
 * through the template into an in-memory buffer.
 */
package edu.mit.ll.wfsri.reroute;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.ws.WebServiceMessageFactory;
import org.springframework.ws.client.core.WebServiceTemplate;
import org.springframework.ws.client.support.interceptor.ClientInterceptor;
import org.springframework.ws.soap.security.wss4j.Wss4jSecurityInterceptor;
import org.springframework.ws.transport.http.CommonsHttpMessageSender;

/**
 * Sends a GetFeature request and a wsse username/password token to a 
 * parent WFS-RI to view content that is not present on the current node, but 
 * is present on a parent node.
 */
public class RelayGetFeatureProcessor implements Processor {
   
	private static final Log logger = LogFactory.getLog(RelayGetFeatureProcessor.class);
    private WebServiceTemplate _webServiceTemplate;

    public RelayGetFeatureProcessor() {

        _webServiceTemplate = new WebServiceTemplate();
        HttpClient httpClient = new HttpClient();
        // Socket read timeout in milliseconds, so a parent that sends nothing for two minutes
        // makes the call fail.
        httpClient.getParams().setSoTimeout(120000);
        CommonsHttpMessageSender messageSender = new CommonsHttpMessageSender(httpClient);
        _webServiceTemplate.setMessageSender(messageSender);
    }

    public synchronized void process(Exchange e) throws Exception {

		String username = (String) e.getProperty("Username");
		String password = (String) e.getProperty("Password");
		
		// SET WSSE credentials
		 for (ClientInterceptor interceptor : _webServiceTemplate.getInterceptors()) {
			 // Credentials are written into the shared interceptor; process is synchronized, so they
			 // stay this exchange's until its request is sent. Interceptors of other types are left
			 // unchanged.
			 if (interceptor instanceof Wss4jSecurityInterceptor) {
				 ((Wss4jSecurityInterceptor)interceptor).setSecurementUsername(username);
				 ((Wss4jSecurityInterceptor)interceptor).setSecurementPassword(password);
			 }
		 }
		 
		 
        // Camel converts the in body to a String, which must hold a complete XML request.
        String req = e.getIn().getBody(String.class);

        logger.info("Forwarding request to parent WFSRI");
        StreamResult result = null;
		try {
        	result = sendAndReceive(req);
        } catch (IOException e1) {
        	logger.error("Failed to perform request with parent WFSRI", e1);
        	// Only checked IOExceptions are logged here; runtime exceptions from the template
        	// reach Camel unlogged.
        	throw e1;
        }

        // The buffered reply bytes are decoded with the platform default charset.
        e.getOut().setBody(result.getOutputStream().toString(), String.class);
    }

    public void setMessageFactory(WebServiceMessageFactory wmf) {
        // Builds a new template around the factory; setInterceptors and setDefaultUri configure
        // whichever template is current, so they must be called after this.
        _webServiceTemplate = new WebServiceTemplate(wmf);
    }

    public void setInterceptors(ClientInterceptor[] interceptors) {
        _webServiceTemplate.setInterceptors(interceptors);
    }

    public void setDefaultUri(String defaultUri) {
        _webServiceTemplate.setDefaultUri(defaultUri);
    }

    public StreamResult sendAndReceive(String xml) throws IOException {

        InputStream xmlStream = new ByteArrayInputStream(xml.getBytes("utf-8"));

        if (xmlStream == null) {
            logger.error("Error creating input stream from XML " + xml);
            return null;
        }

        StreamSource source = new StreamSource(xmlStream);
        StreamResult result = new StreamResult(new ByteArrayOutputStream());

        // Sends to the default URI, running the interceptors, including WSS4J securement, on the
        // outgoing message.
        _webServiceTemplate.sendSourceAndReceiveToResult(source, result);
        return result;
    }

    public void setKeystoreLocation(String keystoreLocation) {
        // Sets a JVM-wide property, so it applies to every default SSL connection in the process,
        // not just this relay.
        System.setProperty("javax.net.ssl.keyStore", keystoreLocation);
    }

    public void setKeystorePassword(String keystorePassword) {
        System.setProperty("javax.net.ssl.keyStorePassword", keystorePassword);
    }

    public void setTruststoreLocation(String truststoreLocation) {
        System.setProperty("javax.net.ssl.trustStore", truststoreLocation);
    }

    public void setTruststorePassword(String trustStorePassword) {
        System.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword);
    }
}
