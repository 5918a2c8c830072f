/*
 * Checks the server's request metrics through the platform MBeanServer, which the in-process
 * server registers with. One POX GetFeature and one SOAP GetCapabilities are sent, and the tests
 * assert on the counters, sizes and times before and after each. They also check the saved data
 * and daily report files. Further tests build the core and SOAP report timers in their own folder.
 * These check which interval names are refused and that a daily timer writes no report early on a
 * 25-hour day.
 */
package edu.mit.ll.wfsri;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.mit.ll.admt.ws.soapclient.WebServiceClient;
import edu.mit.ll.wfsri.aop.DataFlow;
import edu.mit.ll.wfsri.aop.MonTimers;
import edu.mit.ll.wfsri.aop.WFSProcesses;
import edu.mit.ll.wfsri.soap.aop.ClientData;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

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
    /** The metrics of the timers made here, apart from the server's */
    private static final String TIMERS = "target/test-data/timers";

    @Test
    public void aPoxGetFeatureIsCountedSizedTimedAndSaved() throws Exception {
        ObjectName processes = new ObjectName("edu.mit.ll.wfsri.aop:name=WFSProcesses");
        ObjectName flow = new ObjectName("edu.mit.ll.wfsri.aop:name=CoreDataFlow");
        // Counts are read before the request and compared as before + 1, so requests made by other
        // tests do not matter.
        int before = (Integer) JMX.getAttribute(processes, "NumGetFeature");
        String request = "<wfs:GetFeature service='WFS' version='2.0.0' xmlns:wfs='http://www.opengis.net/wfs/2.0'"
                + " xmlns:ex='http://example.org/flights'><wfs:Query typeNames='ex:Flight'/></wfs:GetFeature>";
        post("pox", request);
        assertEquals(before + 1, JMX.getAttribute(processes, "NumGetFeature"));
        // The largest request seen must be at least as long as this request's text.
        assertTrue((Long) JMX.getAttribute(flow, "RequestMax") >= request.length());
        assertTrue((Double) JMX.getAttribute(flow, "AverageGetFeatureTime") > 0);
        // what a restart reads back
        JMX.invoke(processes, "saveData", null, null);
        // A fresh WFSProcesses reads the saved data from the metrics folder, so it sees the count
        // as a restart would.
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

    @Test
    public void anUnknownReportIntervalIsRefused() throws Exception {
        // Both folders exist before the timers are built, in a folder kept apart from the server's
        // metrics.
        new File(TIMERS, "data").mkdirs();
        new File(TIMERS, "reports").mkdirs();
        try {
            // Core timers refuse "Daily" with a capital D, while "daily" is accepted at the later
            // test. The SOAP timers below refuse "hourly".
            new MonTimers(new WFSProcesses(TIMERS), new DataFlow(TIMERS), "Daily");
            fail("core timers took Daily");
        } catch (IllegalArgumentException expected) {
        }
        try {
            new edu.mit.ll.wfsri.soap.aop.MonTimers(new ClientData(TIMERS), new edu.mit.ll.wfsri.soap.aop.DataFlow(TIMERS), "hourly");
            fail("SOAP timers took hourly");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void aDailyReportWaitsForMidnightOnADayOfTwentyFiveHours() throws Exception {
        // A zone where it is 23:30 now, on a day whose clocks went back from 02:00 to 01:00, so
        // that midnight and 24 hours was 23:00
        long now = System.currentTimeMillis();
        // Let u be UTC milliseconds into the day. The offset is ((23.5h - u + 36h) mod 24h) - 12h.
        // Local time is then u + offset = 47.5h - 12h mod 24h = 23:30. The extra 36h keeps the
        // dividend positive for %. For example, at u = 10:00 the offset is 1.5h - 12h = -10.5h,
        // and local time is 23:30 of the previous day.
        int offset = (int) ((23.5 * 3600000 - now % 86400000 + 36 * 3600000) % 86400000) - 12 * 3600000;
        Calendar today = new GregorianCalendar(new SimpleTimeZone(offset, "standard"));
        today.setTimeInMillis(now);
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Daylight time starts yesterday at 00:00 and ends today at 02:00 wall time, with the
        // default one-hour saving. Today therefore runs 25 hours, and midnight plus 24 hours is
        // 23:00, already past at 23:30.
        TimeZone fallBack = new SimpleTimeZone(offset, "fallBack", yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH), 0, 0,
                today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 2 * 3600000);
        File reports = new File(TIMERS, "reports");
        new File(TIMERS, "data").mkdirs();
        reports.mkdirs();
        // Old reports are deleted so the final check sees only what these timers write.
        for (File report : reports.listFiles()) {
            report.delete();
        }
        TimeZone zone = TimeZone.getDefault();
        // The timers read the default zone, so it is switched before they are built and restored
        // in the finally block.
        TimeZone.setDefault(fallBack);
        try {
            MonTimers core = new MonTimers(new WFSProcesses(TIMERS), new DataFlow(TIMERS), "daily");
            edu.mit.ll.wfsri.soap.aop.MonTimers soap = new edu.mit.ll.wfsri.soap.aop.MonTimers(new ClientData(TIMERS),
                    new edu.mit.ll.wfsri.soap.aop.DataFlow(TIMERS), "daily");
            // Gives a timer that wrongly fired at the past 23:00 time to write its report before
            // both are stopped.
            Thread.sleep(500);
            core.stop();
            soap.stop();
        } finally {
            TimeZone.setDefault(zone);
        }
        // An empty folder means neither daily timer wrote a report within the wait.
        assertArrayEquals(new String[0], reports.list());
    }
}
