/*
 * Sends XML request files to a SOAP endpoint with WS-Security credentials and prints each reply.
 * main checks for four arguments, then reads one file, or each .xml file in a directory, through
 * readFromFile and retrieveFiles. It passes each payload to customSendAndReceive, which adds a
 * username token with a plain-text password and a timestamp through one shared WebServiceTemplate.
 */
package edu.mit.ll.admt.ws.soapclient;

import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.StringReader;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.springframework.ws.client.core.WebServiceTemplate;
import org.springframework.ws.client.support.interceptor.ClientInterceptor;
import org.springframework.ws.soap.security.wss4j.Wss4jSecurityInterceptor;

/**
 * Simple SOAP web service client.
 */
public class WebServiceClient {

	private final WebServiceTemplate webServiceTemplate = new WebServiceTemplate();

	public WebServiceClient() {
	}

	public void customSendAndReceive(String url, String payload, String userName,
			String passwd) {

		StreamSource source = new StreamSource(new StringReader(payload));
		// Replies go to standard output, so a directory run prints its responses back to back in
		// the order the files were sent.
		StreamResult result = new StreamResult(System.out);
		
		Wss4jSecurityInterceptor interceptor = new Wss4jSecurityInterceptor();
		interceptor.setSecurementActions("UsernameToken Timestamp");
		interceptor.setSecurementUsername(userName);
		interceptor.setSecurementPasswordType("PasswordText");
		interceptor.setSecurementPassword(passwd);
		interceptor.setTimestampPrecisionInMilliseconds(true);
		// The timestamp expires 600 seconds (ten minutes) after it is created.
		interceptor.setTimeToLive(600);
		interceptor.setTimestampStrict(true);
		interceptor.setSecurementActor("");
		interceptor.setValidationActor("");
		ClientInterceptor[] interceptors = new ClientInterceptor[] {interceptor};
		// Each call replaces the template's interceptors instead of adding to them, so only the
		// credentials of the latest call apply.
		webServiceTemplate.setInterceptors(interceptors);
		webServiceTemplate.sendSourceAndReceiveToResult(url,
				source, result);
	}

	
	public static void main(String[] args) {
		WebServiceClient client = new WebServiceClient();

		// A wrong argument count exits before any file is read or any request is sent.
		if (args.length != 4) {
			client.printUsage();
			System.exit(-1);
		}

		String targetUrl = args[0];
		String fileName = args[1];
		String userName = args[2];
		String password = args[3];

		File fn = new File(fileName);
		if (fn.isDirectory()) {
			File[] files = retrieveFiles(fn);
			// listFiles gives no ordering guarantee, so the send order can differ between runs.
			for (File file : files) {
				String payload = readFromFile(file);
				client.customSendAndReceive(targetUrl, payload, userName, password);
			}
		} else {
			String payload = readFromFile(fn);
			client.customSendAndReceive(targetUrl, payload, userName, password);
		}
	}

	public static String readFromFile(File file) {
		int n = 0;
		char[] buf = new char[1000];
		StringBuffer sb = new StringBuffer(2560);
		try (FileReader reader = new FileReader(file)) {
			// Only the n characters just read are appended, so leftover characters at the end of
			// buf from a longer earlier read are not copied.
			while ((n = reader.read(buf)) != -1) {
				sb.append(buf, 0, n);
			}
		} catch (Exception e) {
			// A file that cannot be read stops the client instead of sending an empty or partial
			// request.
			throw new RuntimeException("Cannot read " + file, e);
		}
		return sb.toString();
	}

	private void printUsage() {
		System.err.println("java WebServiceClient <url> < file> <user> <pass>");
		System.err.println("   <url> String, target URL to connect to. ");
		System.err.println("   < file>  String, a file or directory name. ");
		System.err.println("   <user>  String, user name of the client. ");
		System.err.println("   <pass>  String, password of the client. ");
	}

	private static File[] retrieveFiles(File dir) {
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// The match ignores case, so "Order.XML" is accepted but "order.xml.bak" is not.
				return name.toLowerCase().endsWith(".xml");
			}
		};
		File[] children = dir.listFiles(filter);
		// listFiles returns null on an I/O error, and the empty array makes main send nothing.
		if (children == null) {
			return new File[0];
		} else {
			return children;
		}
	}

}
