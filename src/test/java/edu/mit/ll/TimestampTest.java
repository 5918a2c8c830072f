/*
 * Tests how the WS-Security interceptor checks Timestamp elements against a 600-second time to
 * live. Each test builds calendars or literal timestamp strings, and setup turns them into a SOAP
 * envelope inside a Camel Exchange. The envelope carries a Timestamp and a plain-text
 * UsernameToken. The test passes it to interceptor.getMessage, and the helper methods either
 * expect no exception or one exact exception message. Each case is sent once with a SOAP 1.2
 * envelope and once with a SOAP 1.1 envelope, and most cases also repeat with the calendars
 * switched from GMT to EST.
 */
package edu.mit.ll;

import edu.mit.ll.security.ws.impl.InInterceptorImpl;
import edu.mit.ll.security.ws.impl.PasswordCallbackHandler;
import edu.mit.ll.tools.ObjectToString;

import java.util.Calendar;
import java.util.TimeZone;

import junit.framework.TestCase;

import org.apache.camel.CamelContext;
import org.apache.camel.Exchange;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.camel.impl.DefaultExchange;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;

public class TimestampTest extends TestCase {
	/**
	 * Holds the envelope built by the latest setup call; testCreatedWithoutExpires reads it back
	 * to strip the Expires element.
	 */
	private String request = "";
	private String goodXML = "<ns:GetCapabilities xmlns:ns=\"http://www.opengis.net/wcs/1.1.1\"><ns1:AcceptVersions xmlns:ns1=\"http://www.opengis.net/ows/1.1\"><ns1:Version>1.1.1</ns1:Version></ns1:AcceptVersions><ns1:Sections xmlns:ns1=\"http://www.opengis.net/ows/1.1\"><ns1:Section>Contents</ns1:Section></ns1:Sections><ns1:AcceptFormats xmlns:ns1=\"http://www.opengis.net/ows/1.1\"><ns1:OutputFormat>application/x-netcdf</ns1:OutputFormat></ns1:AcceptFormats></ns:GetCapabilities>";
	private String soap_1_1 = "http://schemas.xmlsoap.org/soap/envelope/";
	private String soap_1_2 = "http://www.w3.org/2003/05/soap-envelope";

	private String goodUsername = "BigAirlineCert1";
	private String goodPassword = "PASSWORD_PLACEHOLDER";

	private InInterceptorImpl interceptor;

	/**
	 * The millisecond values match the 600 seconds given to the interceptor: halfTimeToLive moves
	 * a timestamp 5 minutes, and oneThousand pushes one 1 second past the window.
	 */
	private static final int timeToLive         = 600000;
	private static final int halfTimeToLive     = 300000;
	private static final int timeToLiveInSeconds = 600;
	private static final int oneThousand        = 1000;

	private TimeZone gmt = TimeZone.getTimeZone("GMT");
	private TimeZone est = TimeZone.getTimeZone("EST");

	/**
	 * JUnit 3 creates a new instance for each test method, so every test gets its own interceptor.
	 * The Spring file is read from a relative path, so tests must run with the project root as the
	 * working directory.
	 */
	public TimestampTest() {
		this.interceptor = new edu.mit.ll.security.ws.impl.InInterceptorImpl();
		this.interceptor.setSecure("true");
		this.interceptor.setSoapActor("");
		// This is in seconds and must match timeToLiveInSeconds, because timeToLiveException
		// expects that number in its message.
		this.interceptor.setTimeToLive(timeToLiveInSeconds);

		BeanFactory factory = new XmlBeanFactory(
			new FileSystemResource("src/test/simpleSpringSecurityConfig.xml"));
		PasswordCallbackHandler pch = 
			(PasswordCallbackHandler) factory.getBean("passwordCallbackHandler");
		interceptor.setPasswordCallbackHandler(pch);
	}

