package oracle.spatial.network.lod.util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.network.lod.LODNetworkException;
import oracle.spatial.util.JDBCUtil;
import oracle.spatial.util.Logger;

/**
 * This class provides the utility functions to compute or modify JGeometry.
 * This class does not support three dimensional point data.
*/
public class JGeometryUtility
{

    private static final Logger logger = Logger.getLogger(JGeometryUtility.class.getName());

    /**
     * Result codes of getConnectFlag; only LINE_CONN_FLAG_REV_NEITHER and
     * LINE_CONN_FLAG_REV_SECOND are accepted by concatenateGeometry, the other values make it
     * throw.
     */
    private static final int LINE_CONN_FLAG_NOT_CONNECTED  = -1;
    private static final int LINE_CONN_FLAG_REV_NEITHER    = 0;
    private static final int LINE_CONN_FLAG_REV_FIRST      = 1;
    private static final int LINE_CONN_FLAG_REV_SECOND     = 2;
    private static final int LINE_CONN_FLAG_REV_BOTH       = 3;

    /**
     * Only static helpers are offered, so no instance is ever created.
     */
    private JGeometryUtility() {
    }

    /**
     *  Returns two JavaGeometry created by splitting the specified JavaGeometry
     *  at the specified point.
     *  @param geom a JavaGeometry that represents a LINESTRING.
     *  @param position value indicating the position of the split point
     *  relative to the geometry. 0 indicates the start of the geometry, and 1
     *  indicates the end.
     *  @return an array of two JavaGeometry split from the input JavaGeometry.
     *  @throws LODNetworkException if the input geometry is not a LINESTRING.
     */
    public static JGeometry[] splitGeometry(JGeometry geom, double position)
        throws LODNetworkException
    {

        JGeometry geoms[] = new JGeometry[2];
        JGeometry l1 = clipGeometry(geom, 0.0, position);
        JGeometry l2 = clipGeometry(geom, position, 1.0);

        geoms[0] = l1;
        geoms[1] = l2;

        return geoms;
    }


    /**
     *  Returns a JavaGeometry created by clipping the specified JavaGeometry
     *  between the specified start and end points.
     *  @param geom a JavaGeometry that represents a LINESTRING.
     *  @param start value indicating the position of the start point relative
     *  to the geometry. 0 indicates the start of the geometry, and 1 indicates
     *  the end.
     *  @param end value indicating the position of the end point relative to
     *  the geometry. 0 indicates the start of the geometry, and 1 indicates the
     *  end.
     *  @return a JavaGeometry clipped from the input JavaGeometry.
     *  @throws LODNetworkException if the input geometry is not a LINESTRING or start is
     *  larger than end.
     */
    public static JGeometry clipGeometry(JGeometry geom, double start,
                                         double end)
        throws LODNetworkException
    {

        if (geom == null)
            return null;

        if (!isLineStringGeometry(geom)) {
            logger.error("Input geometry is not line string.",
                         "JGeometryUtility", "clipGeometry");
            logger.debug("geom=" + geom.toStringFull(), "JGeometryUtility",
                         "clipGeometry");
            throw new LODNetworkException("Input geometry is not line string.");
        }

        // Values below 0 or above 1 are pulled back onto the line before they are converted to
        // segment positions.
        start = Math.min(Math.max(start, 0.0), 1.0);
        end = Math.min(Math.max(end, 0.0), 1.0);

        int dim = geom.getDimensions();
        double[] ords = geom.getOrdinatesArray();
        double geomDist[] = getLineStringGeomLengths(geom);

        // Both positions use the same cumulative length table, so start and end are measured
        // against the same total length.
        PointIndex startP = getPointIndexOnLineString(ords, dim, geomDist, start);
        PointIndex endP = getPointIndexOnLineString(ords, dim, geomDist, end);

        // The fractions are turned into segment positions so the index based overload can do the
        // clipping.
        return clipGeometry(geom, startP.index, startP.percentage, endP.index,
                            endP.percentage);
    }

