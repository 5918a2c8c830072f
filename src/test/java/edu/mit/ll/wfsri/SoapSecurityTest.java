/*
 * Checks the SOAP route's WS-Security handling in SOAP 1.1 and 1.2, using a Spring-WS client whose
 * WSS4J interceptor adds a UsernameToken and a Timestamp. send builds a new template for each
 * call, so the SOAP version and password can differ per request. It returns the whole answer
 * envelope so tests can match its prefix and namespace. Bodies that are not well-formed or not an
 * envelope are posted raw to check the fault the route returns.
 */
package edu.mit.ll.wfsri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;
import org.springframework.ws.client.core.WebServiceTemplate;
import org.springframework.ws.client.support.interceptor.ClientInterceptor;
import org.springframework.ws.soap.client.SoapFaultClientException;
import org.springframework.ws.soap.saaj.SaajSoapMessageFactory;
import org.springframework.ws.soap.security.wss4j.Wss4jSecurityInterceptor;

/**
 * The SOAP route with WS-Security: requests signed with a UsernameToken and Timestamp as the 002
 * client signs them, and SOAP faults.
 */
public class SoapSecurityTest extends ServerTestSupport {

    private static final String GET_CAPABILITIES = "<wfs:GetCapabilities xmlns:wfs='http://www.opengis.net/wfs/2.0' service='WFS'/>";

    @Test
    public void secureGetCapabilitiesIsAnsweredInAnEnvelopeOfItsVersionAndAWrongPasswordGetsAFault() throws Exception {
        // Each row holds the SAAJ protocol name, the envelope namespace the answer must use and
        // the local name of the client-error fault code in that version: Client in 1.1, Sender in
        // 1.2.
        String[][] versions = { { SOAPConstants.SOAP_1_1_PROTOCOL, SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE, "Client" },
                { SOAPConstants.SOAP_1_2_PROTOCOL, SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE, "Sender" } };
        for (String[] version : versions) {
            String envelope = send(version[0], PRODUCER_PASSWORD);
            // The backreference \1 forces one prefix on Envelope, the closing Header and Body. So
            // the answer must be in the request's SOAP version, carry a Security header with a
            // Timestamp, and start its Body with the capabilities.
            assertTrue(envelope, envelope.matches("(?s)<([\\w-]+):Envelope xmlns:\\1=\"" + version[1] + "\">.*:Security.*:Timestamp.*</\\1:Header>"
                    + "<\\1:Body><wfs:WFS_Capabilities.*"));
            try {
                send(version[0], "wrong");
                fail("a wrong password was accepted");
            } catch (SoapFaultClientException e) {
                assertEquals(version[2], e.getFaultCode().getLocalPart());
                assertEquals("Bad credentials", e.getFaultStringOrReason());
            }
        }
    }

    @Test
    public void aBodyThatIsNotXmlOrNotAnEnvelopeGetsAFault() throws Exception {
        // Cut off after env:Body, so the body is not well-formed XML; the expected fault code is
        // Sender.
        String malformed = post("soap", "<env:Envelope xmlns:env='" + SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE + "'><env:Body>");
        assertTrue(malformed, malformed.contains("<env:Value>env:Sender</env:Value>"));
        // Well-formed, but the root is not a SOAP Envelope, so the expected fault code is
        // VersionMismatch.
        String noEnvelope = post("soap", GET_CAPABILITIES);
        assertTrue(noEnvelope, noEnvelope.contains("<env:Value>env:VersionMismatch</env:Value>"));
    }

    /** The whole answer envelope to a GetCapabilities in the SOAP version given, as the producer. */
    private static String send(String soapVersion, String password) throws Exception {
        // The SAAJ message factory fixes the SOAP version, which is why a template is built per
        // call.
        WebServiceTemplate template = new WebServiceTemplate(new SaajSoapMessageFactory(MessageFactory.newInstance(soapVersion)));
        Wss4jSecurityInterceptor security = new Wss4jSecurityInterceptor();
        security.setSecurementActions("UsernameToken Timestamp");
        security.setSecurementUsername(PRODUCER);
        security.setSecurementPasswordType("PasswordText");
        security.setSecurementPassword(password);
        template.setInterceptors(new ClientInterceptor[] { security });
        // The request callback copies the GetCapabilities text into the payload through an
        // identity transformer; the answer callback writes the whole message, headers included,
        // not only its payload.
        return template.sendAndReceive(base + "soap",
                request -> TransformerFactory.newInstance().newTransformer().transform(new StreamSource(new StringReader(GET_CAPABILITIES)), request.getPayloadResult()),
                answer -> {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    answer.writeTo(out);
                    return out.toString("UTF-8");
                });
    }
}