	/**
	 * Builds a signed-in SOAP request whose Body is the given xml. A null createTimestamp becomes
	 * the current GMT time, and a null expiresTimestamp becomes that same time plus 600000 ms.
	 */
	public Exchange setup(
		String username,
		String password,
		String createTimestamp,
		String expiresTimestamp,
		String xml,
		String soapNamespace
	) {
		Calendar now = getCalendar(gmt);
		if(createTimestamp==null)
			createTimestamp = ObjectToString.toString(now);
		// The created string is taken before now is advanced, so the two defaults are exactly 600
		// s apart, the longest time to live allowed.
		if(expiresTimestamp==null) {
			now.setTimeInMillis(now.getTimeInMillis() + (long)timeToLive);
			expiresTimestamp = ObjectToString.toString(now);
		}
		request = "" +
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + 
			"<env:Envelope xmlns:env=\"" + soapNamespace + "\">" +
			"<env:Header>" + 
			"<wsse:Security xmlns:wsse=\"http://docs.oasis-open.org/wss/2004" +
			"/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\" " +
			"env:mustUnders" +
			"tand=\"true\">" +
			"<wsu:Timestamp xmlns:wsu=\"http://docs.oasis-open" +
			".org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\" " +
			"wsu:Id=\"Timestamp-184937327\">" +
			"<wsu:Created xmlns:wsu=\"http://" + 
			"docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-uti" +
			"lity-1.0.xsd\">" +
			createTimestamp +
			"</wsu:Created>" +
			"<wsu:Expires xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01" +
			"/oasis-200401-wss-wssecurity-utility-1.0.xsd\">" +
			expiresTimestamp +
			"</wsu:Expires>" + 
			"</wsu:Timestamp>" +
			"<wsse:UsernameToken " + 
			"xmlns:wsu=\"http://docs.oasis-open.org/wss/" +
			"2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\" " +
			"wsu:Id=\"UsernameToken-1454189616\" " +
			"xmlns:wsse=\"http://docs.oasis-ope" +
			"n.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">" +
			"<wsse:Username xmlns:wsse=\"http://docs.oasis-open.org/wss/2004" +
			"/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">" +
			username +
			"</wsse:Username>" +
			"<wsse:Password " + 
			"Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-" +
			"username-token-profile-1.0#PasswordText\" " +             
			"xmlns:wsse=" +
			"\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-"+
			"wssecurity-secext-1.0.xsd\">" + 
			password +
			"</wsse:Password>" +
			"</wsse:UsernameToken>" +
			"</wsse:Security>" +
			"</env:Header>" +
			"<env:Body>" +
			xml +
			"</env:Body>" +
			"</env:Envelope>" +
			"";
		// Every call makes a fresh context and exchange, so no state carries over between
		// requests.
		CamelContext context = new DefaultCamelContext();
		Exchange data        = new DefaultExchange(context);
		data.getIn().setBody(request);
		return data;
	}

