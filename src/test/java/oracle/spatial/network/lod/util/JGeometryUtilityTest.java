/*
 * Checks the line helpers of JGeometryUtility on 2D line strings in SRID 8307, using expected
 * ordinates worked out by hand from segment lengths. Most tests build geometries with the line and
 * point helpers and compare the results through assertLine. The concave hull test is the only one
 * that needs a database connection, which it opens on a file in a temporary folder and closes in a
 * finally block.
 */
package oracle.spatial.network.lod.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import oracle.jdbc.pool.OracleDataSource;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.network.lod.LODNetworkException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The geometry helpers of the network library on 2D line strings in SRID 8307, and the concave hull
 * on the Oracle stand-in.
 */
public class JGeometryUtilityTest {

    /**
     * A fresh directory for each test holds the concave hull test's database file and is deleted
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Vertices at the cumulative lengths 0, 5 and 11. */
    private static final JGeometry LINE = line(0, 0, 3, 4, 3, 10);

    /**
     * Takes x,y pairs, so an odd count of ordinates does not form a whole vertex.
     */
    private static JGeometry line(double... ordinates) {
        return JGeometry.createLinearLineString(ordinates, 2, 8307);
    }

    private static JGeometry point(double x, double y) {
        // Gtype 2001 is a 2D point in Oracle's geometry type codes.
        return new JGeometry(2001, 8307, new double[] { x, y }, null, null);
    }

    /**
     * Puts the full text of the geometry in the failure message, and allows a tolerance of 1e-9 on
     * each ordinate.
     */
    private static void assertLine(JGeometry geometry, double... ordinates) {
        assertEquals(JGeometry.GTYPE_CURVE, geometry.getType());
        assertEquals(8307, geometry.getSRID());
        assertArrayEquals(geometry.toStringFull(), ordinates, geometry.getOrdinatesArray(), 1e-9);
    }

    @Test
    public void aLineIsSplitIntoTwoLinesMeetingAtTheSplitPoint() throws Exception {
        // The split point lies at 0.25 × 11 = 2.75, which is 0.55 of the first segment of length
        // 5, so it is (0.55×3, 0.55×4) = (1.65, 2.2).
        JGeometry[] parts = JGeometryUtility.splitGeometry(LINE, 0.25);
        assertLine(parts[0], 0, 0, 1.65, 2.2);
        assertLine(parts[1], 1.65, 2.2, 3, 4, 3, 10);
        // Only line strings can be split, so a point must throw.
        try {
            JGeometryUtility.splitGeometry(point(1, 1), 0.5);
            fail("a point was split");
        } catch (LODNetworkException expected) {
        }
    }

    @Test
    public void aLineIsClippedBetweenTwoFractionsOrTwoSegmentPositions() throws Exception {
        // The clip runs from 0.2 × 11 = 2.2, which gives (1.32, 1.76) on segment 0, to 8.8, which
        // is 3.8 of the 6 units of segment 1 and gives (3, 7.8).
        assertLine(JGeometryUtility.clipGeometry(LINE, 0.2, 0.8), 1.32, 1.76, 3, 4, 3, 7.8);
        // Each end is named by a segment index and a fraction of that segment: half of segment 0
        // is (1.5, 2) and half of segment 1 is (3, 7).
        assertLine(JGeometryUtility.clipGeometry(LINE, 0, 0.5, 1, 0.5), 1.5, 2, 3, 4, 3, 7);
    }

    @Test
    public void positionsOffTheLineOrAtAZeroLengthSegmentStayOnTheLine() throws Exception {
        // A fraction past 1 clamps to the last vertex, so the clip collapses to (3, 10) twice.
        assertLine(JGeometryUtility.clipGeometry(LINE, 1.5, 1), 3, 10, 3, 10);
        // A negative fraction clamps to the start, which leaves the first part with zero length.
        assertLine(JGeometryUtility.splitGeometry(LINE, -0.5)[0], 0, 0, 0, 0);
        // The total length is 2, so half is 1, which falls where the repeated (1, 0) vertex forms
        // the zero-length segment.
        assertArrayEquals(new double[] { 1, 0 }, JGeometryUtility.getPointOnLineString(line(0, 0, 1, 0, 1, 0, 2, 0), 0.5), 1e-9);
    }