    public static JGeometry clipGeometry(JGeometry geom, int iStrt, double startpt,
                                         int iEnd, double endpt)
        throws LODNetworkException
    {

        if (geom == null)
            return null;

        if (!isLineStringGeometry(geom)) {
            logger.error("Input geometry is not line string.",
                         "JGeometryUtility", "clipGeometry");
            logger.debug("geom=" + geom.toStringFull(), "JGeometryUtility",
                         "clipGeometry");
            throw new LODNetworkException("Input geometry is not line string.");
        }

        // An index pair is a segment start vertex plus a fraction along that segment, so order is
        // compared by index first and by fraction only within the same segment.
        if (((iStrt == iEnd) && (startpt > endpt)) || (iStrt > iEnd)) {
            logger.error("Start point must be located before end point. "
                         + "[" + iStrt + ", " + startpt + " - " + iEnd + ", " +
                         endpt + "]",
                         "JGeometryUtility", "clipGeometry");
            throw new LODNetworkException("Start position cannot be after end position.");
        }

        int srid = geom.getSRID();
        int dim = geom.getDimensions();
        double[] ords = geom.getOrdinatesArray();

        // One slot for the interpolated start point, one per whole vertex iStrt+1 through iEnd,
        // and one for the interpolated end point. For example iStrt=1 and iEnd=3 give 4 points:
        // start, vertex 2, vertex 3, end.
        double[] lineptsout = new double[(iEnd - iStrt + 2) * dim];

        // Copies the whole vertices into slots 1 to iEnd-iStrt; slot 0 and the last slot are
        // overwritten with interpolated points below.
        for (int i = iStrt + 1; i <= iEnd; i++) {
            for (int j = 0; j < dim; j++) {
                lineptsout[(i - iStrt) * dim + j] = ords[i * dim + j];
            }
        }

        // start point
        lineptsout[0] = ords[iStrt * dim] +
            (ords[(iStrt + 1) * dim] - ords[iStrt * dim]) * startpt;
        // The start point lies on segment iStrt at fraction startpt of its length, so vertex
        // iStrt+1 must exist; getPointIndexOnLineString never returns the last vertex as an index
        // for that reason.
        lineptsout[1] = ords[iStrt * dim + 1] +
            (ords[(iStrt + 1) * dim + 1] - ords[iStrt * dim + 1]) * startpt;
        // end point
        lineptsout[(lineptsout.length / dim - 1) * dim] =
            ords[iEnd * dim] +
            (ords[(iEnd + 1) * dim] - ords[iEnd * dim]) * endpt;
        // The end point lies on segment iEnd at fraction endpt, between vertex iEnd and vertex
        // iEnd+1.
        lineptsout[(lineptsout.length / dim - 1) * dim + 1] =
            ords[iEnd * dim + 1] +
            (ords[(iEnd + 1) * dim + 1] - ords[iEnd * dim + 1]) * endpt;

        return JGeometry.createLinearLineString(lineptsout, dim, srid);

    }