	/**
	 * Returns a calendar object in the given time zone.
	 *
	 * @param tmz
	 * 	The time zone of the desired calendar.
	 * @return
	 * 	A calendar of the current time, in the time zone given by tmz.
	 */
	private Calendar getCalendar(TimeZone tmz) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(tmz);
		return cal;
	}

	/**
	 * fail throws an AssertionFailedError, which is an Error and not an Exception, so it escapes
	 * the catch. A request that is accepted therefore fails the test, and any other exception
	 * fails the assertEquals.
	 */
	private void timeToLiveException(Exchange data) {
		try {
			interceptor.getMessage(data);
			fail("Exception should have been thrown");
		} catch(Exception e) {
			assertEquals(
			"Invalid timestamps, time to live for the request " +
			"message is too long. Time to live must be " +
			timeToLiveInSeconds + " seconds or less.",
			e.getMessage());
		}
	}

	private void expiresBeforeCreatedException(Exchange data) {
		try {
			interceptor.getMessage(data);
			fail("Exception should have been thrown");
		} catch(Exception e) {
			assertEquals(
			"Invalid timestamps, " +
			"the expires time comes before the created time.", 
			e.getMessage());
		}
	}

	private void createdAfterWindowException(Exchange data) {
		try {
			interceptor.getMessage(data);
			fail("Exception should have been thrown");
		} catch (Exception e) {
			assertEquals(
			"Inavlid timestamps, request created time comes " +
			"after the time to live window from when the " +
			"message was received.", 
			e.getMessage());
		}
	}

	private void expiresBeforeWindowException(Exchange data) {
		try {
			interceptor.getMessage(data);
			fail("Exception should have been thrown");
		} catch (Exception e) {
			assertEquals(
			"Invalid timestamps, the message expired " +
			"before the time to live window from when " +
			"it was received.", 
			e.getMessage());
		}
	}

	/**
	 * Sets expires at d and created 1 ms later. This advances d itself, so the caller's calendar
	 * moves forward by 1 ms.
	 */
	private void expiresBeforeCreated(Calendar d) {
		String expiresTime = ObjectToString.toString(d);
		d.setTimeInMillis(d.getTimeInMillis() + 1);
		String createdTime = ObjectToString.toString(d);
		Exchange data = setup(goodUsername, goodPassword, 
						createdTime, expiresTime, goodXML, soap_1_2);
		expiresBeforeCreatedException(data);
		
		data = setup(goodUsername, goodPassword, 
						createdTime, expiresTime, goodXML, soap_1_1);
		expiresBeforeCreatedException(data);
	}

	/**
	 * Both timestamps are formatted once and reused for the SOAP 1.2 and SOAP 1.1 envelopes.
	 * Either envelope being rejected fails the test.
	 */
	private void goodRequest(Calendar created, Calendar expires) {
		String createdTime = ObjectToString.toString(created);
		String expiresTime = ObjectToString.toString(expires);
		Exchange data_1_2 = 
			setup(
				goodUsername,
				goodPassword, 
				createdTime, 
				expiresTime,
				goodXML, 
				soap_1_2
			);
		Exchange data_1_1 = 
			setup(
				goodUsername,
				goodPassword, 
				createdTime, 
				expiresTime,
				goodXML, 
				soap_1_1
			);
		try {
			interceptor.getMessage(data_1_2);
		} catch(Exception e) {
			e.printStackTrace();
			fail("Exception should not have been thrown");
		}

		try {
			interceptor.getMessage(data_1_1);
		} catch(Exception e) {
			e.printStackTrace();
			fail("Exception should not have been thrown");
		}
	}

	/**
	 * Changes the time zone of the caller's calendars in place rather than working on copies.
	 */
	private void goodRequestEST(Calendar created, Calendar expires) {
		created.setTimeZone(est);
		expires.setTimeZone(est);
		goodRequest(created, expires);
	}

	public void testGoodCredentialsEST() {
		Calendar created = getCalendar(gmt);
		Calendar expires = getCalendar(gmt);
		// Expires lands exactly 600000 ms after created, the upper edge of the allowed time to
		// live.
		expires.setTimeInMillis(created.getTimeInMillis() + (long)timeToLive);
		goodRequest(created, expires);
		goodRequestEST(created, expires);
	}

	public void testCreatedTimeInTimeToLive() {
		Calendar created = getCalendar(gmt);
		Calendar expires = getCalendar(gmt);
		// Created is 5 minutes in the future, inside the window, and expires is 10 minutes after
		// that; both are expected to be accepted.
		created.setTimeInMillis(
			created.getTimeInMillis() + (long)halfTimeToLive);
		expires.setTimeInMillis(
			created.getTimeInMillis() + (long)timeToLive);
		goodRequest(created, expires);
		goodRequestEST(created, expires);
	}

	public void testCreatedTimeInTimeToLive2() {
		Calendar created = getCalendar(gmt);
		Calendar expires = getCalendar(gmt);
		created.setTimeInMillis(
			created.getTimeInMillis() + (long)halfTimeToLive);
		// A 1 ms gap checks that a very short time to live is accepted.
		expires.setTimeInMillis(
			created.getTimeInMillis() + 1);
		goodRequest(created, expires);
		goodRequestEST(created, expires);
	}

	public void testCreatedTimeInTimeToLive3() {
		Calendar created = getCalendar(gmt);
		Calendar expires = getCalendar(gmt);
		// Created is 5 minutes in the past with expires 1 ms later, so the whole timestamp lies
		// before receipt but inside the window.
		created.setTimeInMillis(
			created.getTimeInMillis() - (long)halfTimeToLive);
		expires.setTimeInMillis(
			created.getTimeInMillis() + 1);
		goodRequest(created, expires);
		goodRequestEST(created, expires);
	}

	public void testCreatedTimeInTimeToLive4() {
		Calendar created = getCalendar(gmt);
		Calendar expires = getCalendar(gmt);
		// Created is 15 minutes ago and expires 5 minutes ago. The test expects acceptance,
		// because the expiry still falls within the 600-second window before receipt.
		created.setTimeInMillis(
			created.getTimeInMillis() - (long)timeToLive - (long)halfTimeToLive);
		expires.setTimeInMillis(
			created.getTimeInMillis() + (long)timeToLive);
		goodRequest(created, expires);
		goodRequestEST(created, expires);
	}

	public void testCreatedTimeOutOfTimeToLive() {
		Calendar created = getCalendar(gmt);
		Calendar expires = getCalendar(gmt);
		// Created is 601 s ahead of now, 1 s beyond the window. Expires is exactly 600 s after it,
		// so only the created-after-window check can trigger.
		created.setTimeInMillis(
			created.getTimeInMillis() + (long)timeToLive + 
			(long)oneThousand);
		expires.setTimeInMillis(
			created.getTimeInMillis() + (long)timeToLive);
		String createdTime = ObjectToString.toString(created);
		String expiresTime = ObjectToString.toString(expires);
		Exchange data_1_2 = setup(goodUsername, goodPassword, 
					createdTime, expiresTime, goodXML, soap_1_2);
		createdAfterWindowException(data_1_2);
		Exchange data_1_1 = setup(goodUsername, goodPassword, 
					createdTime, expiresTime, goodXML, soap_1_1);
		createdAfterWindowException(data_1_1);
		// Same instants again, formatted after switching both calendars to EST.
		created.setTimeZone(est);
		expires.setTimeZone(est);
		createdTime = ObjectToString.toString(created);
		expiresTime = ObjectToString.toString(expires);
		data_1_2 = setup(goodUsername, goodPassword, 
					createdTime, expiresTime, goodXML, soap_1_2);
		createdAfterWindowException(data_1_2);
		data_1_1 = setup(goodUsername, goodPassword, 
					createdTime, expiresTime, goodXML, soap_1_1);
		createdAfterWindowException(data_1_1);
	}

	public void testPastTime() {
		// The timestamps are 5 minutes apart and in order, so only the expires-before-window rule
		// applies. This is checked with both Z and -05:00 offsets.
		Exchange data = setup(goodUsername, goodPassword, 
				"1005-07-20T09:50:08.279Z",
				"1005-07-20T09:55:08.279Z",
				goodXML, soap_1_2);
		expiresBeforeWindowException(data);
		data = setup("BigAirlineCert1", "PASSWORD_PLACEHOLDER", 
				"1005-07-20T09:50:08.279Z",
				"1005-07-20T09:55:08.279Z", 
				goodXML, soap_1_1);
		expiresBeforeWindowException(data);
		data = setup(goodUsername, goodPassword,
				"1005-07-20T09:50:08.279-05:00",
				"1005-07-20T09:55:08.279-05:00",
				goodXML, soap_1_2);
		expiresBeforeWindowException(data);
		data = setup("BigAirlineCert1", "PASSWORD_PLACEHOLDER", 
				"1005-07-20T09:50:08.279-05:00",
				"1005-07-20T09:55:08.279-05:00", 
				goodXML, soap_1_1);
		expiresBeforeWindowException(data);
	}
	
	public void testTimeToLiveTooLong() {
		// Created defaults to now while expires lies millennia ahead, far beyond 600 s, so the
		// time-to-live rule fires.
		Exchange data = setup(goodUsername, goodPassword, 
						null, "5005-07-20T09:50:08.279Z",
						goodXML, soap_1_2);
		timeToLiveException(data);
		data = setup(goodUsername, goodPassword, 
						null, "5005-07-20T09:50:08.279Z",
						goodXML, soap_1_1);
		timeToLiveException(data);
		data = setup(goodUsername, goodPassword, 
						null, "5005-07-20T09:50:08.279-05:00",
						goodXML, soap_1_2);
		timeToLiveException(data);
		data = setup(goodUsername, goodPassword, 
						null, "5005-07-20T09:50:08.279-05:00",
						goodXML, soap_1_1);
		timeToLiveException(data);
	}

	public void testCreatedWithoutExpires() {
		// Expires is optional in a Timestamp: a request created now is accepted, one created
		// 15 minutes ago is still held to the time to live window.
		Calendar created = getCalendar(gmt);
		Exchange data = setup(goodUsername, goodPassword, null, null, goodXML, soap_1_2);
		// The pattern removes the single Expires element. Greedy .* does no harm because the
		// request has only one such element and no line breaks.
		data.getIn().setBody(request.replaceFirst("<wsu:Expires.*</wsu:Expires>", ""));
		try {
			interceptor.getMessage(data);
		} catch(Exception e) {
			e.printStackTrace();
			fail("Exception should not have been thrown");
		}
		created.setTimeInMillis(
			created.getTimeInMillis() - (long)timeToLive - (long)halfTimeToLive);
		// With Expires removed, the created time 15 minutes back is expected to give the
		// expires-before-window message, not a created-time one.
		data = setup(goodUsername, goodPassword, ObjectToString.toString(created),
				null, goodXML, soap_1_1);
		data.getIn().setBody(request.replaceFirst("<wsu:Expires.*</wsu:Expires>", ""));
		expiresBeforeWindowException(data);
	}

	public void testExpiresBeforeCreated() {
		// The second call starts 1 ms later, because the helper advanced the calendar, and formats
		// it in EST.
		Calendar time = getCalendar(gmt);
		expiresBeforeCreated(time);
		time.setTimeZone(est);
		expiresBeforeCreated(time);
	}
}
