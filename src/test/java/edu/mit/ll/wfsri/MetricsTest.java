package edu.mit.ll.wfsri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.mit.ll.admt.ws.soapclient.WebServiceClient;
import edu.mit.ll.wfsri.aop.WFSProcesses;

import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

/**
 * The metrics of requests through the running POX and SOAP routes, read as MBeans from the
 * platform MBeanServer; saved to and reported in the test server's metrics folder.
 */
public class MetricsTest extends ServerTestSupport {

    private static final String METRICS = "target/test-data/metrics";
    private static final MBeanServer JMX = ManagementFactory.getPlatformMBeanServer();

    @Test
    public void aPoxGetFeatureIsCountedSizedTimedAndSaved() throws Exception {
        ObjectName processes = new ObjectName("edu.mit.ll.wfsri.aop:name=WFSProcesses");
        ObjectName flow = new ObjectName("edu.mit.ll.wfsri.aop:name=CoreDataFlow");
        int before = (Integer) JMX.getAttribute(processes, "NumGetFeature");
        String request = "<wfs:GetFeature service='WFS' version='2.0.0' xmlns:wfs='http://www.opengis.net/wfs/2.0'"
                + " xmlns:ex='http://example.org/flights'><wfs:Query typeNames='ex:Flight'/></wfs:GetFeature>";
        post("pox", request);
        assertEquals(before + 1, JMX.getAttribute(processes, "NumGetFeature"));
        assertTrue((Long) JMX.getAttribute(flow, "RequestMax") >= request.length());
        assertTrue((Double) JMX.getAttribute(flow, "AverageGetFeatureTime") > 0);
        // what a restart reads back
        JMX.invoke(processes, "saveData", null, null);
        assertEquals(before + 1, new WFSProcesses(METRICS).getNumGetFeature());
    }

    @Test
    public void aSoapRequestIsCountedAndReportedPerUser() throws Exception {
        ObjectName clients = new ObjectName("edu.mit.ll.wfsri.soap.aop:name=ClientData");
        ObjectName flow = new ObjectName("edu.mit.ll.wfsri.soap.aop:name=SoapDataFlow");
        int requests = (Integer) JMX.getAttribute(clients, "NumRequests");
        int responses = (Integer) JMX.getAttribute(clients, "NumResponses");
        new WebServiceClient().customSendAndReceive(base + "soap",
                "<wfs:GetCapabilities service='WFS' xmlns:wfs='http://www.opengis.net/wfs/2.0'/>", PRODUCER, PRODUCER_PASSWORD);
        assertEquals(requests + 1, JMX.getAttribute(clients, "NumRequests"));
        assertEquals(responses + 1, JMX.getAttribute(clients, "NumResponses"));
        assertTrue((Long) JMX.getAttribute(flow, "ResponseMax") > 0);
        JMX.invoke(clients, "reportData", null, null);
        String report = new String(Files.readAllBytes(Paths.get(METRICS, "reports",
                "SoapClientDataReport_" + new SimpleDateFormat("MM-dd-yyyy").format(new Date()) + ".txt")), StandardCharsets.UTF_8);
        assertTrue(report, report.contains("|" + PRODUCER + " "));
    }
}