    /**
     *  Returns a JavaGeometry created by connecting the two JavaGeometry's.
     *  The input JavaGeometry's must be LINESTRINGs; a null input returns
     *  the other one.
     *  The last point of geom1 must coincide, within the tolerance, with the
     *  first point of geom2, or with the last point of geom2, in which case
     *  geom2 is reversed before it is appended.
     *
     *  @param geom1 the first line string.
     *  @param geom2 the second line string.
     *  @param tol the tolerance used to compare the connecting points.
     *  @return JGeometry concatenated from two Java Geometry.
     *  @throws LODNetworkException if the inputs are not LINESTRING, or these two
     *  geometries are not connected as described above.
     */
    public static JGeometry concatenateGeometry(JGeometry geom1,
                                                JGeometry geom2,
                                                double tol)
        throws LODNetworkException
    {

        // With one input null, the other is returned as it is, as long as it is a line string;
        // when both are null this throws.
        if (geom1 == null) {
            if (isLineStringGeometry(geom2))
                return geom2;
            logger.error("geom2 is not line string geometry.",
                         "JGeometryUtility", "concatenateGeometry");
            if (geom2 != null)
                logger.debug("geom2=" + geom2.toStringFull(),
                             "JGeometryUtility", "concatenateGeometry");
            else
                logger.debug("geom2=null", "JGeometryUtility",
                             "concatenateGeometry");
            throw new LODNetworkException("geom2 is not line string geometry.");
        }
        if (geom2 == null) {
            if (isLineStringGeometry(geom1))
                return geom1;
            logger.error("geom1 is not line string geometry.",
                         "JGeometryUtility", "concatenateGeometry");
            if (geom1 != null)
                logger.debug("geom1=" + geom1.toStringFull(),
                             "JGeometryUtility", "concatenateGeometry");
            else
                logger.debug("geom1=null", "JGeometryUtility",
                             "concatenateGeometry");
            throw new LODNetworkException("geom1 is not line string geometry.");
        }

        if (!isLineStringGeometry(geom1)) {
            logger.error("geom1 is not line string geometry.",
                         "JGeometryUtility", "concatenateGeometry");
            if (geom1 != null)
                logger.debug("geom1=" + geom1.toStringFull(),
                             "JGeometryUtility", "concatenateGeometry");
            else
                logger.debug("geom1=null", "JGeometryUtility",
                             "concatenateGeometry");
            throw new LODNetworkException("geom1 is not line string geometry.");
        }

        if (!isLineStringGeometry(geom2)) {
            logger.error("geom2 is not line string geometry.",
                         "JGeometryUtility", "concatenateGeometry");
            if (geom2 != null)
                logger.debug("geom2=" + geom2.toStringFull(),
                             "JGeometryUtility", "concatenateGeometry");
            else
                logger.debug("geom2=null", "JGeometryUtility",
                             "concatenateGeometry");
            throw new LODNetworkException("geom2 is not line string geometry.");
        }

        // The order of the tests in getConnectFlag decides the result when more than one pair of
        // ends touches, and end-to-start is preferred.
        int connectFlag = getConnectFlag(geom1, geom2, tol);

        boolean revSecond = false;

        switch (connectFlag) {
            case LINE_CONN_FLAG_NOT_CONNECTED:
                logger.error("geom1 and geom2 are not connected.",
                             "JGeometryUtility", "concatenateGeometry");
                if (geom1 != null)
                    logger.debug("geom1=" + geom1.toStringFull(),
                                 "JGeometryUtility", "concatenateGeometry");
                else
                    logger.debug("geom1=null", "JGeometryUtility",
                                 "concatenateGeometry");
                if (geom2 != null)
                    logger.debug("geom2=" + geom2.toStringFull(),
                                 "JGeometryUtility", "concatenateGeometry");
                else
                    logger.debug("geom2=null", "JGeometryUtility",
                                 "concatenateGeometry");
                throw new LODNetworkException("geom1 and geom2 are not connected.");
            case LINE_CONN_FLAG_REV_FIRST:
                logger.error("geom1 needs to be reversed.", "JGeometryUtility",
                             "concatenateGeometry");
                if (geom1 != null)
                    logger.debug("geom1=" + geom1.toStringFull(),
                                 "JGeometryUtility", "concatenateGeometry");
                else
                    logger.debug("geom1=null", "JGeometryUtility",
                                 "concatenateGeometry");
                if (geom2 != null)
                    logger.debug("geom2=" + geom2.toStringFull(),
                                 "JGeometryUtility", "concatenateGeometry");
                else
                    logger.debug("geom2=null", "JGeometryUtility",
                                 "concatenateGeometry");
                throw new LODNetworkException("geom1 needs to be reversed.");
            case LINE_CONN_FLAG_REV_SECOND:
                revSecond = true;
                break;
            case LINE_CONN_FLAG_REV_BOTH:
                logger.error("Both geom1 and geom2 need to be reversed.",
                             "JGeometryUtility", "concatenateGeometry");
                if (geom1 != null)
                    logger.debug("geom1=" + geom1.toStringFull(),
                                 "JGeometryUtility", "concatenateGeometry");
                else
                    logger.debug("geom1=null", "JGeometryUtility",
                                 "concatenateGeometry");
                if (geom2 != null)
                    logger.debug("geom2=" + geom2.toStringFull(),
                                 "JGeometryUtility", "concatenateGeometry");
                else
                    logger.debug("geom2=null", "JGeometryUtility",
                                 "concatenateGeometry");
                throw new LODNetworkException("Both geom1 and geom2 need to be reversed.");
            default:
                break;
        }

        // The result takes its dimensions and SRID from geom1, so both inputs are expected to use
        // the same number of dimensions.
        double[] ords1 = geom1.getOrdinatesArray();
        double[] ords2 = geom2.getOrdinatesArray();

        int dim = geom1.getDimensions();

        // The shared vertex is stored once. For example 3 points plus 4 points give 6 points.
        double[] ordnew =
            new double[(geom1.getNumPoints() + geom2.getNumPoints() - 1) * dim];

        if (!revSecond) {
            // Do nothing for geom1
            System.arraycopy(ords1, 0, ordnew, 0, ords1.length);

            // The first coordinates of geom2 connects the last coordinate of geom1.
            // So we are not including it to the new line geometry.
            System.arraycopy(ords2, dim, ordnew, ords1.length,
                             ords2.length - dim);
        } else {
            // Reversing geom2
            double[] revOrds = new double[ords2.length];

            // Point i of geom2 goes to position n-1-i, so revOrds begins with geom2's last point,
            // which is the one that touches geom1's last point.
            int numPtsGeom2 = (ords2.length / dim);

            for (int i = 0; i < numPtsGeom2; i++) {
                int revIndGeom2 = numPtsGeom2 - i - 1;
                for (int j = 0; j < dim; j++)
                    revOrds[revIndGeom2 * dim + j] = ords2[i * dim + j];
            }

            // Do nothing for geom1
            System.arraycopy(ords1, 0, ordnew, 0, ords1.length);
            // Skips the first point of the reversed geom2, because it duplicates the joint already
            // copied from geom1.
            System.arraycopy(revOrds, dim, ordnew, ords1.length,
                             revOrds.length - dim);
        }

        return JGeometry.createLinearLineString(ordnew, dim, geom1.getSRID());
    }

