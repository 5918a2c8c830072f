/*
 * Tests GetCapabilities, DescribeFeatureType and GetFeature through the KVP and POX routes,
 * against two flights stored in the database before any test runs. The filter cases cover
 * comparisons, spatial operators, nested And and Or, Not, and the refusal of filters that cannot
 * be translated. Each expected flight follows from the stored altitudes and positions. compare
 * builds one comparison and getFeature wraps an optional filter in a Query on ex:Flight. Two tests
 * call server objects directly: one sets the service's maximum count and resets it, the other
 * passes an unparsable request to the GetFeature handler.
 */
package edu.mit.ll.wfsri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.mit.ll.wfsri.core.service.impl.WFSNotificationTransactionalImpl;
import edu.mit.ll.wfsri.wfs.service.impl.GetFeatureHandler;

import java.net.URI;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.xmlbeans.XmlException;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * GetCapabilities, DescribeFeatureType and GetFeature through the running KVP and POX routes.
 */
public class WfsQueryTest extends ServerTestSupport {

    /**
     * Includes GML, needed for the envelopes, polygons and time instants used in the filters.
     */
    private static final String NS = "xmlns:wfs='http://www.opengis.net/wfs/2.0' xmlns:fes='http://www.opengis.net/fes/2.0'"
            + " xmlns:gml='http://www.opengis.net/gml/3.2' xmlns:ex='http://example.org/flights'";

    /** Two stored flights: AAL1 at (-100, 45), UAL2 at (20, 10). */
    @BeforeClass
    public static void storeFlights() throws Exception {
        // startServer returns at once if the server is already up, so this call only makes sure
        // the datasource exists before the inserts.
        startServer();
        Connection conn = datasource.getConnection();
        // POSITION is a point geometry in SRID 4326 whose x and y come from the last two
        // parameters.
        PreparedStatement ps = conn.prepareStatement("INSERT INTO PRODUCER1.FLIGHT (MESSAGE, FLIGHTID, ALTITUDE, POSITION, TXNTIME)"
                + " VALUES (?, ?, ?, MDSYS.SDO_GEOMETRY(2001, 4326, MDSYS.SDO_POINT_TYPE(?, ?, NULL), NULL, NULL), CURRENT_TIMESTAMP)");
        // Each row holds flight id, altitude, x and y. AAL1 flies at 9000 ft and UAL2 at 11000 ft,
        // so 10000 separates them in the altitude filters.
        Object[][] flights = { { "AAL1", 9000, -100, 45 }, { "UAL2", 11000, 20, 10 } };
        for (Object[] f : flights) {
            ps.setString(1, "<ex:Flight xmlns:ex='http://example.org/flights'><ex:flightId>" + f[0] + "</ex:flightId><ex:altitude>"
                    + f[1] + "</ex:altitude></ex:Flight>");
            // Parameters 2 to 5 take f[0] to f[3]; parameter 1 is the XML message.
            for (int i = 0; i < 4; i++) {
                ps.setObject(i + 2, f[i]);
            }
            ps.executeUpdate();
        }
        conn.close();
    }

    @Test
    public void capabilitiesOverKvpAndPoxListTheRegisteredFeatureType() throws Exception {
        // The same request, by GET over KVP and by POST over POX, must list the same feature type.
        String kvp = request("GET", "kvp?service=WFS&request=GetCapabilities", null);
        String pox = post("pox", "<wfs:GetCapabilities service='WFS' " + NS + "/>");
        for (String capabilities : new String[] { kvp, pox }) {
            assertTrue(capabilities, capabilities.contains("WFS_Capabilities"));
            assertTrue(capabilities, capabilities.matches("(?s).*<wfs:FeatureType.*<wfs:Name>ex:Flight</wfs:Name>.*"));
        }
    }

