/*
 * Runs the server's request checks end to end, using hand-built WFS 2.0 GetFeature documents sent
 * to the shared test server. A schema-invalid query must come back as an ExceptionReport that
 * quotes the validator. subscriber1's queries are judged against an altitude-band profile. A
 * GetFeature sent to a separately launched child server must be answered with this server's
 * features, this server acting as parent. altitudeBand and getFeature build the filter and the
 * query around it. startChild launches the child JVM and answers polls it until it serves
 * capabilities, which must happen before the relayed request.
 */
package edu.mit.ll.wfsri;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Schema validation, profile validation (xml/profiles/profiles.xml) and the relay of a GetFeature to
 * a parent WFS, through the running routes.
 */
public class RequestChecksTest extends ServerTestSupport {

    /**
     * Namespace declarations carried by every GetFeature built here; the ex prefix must match the
     * namespace of the stored ex:Flight rows and of the typeNames in getFeature.
     */
    private static final String NS = "xmlns:wfs='http://www.opengis.net/wfs/2.0' xmlns:fes='http://www.opengis.net/fes/2.0'"
            + " xmlns:ex='http://example.org/flights'";

    @Test
    public void aSchemaInvalidGetFeatureIsRefusedWithTheValidatorsMessage() throws Exception {
        // wfs:Bogus is not an allowed child of wfs:Query, so schema validation must reject the
        // request before any query runs; "cvc-complex-type" shows the validator's own message
        // reaches the report.
        String report = post("pox", getFeature("<wfs:Bogus/>"));
        assertTrue(report, report.contains("ExceptionReport") && report.contains("cvc-complex-type") && report.contains("Bogus"));
    }

    @Test
    public void subscriber1GetsFlightsOnlyWithinTheAltitudeBandOfItsProfile() throws Exception {
        // A band from 0 to 20000 is 20000 ft wide, four times the 5000 ft the profile allows, so
        // the SOAP route must answer with a fault and no FeatureCollection.
        String wide = soap("soap", "subscriber1", "subscriber1pw", getFeature(altitudeBand(0, 20000)));
        assertTrue(wide, wide.contains("Fault") && wide.contains("Flights must be asked for within an altitude band of at most 5000 ft"));
        assertFalse(wide, wide.contains("FeatureCollection"));
        // 12000 - 8000 = 4000 ft, within the 5000 ft limit, so features are returned.
        String narrow = soap("soap", "subscriber1", "subscriber1pw", getFeature(altitudeBand(8000, 12000)));
        assertTrue(narrow, narrow.contains("FeatureCollection"));
    }

    @Test
    public void aBandUnderOrOrNotDoesNotSatisfyTheProfile() throws Exception {
        // The same 4000 ft band that passes on its own; the loop only changes the logic around its
        // two comparisons.
        String band = altitudeBand(8000, 12000);
        // "fes:And>" matches both the opening and the closing tag, so the first replace turns the
        // And into an Or. The second replace keeps the And but wraps it in a Not. In neither case
        // is altitude bounded from both sides.
        for (String filter : new String[] { band.replace("fes:And>", "fes:Or>"),
            band.replace("<fes:And>", "<fes:Not><fes:And>").replace("</fes:And>", "</fes:And></fes:Not>") }) {
            String answer = soap("soap", "subscriber1", "subscriber1pw", getFeature(filter));
            assertTrue(answer, answer.contains("Fault") && answer.contains("Flights must be asked for within an altitude band of at most 5000 ft"));
        }
    }