    /**
     * Compares ends in a fixed order: geom1 end to geom2 start first, then to geom2 end, then
     * geom1 start to each end of geom2.
     */
    private static int getConnectFlag(JGeometry geom1, JGeometry geom2,
                                      double tol) {
        int dim = geom1.getDimensions();

        if (isSamePoint(geom1.getLastPoint(), geom2.getFirstPoint(), dim, tol))
            return LINE_CONN_FLAG_REV_NEITHER;
        else if (isSamePoint(geom1.getLastPoint(), geom2.getLastPoint(), dim, tol))
            return LINE_CONN_FLAG_REV_SECOND;
        else if (isSamePoint(geom1.getFirstPoint(), geom2.getFirstPoint(), dim, tol))
            return LINE_CONN_FLAG_REV_FIRST;
        else if (isSamePoint(geom1.getFirstPoint(), geom2.getLastPoint(), dim, tol))
            return LINE_CONN_FLAG_REV_BOTH;
        else
            // Not connected
            return LINE_CONN_FLAG_NOT_CONNECTED ;
    }

    /**
     *  Returns the point located on a line at the given fraction of its length.
     *
     *  @param geom the line string geometry.
     *  @param percentLength the fraction of the length; values outside 0 to 1
     *  are clamped to that range.
     *  @return ords containing x,y,(z) cordinates of the point, or null if geom is null.
     *  @throws LODNetworkException if the input is not a LINESTRING.
     */
    public static double[] getPointOnLineString(JGeometry geom,
                                                double percentLength)
        throws LODNetworkException
    {
        // The segment position is found first and then interpolated into coordinates.
        PointIndex pi = getPointIndexOnLineString(geom, percentLength);
        return getPointOrdinates(geom, pi);
    }

    private static PointIndex getPointIndexOnLineString(JGeometry geom,
                                                        double percentLength)
        throws LODNetworkException
    {

        if (geom == null)
            return null;

        if (!isLineStringGeometry(geom)) {
            logger.error("Input geometry is not line string.",
                         "JGeometryUtility", "clipGeometry");
            logger.debug("geom=" + geom.toStringFull(), "JGeometryUtility",
                         "clipGeometry");
            throw new LODNetworkException("Input geometry is not line string.");
        }

        // Fractions outside 0 to 1 are clamped here so that the lookup below only sees values in
        // that range.
        if (percentLength < 0.0)
            percentLength = 0.0;
        if (percentLength > 1.0)
            percentLength = 1.0;

        int numDim = geom.getDimensions();
        double[] ords = geom.getOrdinatesArray();

        double geomDist[] = getLineStringGeomLengths(geom);

        return getPointIndexOnLineString(ords, numDim, geomDist, percentLength);
    }

