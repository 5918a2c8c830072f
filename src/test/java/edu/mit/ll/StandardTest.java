/*
 * Tests the inbound WS-Security check of InInterceptorImpl. Each test builds a SOAP envelope as a
 * string, wraps it in a Camel Exchange and passes it to the interceptor's getMessage. The
 * constructor sets up one interceptor per test instance, including a password callback handler
 * loaded from a Spring XML file. The three setup methods build envelopes with a full security
 * header, with a timestamp only, or with an empty header. Each test runs its case twice, once with
 * the SOAP 1.2 envelope namespace and once with SOAP 1.1, and asserts either that nothing is
 * thrown or the exact exception class or message expected.
 */
package edu.mit.ll;

import edu.mit.ll.security.ws.impl.InInterceptorImpl;
import edu.mit.ll.security.ws.impl.PasswordCallbackHandler;
import edu.mit.ll.tools.ObjectToString;

import java.util.Calendar;
import java.util.TimeZone;

import junit.framework.Assert;
import junit.framework.TestCase;

import org.apache.camel.CamelContext;
import org.apache.camel.Exchange;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.camel.impl.DefaultExchange;
import org.apache.ws.security.WSSecurityException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;

public class StandardTest extends TestCase {

    /**
     * Holds the last envelope built by any setup method, and each call overwrites it. Exchanges
     * already returned are not affected, because each one took its own immutable String as its
     * body.
     */
    private String request = "";

    /**
     * Well-formed GetCapabilities request placed in the SOAP body. Tests that use it expect the
     * body to be accepted, so any rejection must come from the header.
     */
    private String goodXML = "<ns:GetCapabilities xmlns:ns=\"http://www.opengis.net/wcs/1.1.1\">" +
                "<ns1:AcceptVersions xmlns:ns1=\"http://www.opengis.net/ows/1.1\">" +
                    "<ns1:Version>1.1.1</ns1:Version>" +
                    "</ns1:AcceptVersions>" +
                "<ns1:Sections xmlns:ns1=\"http://www.opengis.net/ows/1.1\">" +
                "<ns1:Section>Contents</ns1:Section>" +
                "</ns1:Sections>" +
                "<ns1:AcceptFormats xmlns:ns1=\"http://www.opengis.net/ows/1.1\">" +
                "<ns1:OutputFormat>application/x-netcdf</ns1:OutputFormat>" +
                "</ns1:AcceptFormats>" +
                "</ns:GetCapabilities>";

    // Missing '<' before ns1:Version makes this document malformed
    private String badXML = "<ns:GetCapabilities xmlns:ns=\"http://www.opengis.net/wcs/1.1.1\">" +
                "<ns1:AcceptVersions xmlns:ns1=\"http://www.opengis.net/ows/1.1\">" +
                    "ns1:Version>1.1.1</ns1:Version>" +
                    "</ns1:AcceptVersions>" +
                "<ns1:Sections xmlns:ns1=\"http://www.opengis.net/ows/1.1\">" +
                "<ns1:Section>Contents</ns1:Section>" +
                "</ns1:Sections>" +
                "<ns1:AcceptFormats xmlns:ns1=\"http://www.opengis.net/ows/1.1\">" +
                "<ns1:OutputFormat>application/x-netcdf</ns1:OutputFormat>" +
                "</ns1:AcceptFormats>" +
                "</ns:GetCapabilities>";

    /**
     * Envelope namespace URIs passed to the setup methods. The namespace alone selects SOAP 1.1 or
     * 1.2; the rest of each envelope is the same.
     */
    private String soap_1_1 = "http://schemas.xmlsoap.org/soap/envelope/";
    private String soap_1_2 = "http://www.w3.org/2003/05/soap-envelope";

    /**
     * Username and password that testGoodCredentials expects the password callback handler to
     * accept. The bad-credential tests are built by changing one or both of them.
     */
    private String goodUsername = "BigAirlineCert1";
    private String goodPassword = "<PASSWORD>";

    /**
     * JUnit 3 creates a new TestCase instance for each test method, so the constructor runs again
     * each time. A setting changed by one test, such as the actor in testBadSOAPActor, therefore
     * does not carry into another test.
     */
    private InInterceptorImpl interceptor = new InInterceptorImpl();
    
    /**
     * The same ten-minute span in two units. timeToLive is in milliseconds and is added to
     * Calendar millis to build a default Expires value, while timeToLiveInSeconds goes to the
     * interceptor. 600000 ms / 1000 = 600 s, so a default message expires exactly at the
     * interceptor's limit.
     */
    private static final int timeToLive = 600000; // 10 minutes
    private static final int timeToLiveInSeconds = 600; // 10 minutes