    @Test
    public void kvpCapabilitiesTakeCommaListsAsSeveralValues() throws Exception {
        // Comma lists in AcceptVersions and Sections must be split into several values; with only
        // two sections asked for, OperationsMetadata must be left out.
        String capabilities = request("GET", "kvp?service=WFS&request=GetCapabilities&AcceptVersions=2.0.0,1.1.0&Sections=ServiceIdentification,FeatureTypeList", null);
        assertTrue(capabilities, capabilities.contains("WFS_Capabilities"));
        assertTrue(capabilities, capabilities.contains("ServiceIdentification") && capabilities.contains("<wfs:Name>ex:Flight</wfs:Name>"));
        assertFalse(capabilities, capabilities.contains("<ows:OperationsMetadata"));
    }

    @Test
    public void describeFeatureTypeAnswersTheStoredSchemaOrAnExceptionReport() throws Exception {
        String schema = post("pox", "<wfs:DescribeFeatureType service='WFS' version='2.0.0' " + NS + "><wfs:TypeName>ex:Flight</wfs:TypeName></wfs:DescribeFeatureType>");
        assertTrue(schema, schema.matches("(?s).*DescribeFeatureTypeResponse.*<xs:complexType name=\"FlightType\">.*"));
        // ex:Ship is not registered, so the answer must be an exception report.
        String unknown = post("pox", "<wfs:DescribeFeatureType service='WFS' version='2.0.0' " + NS + "><wfs:TypeName>ex:Ship</wfs:TypeName></wfs:DescribeFeatureType>");
        assertTrue(unknown, unknown.contains("ExceptionReport") && unknown.contains("OperationProcessingFailed"));
    }

    @Test
    public void getFeatureAnswersTheStoredFeaturesTheFilterSelects() throws Exception {
        String all = post("pox", getFeature(""));
        assertTrue(all, all.contains("AAL1") && all.contains("UAL2"));
        String equal = post("pox", getFeature("<fes:PropertyIsEqualTo><fes:ValueReference>ex:flightId</fes:ValueReference><fes:Literal>UAL2</fes:Literal></fes:PropertyIsEqualTo>"));
        assertTrue(equal, equal.contains("numberReturned=\"1\"") && equal.contains("UAL2"));
        // The box from (-110, 40) to (-90, 50) holds AAL1 at (-100, 45) but not UAL2 at (20, 10).
        String bbox = post("pox", getFeature("<fes:BBOX><fes:ValueReference>ex:position</fes:ValueReference><gml:Envelope srsName='urn:ogc:def:crs:EPSG::4326'>"
                + "<gml:lowerCorner>-110 40</gml:lowerCorner><gml:upperCorner>-90 50</gml:upperCorner></gml:Envelope></fes:BBOX>"));
        assertTrue(bbox, bbox.contains("numberReturned=\"1\"") && bbox.contains("AAL1"));
        // A closed square from x 10 to 30 and y 0 to 20. UAL2 at (20, 10) lies inside and AAL1 at
        // (-100, 45) outside, so Intersects selects UAL2 and Disjoint selects AAL1.
        String polygon = "<fes:ValueReference>ex:position</fes:ValueReference><gml:Polygon gml:id='p' srsName='urn:ogc:def:crs:EPSG::4326'>"
                + "<gml:exterior><gml:LinearRing><gml:posList>10 0 30 0 30 20 10 20 10 0</gml:posList></gml:LinearRing></gml:exterior></gml:Polygon>";
        String intersects = post("pox", getFeature("<fes:Intersects>" + polygon + "</fes:Intersects>"));
        assertTrue(intersects, intersects.contains("numberReturned=\"1\"") && intersects.contains("UAL2"));
        String disjoint = post("pox", getFeature("<fes:Disjoint>" + polygon + "</fes:Disjoint>"));
        assertTrue(disjoint, disjoint.contains("AAL1") && !disjoint.contains("UAL2"));
    }

    @Test
    public void twoLiteralsAreComparedAsValues() throws Exception {
        // Two equal literals involve no property, so the condition holds for every row and both
        // flights return; the apostrophe in O'Hare must survive translation.
        String equal = post("pox", getFeature("<fes:PropertyIsEqualTo><fes:Literal>O'Hare</fes:Literal><fes:Literal>O'Hare</fes:Literal></fes:PropertyIsEqualTo>"));
        assertTrue(equal, equal.contains("AAL1") && equal.contains("UAL2"));
    }