    /**
     * Returns cumulative lengths from the first vertex, one per vertex. For example
     * (0,0),(3,4),(3,10) gives 0, 5, 11.
     */
    private static double[] getLineStringGeomLengths(JGeometry geom) {
        int numDim = geom.getDimensions();
        double[] ords = geom.getOrdinatesArray();
        int numVtx = geom.getNumPoints();

        double dist[] = new double[numVtx];

        // The first node is 0 from the starting vertex
        dist[0] = 0;

        double[] pt1 = new double[numDim];
        double[] pt2 = new double[numDim];

        for (int gi = 0; gi < numVtx - 1; gi++) {
            // Accumulate the distance between two points.

            for (int dim = 0; dim < numDim; dim++) {
                pt1[dim] = ords[numDim * gi + dim];
                pt2[dim] = ords[numDim * (gi + 1) + dim];
            }

            // Each entry adds the straight-line length of one segment to the entry before it, so
            // the array never decreases.
            dist[gi + 1] = dist[gi] + euclideanDistance(pt1, pt2);
        }
        return dist;
    }


    private static PointIndex getPointIndexOnLineString(double[] ords,
                                                        int numDim,
                                                        double[] dist,
                                                        double percentLength) throws LODNetworkException {

        if (percentLength == 0.0) {
            return new PointIndex(0, 0.0);
        } else if (percentLength == 1.0) {
            // A fraction of 1 is returned as the end of the last segment rather than as the last
            // vertex, so index+1 is still a valid vertex for the interpolation that follows.
            return new PointIndex(dist.length - 2, 1.0);
        }

        // Calculating points
        // We first find the suspect node based on the total length of the array and the percentage given.
        // Example: (0,5,20,35,50), the total length is 50, percentage 0.5 gives 25.
        // So the suspect node is 20 and the distance to be covered along the edge/link is 25-20 = 5;
        // the edge length is 35-20 = 15, so the inner percentage is 5/15 = 0.33.
        int suspectNode = 0;
        // The last cumulative length is the length of the whole line.
        double totalLinkLength = dist[dist.length - 1];

        double newLength = percentLength * totalLinkLength;

        // Finds the segment that contains the target length. dist[0] is 0 and newLength is
        // positive here, so the "less than" branch is only taken when di is at least 1 and di-1 is
        // valid.
        for (int di = 0; di <= dist.length - 1; di++) {
            // A target that lands exactly on a vertex starts at that vertex with a remaining
            // length of 0, which gives an inner fraction of 0.
            if (newLength == dist[di]) {
                // Exact vertex
                newLength = 0;
                suspectNode = di;
                break;
            } else if (newLength < dist[di]) {
                //Compute the distance along the edge/link
                newLength = newLength - dist[di - 1];
                suspectNode = di - 1;
                break;
            }
        }

        double[] pt1 = new double[numDim];
        double[] pt2 = new double[numDim];

        //Setting the point coordinates
        for (int i = 0; i < numDim; i++) {
            pt1[i] = ords[suspectNode * numDim + i];
            pt2[i] = ords[(suspectNode + 1) * numDim + i];
        }

        // Remaining length divided by segment length; in the comment's example, 5 / 15 gives about
        // 0.33.
        double innerEdgePercent = newLength == 0 ? 0 : newLength / euclideanDistance(pt1, pt2);

        return new PointIndex(suspectNode, innerEdgePercent);
    }

    private static double euclideanDistance(double[] pt1, double[] pt2) {
        double sqrdSum = 0;

        for (int dim = 0; dim < pt1.length; dim++)
            sqrdSum += (pt2[dim] - pt1[dim]) * (pt2[dim] - pt1[dim]);

        return Math.sqrt(sqrdSum);
    }