    /**
     * This server is the parent and holds ex:Flight. The child is started by the server's own start
     * (camel-spring Main) with rerouting on, in a JVM of its own because the vm: endpoints of the
     * routes are shared by all servers of one JVM; its in-memory database holds no feature type.
     */
    @Test
    public void aGetFeatureForATypeOnlyTheParentHoldsIsAnsweredWithTheParentsFeatures() throws Exception {
        // The row goes straight into the parent's table, so only the parent holds flight RLY1; the
        // finally block deletes it so that other tests counting flights are unaffected.
        Connection conn = datasource.getConnection();
        conn.createStatement().executeUpdate("INSERT INTO PRODUCER1.FLIGHT (MESSAGE, FLIGHTID, ALTITUDE, TXNTIME) VALUES"
                + " ('<ex:Flight xmlns:ex=''http://example.org/flights''><ex:flightId>RLY1</ex:flightId></ex:Flight>', 'RLY1', 9000, CURRENT_TIMESTAMP)");
        // Binding port 0 has the OS pick a free port; the socket is closed at once so that the
        // child can bind that port itself.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        String child = "http://localhost:" + port + "/wfs/";
        Process process = startChild(port);
        try {
            // Polls GetCapabilities once a second, at most 120 times, while the child JVM starts
            // its context and database. If the child never answers, the loop just ends and the
            // request below fails.
            for (int i = 0; i < 120 && !answers(child + "kvp?service=WFS&request=GetCapabilities"); i++) {
                Thread.sleep(1000);
            }
            // Sent to the child as the producer. The child's database holds no feature type, so an
            // answer containing RLY1 can only have come from the parent.
            String answer = soap(child + "soap", PRODUCER, PRODUCER_PASSWORD, getFeature("<fes:Filter><fes:PropertyIsEqualTo>"
                    + "<fes:ValueReference>ex:flightId</fes:ValueReference><fes:Literal>RLY1</fes:Literal></fes:PropertyIsEqualTo></fes:Filter>"));
            assertTrue(answer, answer.contains("numberReturned=\"1\"") && answer.contains("RLY1"));
        } finally {
            // waitFor after destroy makes sure the child has exited, releasing its port and log
            // file, before the parent's row is removed.
            process.destroy();
            process.waitFor();
            conn.createStatement().executeUpdate("DELETE FROM PRODUCER1.FLIGHT WHERE FLIGHTID = 'RLY1'");
            conn.close();
        }
    }

    /** The child server on the port, with this JVM's flags and class path; its output goes to target/relay-child.log. */
    private static Process startChild(int port) throws IOException {
        // Uses the same java binary and JVM input arguments as this test JVM; the -D properties
        // added after them give the child its own port, URL, data directory and database.
        List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + "/bin/java");
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.add("-Dwfs.port=" + port);
        command.add("-Dwfs.url=http://localhost:" + port + "/wfs/soap");
        command.add("-Dwfs.dataDir=target/relay-child");
        // A separate in-memory database named child, built from the same install script, so it
        // does not share the parent's database.
        command.add("-Dwfs.db.url=jdbc:h2:mem:child;MODE=Oracle;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:/sql/wfsri_install.sql'");
        command.add("-Dwfs.reroute.enabled=true");
        // base is this JVM's server, which the child is configured to reroute to as its parent.
        command.add("-Dwfs.reroute.parentUrl=" + base + "soap");
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add("org.apache.camel.spring.Main");
        // Errors are merged into output and both go to the log file, so a child that fails to
        // start leaves its reason there.
        return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File("target/relay-child.log")).start();
    }

    private static boolean answers(String url) {
        try {
            // True only once a capabilities document comes back; an IOException, such as a refused
            // connection while the child is still starting, counts as not ready.
            return request("GET", url, null).contains("WFS_Capabilities");
        } catch (IOException notYet) {
            return false;
        }
    }

    /**
     * Builds altitude > low AND altitude < high; for example (8000, 12000) bounds altitude on both
     * sides, with a width of 4000 ft.
     */
    private static String altitudeBand(int low, int high) {
        return "<fes:Filter><fes:And><fes:PropertyIsGreaterThan><fes:ValueReference>ex:altitude</fes:ValueReference><fes:Literal>" + low
                + "</fes:Literal></fes:PropertyIsGreaterThan><fes:PropertyIsLessThan><fes:ValueReference>ex:altitude</fes:ValueReference>"
                + "<fes:Literal>" + high + "</fes:Literal></fes:PropertyIsLessThan></fes:And></fes:Filter>";
    }

    /**
     * Inserts content as is into one Query on ex:Flight, so the schema test can put any element
     * there.
     */
    private static String getFeature(String content) {
        return "<wfs:GetFeature service='WFS' version='2.0.0' " + NS + "><wfs:Query typeNames='ex:Flight'>" + content + "</wfs:Query></wfs:GetFeature>";
    }
}