    /**
     * Timestamps are built in GMT so the Created and Expires text does not depend on the machine's
     * local time zone.
     */
    private TimeZone gmt = TimeZone.getTimeZone("GMT");

    /**
     * The empty actor set here is what the default envelopes are processed against.
     * testBadSOAPActor shows this by changing it and expecting the header to fail.
     */
    public StandardTest() {
        interceptor.setSecure("true");
        interceptor.setSoapActor("");
        interceptor.setTimeToLive(timeToLiveInSeconds);

        // FileSystemResource resolves this relative path against the working directory. The tests
        // must run from the project root, or the bean factory cannot find the file.
        BeanFactory factory = new XmlBeanFactory(new FileSystemResource("src/test/simpleSpringSecurityConfig.xml"));
        PasswordCallbackHandler pch = (PasswordCallbackHandler) factory.getBean("passwordCallbackHandler");
        interceptor.setPasswordCallbackHandler(pch);
    }

    /**
     * Builds an envelope with Timestamp and UsernameToken headers. Explicit timestamps are
     * inserted verbatim, so callers can pass stale or malformed times. Username, password and xml
     * are concatenated without escaping, so an empty password gives an empty Password element.
     */
    public Exchange setup(String username, String password, String createTimestamp, String expiresTimestamp, String xml, String soapNamespace){
        
        Calendar now = Calendar.getInstance();
        now.setTimeZone(gmt);

        if(createTimestamp == null){
            createTimestamp = ObjectToString.toString(now);
        }

        // Must run after Created is formatted, because it moves the same Calendar forward. If
        // Created was supplied but Expires was not, Expires is still the current time plus ten
        // minutes, not Created plus ten minutes. Example: now 12:00:00 GMT gives Created 12:00:00
        // and Expires 12:10:00.
        if(expiresTimestamp == null){
        	now.setTimeInMillis(now.getTimeInMillis() + timeToLive);
            expiresTimestamp = ObjectToString.toString(now);
        }

        // The Security header carries mustUnderstand="true" and fixed wsu:Id values. The Password
        // Type is PasswordText, so the password appears as plain text in the envelope.
        request = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><env:Envelope xmlns:env=\"" + soapNamespace + "\"><env:Header>" +
            "<wsse:Security xmlns:wsse=\"http://docs.oasis-open.org/wss/2004" +
            	"/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\" env:mustUnders" + 
            	"tand=\"true\"><wsu:Timestamp xmlns:wsu=\"http://docs.oasis-open" + 
            	".org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\" " + 
            	"wsu:Id=\"Timestamp-184937327\"><wsu:Created xmlns:wsu=\"http://" + 
            	"docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-uti" +
            	"lity-1.0.xsd\">" + createTimestamp + "</wsu:Created>" + 
            	"<wsu:Expires xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01" +
            		"/oasis-200401-wss-wssecurity-utility-1.0.xsd\">" + expiresTimestamp + "</wsu:Expires></wsu:Timestamp>" + 
            	"<wsse:UsernameToken xmlns:wsu=\"http://docs.oasis-open.org/wss/" +
            		"2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\" wsu:Id=" +
            		"\"UsernameToken-1454189616\" xmlns:wsse=\"http://docs.oasis-ope" +
            		"n.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">" +
            	"<wsse:Username xmlns:wsse=\"http://docs.oasis-open.org/wss/2004" +
            		"/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">" + username + 
            		"</wsse:Username><wsse:Password " +
            	"Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-" + 
            		"username-token-profile-1.0#PasswordText\" xmlns:wsse=" +
            		"\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-" + 
            		"wssecurity-secext-1.0.xsd\">" + password + "</wsse:Password>" +
            	"</wsse:UsernameToken></wsse:Security></env:Header>" +
        		"<env:Body>" + xml + "</env:Body></env:Envelope>";
        
        // Each Exchange gets a new Camel context, so the messages are independent. Only the
        // in-message body is set.
        CamelContext context = new DefaultCamelContext();
        Exchange data = new DefaultExchange(context);
        
        data.getIn().setBody(request);
        
        return data;
    }
    
