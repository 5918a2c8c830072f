/*
 * Stand-in for Oracle's oracle.spatial.network.lod.PairwiseCostCalculator (network library stand-in
 * in stubs/, see README).
 */
package oracle.spatial.network.lod;

public interface PairwiseCostCalculator
{
  /**
   * Computes the costs from each source to each target.
   * @return true if the paths were kept too (getPairwisePaths)
   */
  boolean calculate(PointOnNet[][] sources, PointOnNet[][] targets, LODNetworkConstraint constraint)
      throws LODNetworkException;

  Matrix<double[]> getPairwiseCosts();

  Matrix<LogicalSubPath> getPairwisePaths();
}