    /**
     * Interpolates linearly on segment pi.index, where 0 gives that vertex and 1 gives the next
     * one.
     */
    private static double[] getPointOrdinates(JGeometry geom,
                                              PointIndex pi) {

        int numDim = geom.getDimensions();
        double[] ords = geom.getOrdinatesArray();

        int vertex = pi.index;
        double percent = pi.percentage;

        double[] firstpoint = new double[numDim];
        double[] secondpoint = new double[numDim];

        for (int i = 0, IBase = vertex * numDim; i < numDim; i++)
            firstpoint[i] = ords[IBase + i];

        for (int i = 0, IBase = vertex * numDim + numDim; i < numDim; i++)
            secondpoint[i] = ords[IBase + i];

        double[] ordinates = new double[numDim];
        for (int i = 0; i < numDim; i++) {
            ordinates[i] =
                    firstpoint[i] + (secondpoint[i] - firstpoint[i]) * percent;
        }

        return ordinates;
    }


    /**
     *  Check whether a JavaGeometry is a LINESTRING.
     *  The input JavaGeomtry cannot be null and it must
     *  not have any circular arcs.
     *
     *  @param geom a java geometry.
     *  @return true if a java geometry is a Line String.
     */
    public static boolean isLineStringGeometry(JGeometry geom) {

        if (geom != null) {
            // Only simple curves count; multi-line or other types return false, as do curves with
            // any circular arc.
            if (geom.getType() == JGeometry.GTYPE_CURVE) {
                // No support for Circular Arcs
                if (geom.hasCircularArcs())
                    return false;

                return true;
            }
        }
        return false;
    }

    /**
     * index is the vertex at which a segment starts, and percentage is the fraction of that
     * segment's length measured from that vertex.
     */
    private static class PointIndex {
        private int index;
        private double percentage;

        PointIndex(int i, double p) {
            this.index = i;
            this.percentage = p;
        }

    }

    /**
     *  Reverse the point order of a line.
     *
     *  @param geometry the line geometry.
     *  @return a new line geometry with the points in reverse order.
     */
    public static JGeometry reverseStringDirection(JGeometry geometry) {
        // (5,6),(3,4),(1,2) becomes (1,2),(3,4),(5,6)
        double[] revOrds =
            new double[geometry.getOrdinatesArray().length];

        int numOfDims = geometry.getDimensions();

        double[] ords = geometry.getOrdinatesArray();

        // Output point i takes input point n-1-i, and the ordinates within each point keep their
        // order.
        for (int i = 0; i < ords.length / numOfDims; i++) {
            for (int j = 0; j < numOfDims; j++)
                revOrds[i * numOfDims + j] =
                        ords[ords.length - (i + 1) * numOfDims + j];
        }
        // Always builds a new linear line string; the input geometry is left unchanged.
        return JGeometry.createLinearLineString(revOrds, numOfDims, geometry.getSRID());
    }


    /**
     *  Check whether the input ordinates are same.
     *
     *  @param ords1 is the ordinates of the first point to compare.
     *  @param ords2 is the ordinates of the second point to compare.
     *  @param numOfDims is the number of ordinates to compare.
     *  @param tol is the tolerance of the ordinates.
     *  @return true if the input ordinates are same.
     */
    public static boolean isSamePoint(double[] ords1, double[] ords2,
                                      int numOfDims, double tol) {

        // Each ordinate is tested on its own, so this is a box test and not a Euclidean distance.
        // A difference exactly equal to tol still counts as the same point, and a negative tol
        // only matches when the difference is negative, which cannot happen;
        // isLineStringGeometryFlipped passes the absolute value.
        for (int i = 0; i < numOfDims; i++) {
            if (Math.abs(ords1[i] - ords2[i]) > tol)
                return false;
        }

        return true;
    }

