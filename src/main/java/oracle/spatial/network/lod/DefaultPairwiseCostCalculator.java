package oracle.spatial.network.lod;

/**
 * Calculate pairwise shortest path costs for the source and target node sets;
 * the distances (that is costs) of the shortest paths from each source node to 
 * all target nodes are calculated. The cost matrix is then returned. 
 * 
 */
public class DefaultPairwiseCostCalculator implements PairwiseCostCalculator
{
  private PairwiseShortestPaths pwsp = null;

  private Matrix<LogicalSubPath> pairwisePaths = null;
  private Matrix<double[]> pairwiseCosts = null;//storing the costs of all paths
  
  /**
   * Construct one instance of the class.
   * @param pwsp
   */
  public DefaultPairwiseCostCalculator(PairwiseShortestPaths pwsp)
  {
    this.pwsp = pwsp;
  }

  /**
   * Compute pairwise paths and costs for the source and target set
   * (multi-point set).
   * 
   * @param sources
   *          source points on the network
   * @param targets
   *          destination points on the network
   * @param alc
   *          constraint used for the analysis
   * 
   * @return true
   * @throws LODNetworkException
   */
  public boolean calculate(PointOnNet[][] sources, 
    PointOnNet[][] targets, LODNetworkConstraint alc) 
    throws LODNetworkException
  {
    // compute the shortest paths pairwise for the source and target nodes
    pairwisePaths = pwsp.shortestPaths(sources, targets, alc);
    // The cost matrix has the same shape as the path matrix. Cell (i, j) holds that path's cost
    // array, or null where the path is null.
    pairwiseCosts = new Matrix<double[]>(
        pairwisePaths.getRowDimension(), 
        pairwisePaths.getColumnDimension());
    for(int i = 0; i < pairwiseCosts.getRowDimension(); i++)
    {
      for(int j = 0; j < pairwiseCosts.getColumnDimension(); j++)
      {
        double[] costs = null;
        LogicalSubPath path = pairwisePaths.get(i, j); 
        if(path != null)  costs = path.getCosts();
        pairwiseCosts.set(i, j, costs);
      }
    }
    // Always true; failures surface only as LODNetworkException.
    return true;
  }
  
  public Matrix<LogicalSubPath> getPairwisePaths()
  {
    // Null until calculate has run. Each call to calculate replaces both matrices.
    return this.pairwisePaths;
  }
  
  public Matrix<double[]> getPairwiseCosts()
  {
    return this.pairwiseCosts;
  }
}