    /**
     * Creates an Exchange object without username and password tokens.
     */
    public Exchange setupNoUsernamePassword(String createTimestamp, String expiresTimestamp, String xml, String soapNamespace){
        
        Calendar now = Calendar.getInstance();
        now.setTimeZone(gmt);

        if(createTimestamp == null){
            createTimestamp = ObjectToString.toString(now);
        }

        // Same timestamp defaulting as setup, but the envelope keeps the Timestamp and drops the
        // UsernameToken.
        if(expiresTimestamp == null){
        	now.setTimeInMillis(now.getTimeInMillis() + timeToLive);
            expiresTimestamp = ObjectToString.toString(now);
        }

        request = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><env:Envelope xmlns:env=\"" + soapNamespace + "\"><env:Header>" +
        	"<wsse:Security xmlns:wsse=\"http://docs.oasis-open.org/wss/2004" +
        		"/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\" env:mustUnders" +
        		"tand=\"true\"><wsu:Timestamp xmlns:wsu=\"http://docs.oasis-open" +
        		".org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\" " +
        		"wsu:Id=\"Timestamp-184937327\"><wsu:Created xmlns:wsu=\"http://" +
        		"docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-uti" +
        		"lity-1.0.xsd\">" + createTimestamp + "</wsu:Created>" +
        		"<wsu:Expires xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01" +
        			"/oasis-200401-wss-wssecurity-utility-1.0.xsd\">" + expiresTimestamp + "</wsu:Expires></wsu:Timestamp>" +
        		"</wsse:Security></env:Header>" +
            "<env:Body>" + xml + "</env:Body></env:Envelope>";
        
        CamelContext context = new DefaultCamelContext();
        Exchange data = new DefaultExchange(context);
        
        data.getIn().setBody(request);
        
        return data;
    }
    
    /**
     * Creates an Exchange object without any security.
     */
    public Exchange setupNoSecurity(String xml, String soapNamespace){
        
        Calendar now = Calendar.getInstance();
        now.setTimeZone(gmt);

        // The Header element is present but empty, so the envelope is well formed and contains no
        // security data at all.
        request = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><env:Envelope xmlns:env=\"" + soapNamespace + "\"><env:Header>" +
            "</env:Header>" +
            "<env:Body>" + xml + "</env:Body></env:Envelope>";
        
        CamelContext context = new DefaultCamelContext();
        Exchange data = new DefaultExchange(context);
        
        data.getIn().setBody(request);
        
        return data;
    }
    
    /**
     * Asserts that getMessage throws and that the message is exactly "Bad credentials". In JUnit
     * 3, fail throws AssertionFailedError, an Error rather than an Exception, so it escapes this
     * catch; a call that throws nothing still fails the test.
     */
    private void badCredentialsException(Exchange data){
        try{
            interceptor.getMessage(data);
            fail("Exception should have been thrown");
        }catch(Exception e){
            assertEquals("Bad credentials", e.getMessage());
        }
    }

    /**
     * Accepts either of two messages for an empty password, so the rejection may be reported as
     * bad credentials or as a null password. Any other message fails the test, with that message
     * as the reason.
     */
    private void nullPasswordMessage(Exchange data){
        try{
            interceptor.getMessage(data);
            fail("Exception should have been thrown");
        }catch(Exception e){
            String message = e.getMessage();

            if(!message.equals("Bad credentials") && !message.equals("Null password was supplied in authentication token")){
                fail(message);
            }
        }
    }

    // Test Cases

    public void testGoodCredentials(){
    	
        // Both envelopes are built with default timestamps just before processing, so each is
        // inside its ten-minute window when checked.
        Exchange data_1_2 = setup(goodUsername, goodPassword, null, null, goodXML, soap_1_2);
        Exchange data_1_1 = setup(goodUsername, goodPassword, null, null, goodXML, soap_1_1);
        
        try{
            interceptor.getMessage(data_1_2);
        }catch(Exception e){
            e.printStackTrace();
            fail("Exception should not have been thrown");
        }

        try{
            interceptor.getMessage(data_1_1);
        }catch(Exception e){
            e.printStackTrace();
            fail("Exception should not have been thrown");
        }
    }

    public void testBadXML(){
    	
        Exchange data_1_2 = setup(goodUsername, goodPassword, null, null, badXML, soap_1_2);
        Exchange data_1_1 = setup(goodUsername, goodPassword, null, null, badXML, soap_1_1);
        
        try{
            interceptor.getMessage(data_1_2);
            fail("Exception should have been thrown");
        }catch(Exception e){
            // Demands exactly NullPointerException as the outcome for the malformed body; a
            // subclass or another exception type fails the assertion.
            assertTrue(e.getClass().equals(NullPointerException.class));
        }

        try{
            interceptor.getMessage(data_1_1);
            fail("Exception should have been thrown");
        }catch(Exception e){
            assertTrue(e.getClass().equals(NullPointerException.class));
        }
    }