    /**
     *  Connects the point one-by-one sequentially to build a JGeometry.
     *  All JGeometry points need to have same number of dimensions. Data
     *  is not validated. The result is not simplified. The SRID is taken from
     *  the first geometry.
     *
     *  @param geoms a JGeometry array of points.
     *  @return a line string through the points, the single input geometry,
     *  or null for an empty array.
     */
    public static JGeometry connectPoints(JGeometry[] geoms)
    {
        // An empty array gives null, and a single element is returned as the given point geometry
        // rather than as a line.
        if (geoms.length < 1)
            return null;
        else if (geoms.length == 1)
            return geoms[0];

        int numOfDims = geoms[0].getDimensions();

        int srid = geoms[0].getSRID();

        // One point per input geometry, with the dimension count taken from the first one.
        double[] ords = new double[numOfDims * geoms.length];

        for (int i = 0; i < geoms.length; i++)
        {
            double[] geoPoint = geoms[i].getPoint();
            for (int j = 0; j < numOfDims; j++)
            {
                ords[i * numOfDims + j] = geoPoint[j];
            }
        }

        return JGeometry.createLinearLineString(ords, numOfDims, srid);
    }

    /**
     *  Compute Java Geometry using the array given by linksIDs, and the map.
     *  The link geometries are concatenated starting at the start node;
     *  link geometries running the opposite way are reversed and replaced
     *  in the map.
     *
     *  @param linksIDs the link IDs in path order.
     *  @param updatemap containing key and (Java geometry) value.
     *  @param startNode the geometry of the start node.
     *  @param tol the tolerance used to compare points.
     *  @return JavaGeometry of the partial path.
     */
    public static JGeometry computePathGeometryFromLinks(long[] linksIDs,
                                                         Map<Long, JGeometry> updatemap,
                                                         JGeometry startNode,
                                                         double tol)
        throws LODNetworkException
    {
        // If linksIDs has length of 0, return null.
        JGeometry prevLine  = null;

        if (linksIDs.length > 0)
        {
            // firstPoint is where the next link has to start. It begins at the start node and
            // afterwards follows the last point of the path built so far.
            double[] firstPoint = startNode.getPoint();
            int      numOfDims  = startNode.getDimensions();

            for (int linksIDsIndex = 0; linksIDsIndex < linksIDs.length;
                 linksIDsIndex++) {
                // JavaGeometry for this Run (link geometry)
                JGeometry currentLine = updatemap.get(linksIDs[linksIDsIndex]);

                // Link IDs that have no entry in the map are skipped without any error.
                if (currentLine != null)
                {
                    //if the link geometry is opposite, it gets reversed
                    if (isLineStringGeometryFlipped(currentLine, firstPoint, numOfDims, tol)) {
                        currentLine = reverseStringDirection(currentLine);
                        // The reversed geometry is written back into the caller's map, so later
                        // users of the map see the link in path direction.
                        updatemap.put(linksIDs[linksIDsIndex], currentLine);
                    }
                    // After any reversal the link starts at prevLine's end, so concatenateGeometry
                    // joins it without reversing again; for the first link prevLine is null and
                    // the link is returned as it is.
                    prevLine  = concatenateGeometry(prevLine, currentLine, tol);
                    firstPoint = prevLine.getLastPoint();
                }
            }
        }

        return prevLine;
    }

    /**
     *  Compute Java Geometry using the array given by nodeIDs and a map.
     *
     *  @param nodeIDs the node IDs in path order.
     *  @param updatemap the node point geometries mapped with the IDs; they
     *  are connected into the returned line.
     *  @return JavaGeometry of the partial path.
     */
    public static JGeometry computePathGeometryFromNodes(long[] nodeIDs,
                                                         Map<Long, JGeometry> updatemap)
    {
        JGeometry prevLine  = null;

        // A single ID gives its map entry as it is, and an empty array gives null.
        if (nodeIDs.length == 1) {
            return updatemap.get(nodeIDs[0]);
        } else if (nodeIDs.length > 1) {

            JGeometry nodeGeom = updatemap.get(nodeIDs[0]);

            int numOfDims = nodeGeom.getDimensions();
            int srid     = nodeGeom.getSRID();

            double[] ords = new double[nodeIDs.length * numOfDims];

            for (int i = 0; i < nodeIDs.length; i++) {
                // Every node ID must have an entry in the map, because getPoint is called on each
                // value.
                double[] geoPoint = updatemap.get(nodeIDs[i]).getPoint();
                for (int j = 0; j < numOfDims; j++)
                {
                    ords[i * numOfDims + j] = geoPoint[j];
                }
            }

            return JGeometry.createLinearLineString(ords, numOfDims, srid);
        }

        return prevLine;
    }