    @Test
    public void linesAreConcatenatedReversingTheSecondWhereItsEndTouches() throws Exception {
        // The second line ends at (1, 0), where the first ends, so it is reversed and the shared
        // vertex appears only once.
        assertLine(JGeometryUtility.concatenateGeometry(line(0, 0, 1, 0), line(2, 1, 1, 1, 1, 0), 0.001), 0, 0, 1, 0, 1, 1, 2, 1);
        try {
            JGeometryUtility.concatenateGeometry(line(0, 0, 1, 0), line(5, 5, 6, 6), 0.001);
            fail("lines apart were concatenated");
        } catch (LODNetworkException expected) {
            assertEquals("geom1 and geom2 are not connected.", expected.getMessage());
        }
    }

    @Test
    public void thePointAtAFractionOfTheLengthIsInterpolated() throws Exception {
        // Half of 11 is 5.5, which is 0.5 past the vertex (3, 4) on the vertical segment.
        assertArrayEquals(new double[] { 3, 4.5 }, JGeometryUtility.getPointOnLineString(LINE, 0.5), 1e-9);
    }

    @Test
    public void aLineIsReversed() {
        assertLine(JGeometryUtility.reverseStringDirection(LINE), 3, 10, 3, 4, 0, 0);
    }

    @Test
    public void pointsAreConnectedIntoALine() {
        assertLine(JGeometryUtility.connectPoints(new JGeometry[] { point(0, 0), point(1, 1), point(2, 0) }), 0, 0, 1, 1, 2, 0);
    }

    @Test
    public void aPathLineIsBuiltFromItsLinksReversingThoseRunningBackwards() throws Exception {
        Map<Long, JGeometry> links = new HashMap<Long, JGeometry>();
        links.put(1L, line(0, 0, 1, 0));
        links.put(2L, line(2, 1, 1, 1, 1, 0));
        links.put(3L, line(2, 1, 3, 1));
        // The start point (0, 0) fixes the direction of link 1, and each later link is turned to
        // meet the end of the one before it.
        JGeometry path = JGeometryUtility.computePathGeometryFromLinks(new long[] { 1, 2, 3 }, links, point(0, 0), 0.001);
        assertLine(path, 0, 0, 1, 0, 1, 1, 2, 1, 3, 1);
        // The link geometry stored in the map is itself left reversed afterwards.
        assertLine(links.get(2L), 1, 0, 1, 1, 2, 1);
    }

    @Test
    public void aPathLineIsBuiltFromItsNodes() {
        Map<Long, JGeometry> nodes = new HashMap<Long, JGeometry>();
        nodes.put(7L, point(0, 0));
        nodes.put(8L, point(1, 0));
        nodes.put(9L, point(1, 1));
        assertLine(JGeometryUtility.computePathGeometryFromNodes(new long[] { 7, 8, 9 }, nodes), 0, 0, 1, 0, 1, 1);
        // With a single node, the node's own point is returned rather than a line.
        assertSame(nodes.get(8L), JGeometryUtility.computePathGeometryFromNodes(new long[] { 8 }, nodes));
    }

    @Test
    public void theConcaveHullFollowsTheNotchAndNeedsThreeVertices() throws Exception {
        OracleDataSource ds = new OracleDataSource();
        // H2 opens this file in Oracle compatibility mode.
        ds.setURL("jdbc:h2:file:" + folder.getRoot() + "/db;MODE=Oracle");
        ds.setUser("sa");
        ds.setPassword("");
        Connection conn = ds.getConnection();
        try {
            JGeometry notched = line(0, 0, 10, 0, 10, 10, 5, 2, 0, 10);
            JGeometry hull = JGeometryUtility.concaveHull(notched, 0.005, true, conn);
            assertEquals(8307, hull.getSRID());
            // With the flag true, the hull keeps the notch vertex (5, 2) and closes the ring back
            // at (0, 0).
            assertArrayEquals(new double[] { 0, 0, 10, 0, 10, 10, 5, 2, 0, 10, 0, 0 }, hull.getOrdinatesArray(), 1e-9);
            hull = JGeometryUtility.concaveHull(notched, 0.005, false, conn);
            assertEquals(JGeometry.GTYPE_POLYGON, hull.getType());
            assertArrayEquals(new double[] { 5, 2, 10, 0, 10, 10, 0, 10, 0, 0, 5, 2 }, hull.getOrdinatesArray(), 1e-9);
            try {
                // Two vertices cannot form a hull.
                JGeometryUtility.concaveHull(line(0, 0, 1, 1), 0.005, false, conn);
                fail("a hull of two points");
            } catch (LODNetworkException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().contains("three vertices"));
            }
        } finally {
            conn.close();
        }
    }
}