    public void testBadSOAPActor(){
    	
        Exchange data_1_2 = setup(goodUsername, goodPassword, null, null, goodXML, soap_1_2);
        Exchange data_1_1 = setup(goodUsername, goodPassword, null, null, goodXML, soap_1_1);
        
        // The actor is changed after the envelopes are built. The test expects the unchanged
        // headers to be refused under the new actor, with the same message for both SOAP versions.
        interceptor.setSoapActor("Test Actor");
        
        try{
            interceptor.getMessage(data_1_2);
            fail("Exception should have been thrown");
        }catch(Exception e){
            assertEquals("SOAP security header could not be processed", e.getMessage());
        }

        try{
            interceptor.getMessage(data_1_1);
            fail("Exception should have been thrown");
        }catch(Exception e){
            assertEquals("SOAP security header could not be processed", e.getMessage());
        }

    }

    public void testBadUsername(){
    	
        // This username differs from goodUsername only by its missing final character, so the test
        // expects the lookup to match exactly.
        Exchange data = setup("BigAirlineCert",goodPassword, null,null,goodXML, soap_1_2);
        badCredentialsException(data);
        
        data = setup("BigAirlineCert",goodPassword, null,null,goodXML, soap_1_1);
        badCredentialsException(data);
    }

    public void testBadPassword(){
    	
        // A wrong password with the correct username must give the same "Bad credentials" message
        // as a wrong username.
        Exchange data = setup(goodUsername,"asdf", null,null,goodXML, soap_1_2);
        badCredentialsException(data);
        
        data = setup(goodUsername,"asdf", null,null,goodXML, soap_1_1);
        badCredentialsException(data);
    }

    public void testBadUsernameAndPassword(){
    	
        Exchange data = setup("asdf","asdf", null,null,goodXML, soap_1_2);
        badCredentialsException(data);
        
        data = setup("asdf","asdf", null,null,goodXML, soap_1_1);
        badCredentialsException(data);
    }

    public void testNullPassword(){
    	
        // The empty string produces an empty Password element rather than a missing one, which
        // nullPasswordMessage checks.
        Exchange data = setup(goodUsername,"", null,null,goodXML, soap_1_2);
        nullPasswordMessage(data);
        
        data = setup(goodUsername,"", null,null,goodXML, soap_1_1);
        nullPasswordMessage(data);
    }

    /**
     * This test verifies behavior of the WS-Security Interceptor when
     * there is no username token present in the message.
     */
    public void testNoUsernamePassword(){
        Exchange data_1_2 = setupNoUsernamePassword(null, null, goodXML, soap_1_2);
        Exchange data_1_1 = setupNoUsernamePassword(null, null, goodXML, soap_1_1);
        
        try {
            interceptor.getMessage(data_1_2);
            fail("An error should have been thrown");
        } catch (Exception e) {
            e.printStackTrace();
            // Comparing classes with equals demands WSSecurityException itself; a subclass would
            // fail the assertion.
            Assert.assertTrue(e.getClass().equals(WSSecurityException.class));
        }
        
        try {
            interceptor.getMessage(data_1_1);
            fail("An error should have been thrown");
        } catch (Exception e) {
            e.printStackTrace();
            Assert.assertTrue(e.getClass().equals(WSSecurityException.class));
        }
    }
    
    /**
     * This test verifies behavior of the WS-Security Interceptor when
     * there are no security blocks present in the message.
     */
    public void testNoSecurity(){
        Exchange data_1_2 = setupNoSecurity(goodXML, soap_1_2);
        Exchange data_1_1 = setupNoSecurity(goodXML, soap_1_1);
        
        try {
            // With no Security header at all, the test still expects a WSSecurityException rather
            // than success from the interceptor configured in the constructor.
            interceptor.getMessage(data_1_2);
            fail("An error should have been thrown");
        } catch (Exception e) {
            e.printStackTrace();
            Assert.assertTrue(e.getClass().equals(WSSecurityException.class));
        }
        
        try {
            interceptor.getMessage(data_1_1);
            fail("An error should have been thrown");
        } catch (Exception e) {
            e.printStackTrace();
            Assert.assertTrue(e.getClass().equals(WSSecurityException.class));
        }
    }
}
