/*
 * Stand-in for Oracle's oracle.spatial.network.lod.PairwiseShortestPaths (network library stand-in
 * in stubs/, see README).
 */
package oracle.spatial.network.lod;

public interface PairwiseShortestPaths
{
  /** The shortest path from each source (row) to each target (column); null where there is none. */
  Matrix<LogicalSubPath> shortestPaths(PointOnNet[][] sources, PointOnNet[][] targets,
      LODNetworkConstraint constraint) throws LODNetworkException;
}