    @Test
    public void filtersThatCannotBeTranslatedAreRefusedWithTheReason() throws Exception {
        String after = "<fes:After><fes:ValueReference>ex:reportTime</fes:ValueReference><gml:TimeInstant gml:id='t'>"
                + "<gml:timePosition>2030-01-01T00:00:00Z</gml:timePosition></gml:TimeInstant></fes:After>";
        String polygon = "<fes:ValueReference>ex:position</fes:ValueReference><gml:Polygon gml:id='p' srsName='urn:ogc:def:crs:EPSG::4326'>"
                + "<gml:exterior><gml:LinearRing><gml:posList>10 0 30 0 30 20 %s</gml:posList></gml:LinearRing></gml:exterior></gml:Polygon>";
        // closed repeats the first corner; unclosed ends at the third corner, so its ring is not
        // closed and must be refused with a message naming LinearRing.
        String closed = String.format(polygon, "10 0"), unclosed = String.format(polygon, "");
        // Each case pairs a filter with text the report must contain. An And or a Not around an
        // untranslatable part must be refused as a whole.
        String[][] cases = { { "<fes:DWithin>" + closed + "<fes:Distance uom='m'>10</fes:Distance></fes:DWithin>", "DWithin is not supported" },
            { after, "not supported" }, { "<fes:And>" + compare("EqualTo", "ex:flightId", "AAL1") + after + "</fes:And>", "not supported" },
            { "<fes:Not><fes:Intersects>" + closed + "</fes:Intersects></fes:Not>", "not supported" },
            { "<fes:Intersects>" + unclosed + "</fes:Intersects>", "LinearRing" } };
        for (String[] c : cases) {
            String report = post("pox", getFeature(c[0]));
            assertTrue(report, report.contains("ExceptionReport") && report.contains(c[1]));
        }
    }

    @Test
    public void nestedAndOrAreJoinedByTheirParentsOperator() throws Exception {
        // AAL1 meets the first And: below 10000 and id AAL1. UAL2 is above 10000 but outside the
        // box of the second And. Only AAL1 is returned if each inner And is evaluated on its own
        // and the two results are joined by Or.
        String nested = post("pox", getFeature("<fes:Or><fes:And>" + compare("LessThan", "ex:altitude", "10000") + compare("EqualTo", "ex:flightId", "AAL1")
                + "</fes:And><fes:And>" + compare("GreaterThan", "ex:altitude", "10000") + "<fes:BBOX><fes:ValueReference>ex:position</fes:ValueReference>"
                + "<gml:Envelope srsName='urn:ogc:def:crs:EPSG::4326'><gml:lowerCorner>-110 40</gml:lowerCorner><gml:upperCorner>-90 50</gml:upperCorner>"
                + "</gml:Envelope></fes:BBOX></fes:And></fes:Or>"));
        assertTrue(nested, nested.contains("AAL1") && !nested.contains("UAL2"));
    }

    @Test
    public void notSelectsTheComplementOnTypedAndUntypedProperties() throws Exception {
        // Each case holds operator, property, literal, kept flight and excluded flight.
        // Not(altitude >= 10000) keeps AAL1 at 9000, Not(id = AAL1) keeps UAL2, and Not(altitude <
        // 10000) keeps UAL2. The property is written as a "./" path in the first two cases and as
        // a bare name in the third.
        String[][] cases = { { "GreaterThanOrEqualTo", "./ex:altitude", "10000", "AAL1", "UAL2" }, { "EqualTo", "./ex:flightId", "AAL1", "UAL2", "AAL1" },
            { "LessThan", "ex:altitude", "10000", "UAL2", "AAL1" } };
        for (String[] c : cases) {
            String not = post("pox", getFeature("<fes:Not>" + compare(c[0], c[1], c[2]) + "</fes:Not>"));
            assertTrue(not, not.contains(c[3]) && !not.contains(c[4]));
        }
    }

