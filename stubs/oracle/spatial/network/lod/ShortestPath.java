/*
 * Stand-in for Oracle's oracle.spatial.network.lod.ShortestPath (network library stand-in in stubs/,
 * see README).
 */
package oracle.spatial.network.lod;

public interface ShortestPath
{
  /**
   * The cheapest path from any of the start points to any of the end points that keeps to the
   * constraint (null for none), or null when there is none.
   */
  LogicalSubPath shortestPath(PointOnNet[] startPoints, PointOnNet[] endPoints,
      LODNetworkConstraint constraint) throws LODNetworkException;
}