    /**
     *  Tests whether the Java geometry is flipped with reference to the first point.
     *  If the first point matches the line's first point, return false; if it
     *  matches the line's last point, return true. If it matches neither,
     *  throw LODNetworkException. Null inputs return false.
     *
     *  @param geometry the line geometry.
     *  @param firstPoint the point the line should start at.
     *  @param numOfDims the number of ordinates to compare.
     *  @param tol the tolerance used to compare points.
     *  @return boolean
     */
    public static boolean isLineStringGeometryFlipped(JGeometry geometry, double[] firstPoint,
                                                      int numOfDims, double tol)
        throws LODNetworkException
    {
        if ((null != firstPoint) && (null != geometry))
        {
            double[] linkFirstPoint = geometry.getFirstPoint();

            double[] linkLastPoint = geometry.getLastPoint();

            // The absolute value is used because isSamePoint never matches with a negative
            // tolerance.
            double tole = Math.abs(tol);

            // Matching the line's start is checked first, so a closed line whose two ends coincide
            // is treated as not flipped.
            if (isSamePoint(firstPoint, linkFirstPoint, numOfDims, tole)) {
                return false;
            } else if (isSamePoint(firstPoint, linkLastPoint, numOfDims, tole)) {
                return true;
            } else {
                logger.error("The line string does not start or end at the specified start node geometry");
                logger.debug("line geometry - " + geometry.toStringFull() + ", start point - " + toString(firstPoint));
                throw new LODNetworkException("The line string does not start or end at the specified start point geometry");
            }
        }

        return false;
    }

    /**
    * Returns the concave hull of the Java geometry given in parameters
    * using SDO_GEOM.SDO_CONCAVEHULL, or SDO_GEOM.SDO_CONCAVEHULL_BOUNDARY
    * when boundaryOnly is true.
    */
    public static JGeometry concaveHull(JGeometry geom,
                                        double tol,
                                        boolean boundaryOnly,
                                        Connection aConnection)
        throws LODNetworkException
    {
        JGeometry concaveHull = null;
        CallableStatement cstmt  = null;

        try {
            String sql = null;
            // The boundary variant is called when only the boundary of the hull is wanted.
            if (boundaryOnly)
            {
                sql = "{? = call sdo_geom.sdo_concavehull_boundary(?, ?)}";
            }
            else
            {
                sql = "{? = call sdo_geom.sdo_concavehull(?, ?)}";
            }

            logger.debug(sql);
            // level 0 is the finest logging level
            if (logger.getLevel() == 0) {
                logger.finest("JGeometryUtility", "concaveHull",
                              geom.toStringFull());
            }

            cstmt = aConnection.prepareCall(sql);
            // The result is read back as an MDSYS.SDO_GEOMETRY object and then converted with
            // JGeometry.load.
            cstmt.registerOutParameter(1, Types.STRUCT, "MDSYS.SDO_GEOMETRY");
            cstmt.setObject(2, JGeometry.store(geom, aConnection));
            cstmt.setDouble(3, tol);

            cstmt.execute();
            concaveHull =
                    JGeometry.load(JDBCUtil.getOracleSTRUCT(cstmt.getObject(1)));
        } catch (Exception ge) {
            logger.error(ge);
            throw new LODNetworkException(ge);
        } finally {
            if (cstmt != null) {
                try {
                    cstmt.close();
                } catch (SQLException e) {
                    // the hull is already read, or the call's own failure is being thrown
                }
            }
        }

        return concaveHull;

    }

    /**
     * Formats ordinates as "[x,y]" for log messages; an empty array gives "[]".
     */
    private static String toString(double[] ords) {

        StringBuffer sb = new StringBuffer();
        sb.append("[");
        if (ords.length > 0) {
            sb.append(ords[0]);
        }

        for (int i = 1; i < ords.length; i++) {
            sb.append(",").append(ords[i]);
        }

        sb.append("]");
        return sb.toString();
    }

}