    @Test
    public void aMalformedRequestGetsAnExceptionReport() throws Exception {
        for (String request : new String[] { "not xml", "<wfs:Unknown " + NS + "/>" }) {
            String report = post("pox", request);
            assertTrue(report, report.contains("ExceptionReport"));
            // The report must come from the service, not from an error page of the HTTP container.
            assertFalse(report, report.contains("HTTP ERROR"));
        }
    }

    @Test
    public void describeFeatureTypeOfTwoTypesLinksEachTypeByAValidUrl() throws Exception {
        String schema = post("pox", "<wfs:DescribeFeatureType service='WFS' version='2.0.0' " + NS + "><wfs:TypeName>ex:Flight</wfs:TypeName>"
                + "<wfs:TypeName>ex:Ship</wfs:TypeName></wfs:DescribeFeatureType>");
        // One schemaLocation per requested type, expected in the order Flight, then Ship.
        Matcher link = Pattern.compile("schemaLocation=\"([^\"]*)\"").matcher(schema);
        for (String type : new String[] { "Flight", "Ship" }) {
            assertTrue(schema, link.find());
            // The link is read from XML text, so &amp; must become & before the query is parsed.
            String query = new URI(link.group(1).replace("&amp;", "&")).getRawQuery();
            // 23 is the length of "describeFeatureTypeXml=", so the substring starts at the
            // encoded request that this parameter carries.
            String request = URLDecoder.decode(query.substring(query.indexOf("describeFeatureTypeXml=") + 23), "UTF-8");
            // Each link's request must end with its own type as the last TypeName.
            assertTrue(request, request.matches("(?s)<(\\w+:)?DescribeFeatureType .*:" + type + "</(\\w+:)?TypeName></(\\w+:)?DescribeFeatureType>"));
        }
    }

    @Test
    public void getFeatureReturnsNoMoreThanTheCountOrTheConfiguredMaximum() throws Exception {
        // count='1' is added as an attribute of GetFeature itself.
        String counted = post("pox", getFeature("").replace("version='2.0.0'", "version='2.0.0' count='1'"));
        assertTrue(counted, counted.contains("numberReturned=\"1\""));
        // The bean is the running server's own, so the cap set here applies to the next request;
        // the finally block puts 0 back for later tests.
        WFSNotificationTransactionalImpl service = server.getBean("wfsService", WFSNotificationTransactionalImpl.class);
        service.setMaxGetFeatureCount(1);
        try {
            // altitude > 0 matches both stored flights, so a single result shows the cap, not the
            // filter, did the limiting.
            String capped = post("pox", getFeature(compare("GreaterThan", "ex:altitude", "0")));
            assertTrue(capped, capped.contains("numberReturned=\"1\""));
        } finally {
            service.setMaxGetFeatureCount(0);
        }
    }

    @Test
    public void aGetFeatureThatCannotBeParsedFailsWithTheParseError() throws Exception {
        try {
            // The root has the GetFeature name but a foreign namespace, so it cannot parse as a
            // WFS request; the handler must wrap the XmlException in an IllegalArgumentException.
            new GetFeatureHandler(datasource).execute("<wfs:GetFeature xmlns:wfs='http://example.org/not-wfs'/>");
            fail("no failure");
        } catch (IllegalArgumentException e) {
            assertEquals(XmlException.class, e.getCause().getClass());
        }
    }

    /**
     * For example, compare("LessThan", "ex:altitude", "10000") gives a PropertyIsLessThan with
     * that value reference and literal.
     */
    static String compare(String operator, String property, String literal) {
        return "<fes:PropertyIs" + operator + "><fes:ValueReference>" + property + "</fes:ValueReference><fes:Literal>" + literal
                + "</fes:Literal></fes:PropertyIs" + operator + ">";
    }

    /**
     * An empty filter yields a Query with no fes:Filter, which asks for every stored flight.
     */
    private static String getFeature(String filter) {
        return "<wfs:GetFeature service='WFS' version='2.0.0' " + NS + "><wfs:Query typeNames='ex:Flight'>"
                + (filter.isEmpty() ? "" : "<fes:Filter>" + filter + "</fes:Filter>") + "</wfs:Query></wfs:GetFeature>";
    }
}
