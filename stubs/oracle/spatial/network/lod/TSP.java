/*
 * Stand-in for Oracle's oracle.spatial.network.lod.TSP (network library stand-in in stubs/, see
 * README): a tour through every point of a list (TspOp2).
 */
package oracle.spatial.network.lod;

public interface TSP
{
  /** Where a tour begins and ends. */
  enum TourFlag
  {
    /** back to the first point */
    CLOSED,
    /** from any point to any other */
    OPEN,
    /** from the first point */
    OPEN_FIXED_START,
    /** to the last point */
    OPEN_FIXED_END,
    /** from the first point to the last */
    OPEN_FIXED_START_END
  }

  TspPath tspPath(PointOnNet[][] points, TourFlag tourFlag, int userDataCategory,
      LODNetworkConstraint constraint) throws LODNetworkException;
}
