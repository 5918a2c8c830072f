package oracle.spatial.network.lod;

import oracle.spatial.util.Logger;

/**
 * Provides the pairwise shortest paths for any network analysis 
 * that requires shortest-path analysis to be performed between 
 * multiple source and target pairs.
 * 
 */
public class DefaultPairwiseShortestPaths implements PairwiseShortestPaths
{
  private static final Logger logger =
    Logger.getLogger(
    DefaultPairwiseShortestPaths.class.getName());

  protected LinkCostCalculator[] lccs;
  protected NodeCostCalculator[] nccs;
  protected NetworkExplorer ne;
  protected LODAnalysisInfo initialAnalysisInfo;
  protected ShortestPath spAlgorithm;

  /**
   * Construct an instance of the DefaultPairwiseShortestPaths class
   * @param ne
   * @param lccs
   * @param nccs
   * @param spAlg
   */
  public DefaultPairwiseShortestPaths(
    NetworkExplorer ne, LinkCostCalculator[] lccs, 
    NodeCostCalculator[] nccs, ShortestPath spAlg)
  {
    this.ne = ne;
    this.lccs = lccs;
    this.nccs = nccs;
    this.spAlgorithm = spAlg;
  }

  /**
   * Set the initial analysis information from which the shortest
   * paths are to be calculated
   * @param lai
   */
  public void setInitialAnalysisInfo(LODAnalysisInfo lai)
  {
    this.initialAnalysisInfo = lai;
  }

  /**
   * Provides pairwise shortest path between source and destination nodes.
   * Returns a matrix of the paths.
   * 
   * @param sources sources nodes
   * @param targets destination nodes
   * @param alc analysis constraint
   * 
   * @return a matrix of LogicalSubPath
   * @throws LODNetworkException
   */
  public Matrix<LogicalSubPath> shortestPaths(PointOnNet[][] sources,
    PointOnNet[][] targets, LODNetworkConstraint alc) 
    throws LODNetworkException
  {
    // Rows follow sources and columns follow targets. Each cell is the result of one shortestPath
    // call between the point sets sources[i] and targets[j].
    Matrix<LogicalSubPath> pairwisePaths = 
      new Matrix<LogicalSubPath>(sources.length, targets.length);
    // Makes sources.length × targets.length separate calls; for example, 3 sources and 4 targets
    // make 12. Nothing is shared between calls here.
    for (int i = 0; i < sources.length; i++)
    {
      PointOnNet[] sourcei = sources[i];
      for (int j = 0; j < targets.length; j++)
      {
        PointOnNet[] targetsj = targets[j]; // for each destination
        
        // find the shortest path from sources to targetsj
        logger.debug("Begin calling shortestPath from " + i + " to " + j);
        LogicalSubPath pairwiseShortestPath = 
          spAlgorithm.shortestPath(sourcei, targetsj, alc);
        logger.debug("End calling shortestPath from " + i + " to " + j);
        // A null result is stored as it is.
        pairwisePaths.set(i, j, pairwiseShortestPath);
        logger.debug("Shortest path from " + i + " to " + j + " is set.");
      }
    }
    return pairwisePaths;
  }
}
