package oracle.spatial.network.lod;

/**
 * Represents an implementation of
 * {@link LinkLevelSelector LinkLevelSelector}
 * that dynamically determines at runtime the link level that
 * should be expanded. The  decision takes into account the maximum link
 * level for the network or subnetwork, the nodes that have been reached, and
 * the nodes that have not yet been reached (such as the destination).
 */
public class DynamicLinkLevelSelector implements LinkLevelSelector
{
  private NetworkAnalyst analyst;
  private HeavyPointOnNet[][] points;
  private int maxLinkLevel = 1;
  // The maximum given to the constructor; reset starts from it and lowers only maxLinkLevel.
  private int configuredMaxLinkLevel = 1;
  private HeuristicCostFunction costFunction = null;
  // One threshold per link level.
  private double[] overallCostThresholds = null;
  // For each point, one threshold for each link level
  private double[][] pointCostThresholds = null;

  private int numHighLevelNeighbors = 4;
  private double costMultiplier = 1.5;
  private LODNetworkConstraint constraint;

  /**
    * @param analyst A NetworkAnalyst object for the network.
    * @param maxLinkLevel The maximum link level
    * @param costFunction A function for computing heuristic cost between points. 
    * @param overallCostThresholds An array that gives the cost thresholds at each 
   *       link level based upon the heuristic cost between source and destination.
   *       For example, if 3 is the maximum link level and 
   *       overallCostThresholds=({10,20,30}, then the link level at 
   *       which the search will be started is determined like this:
   *        If heuristic cost<10, use link level 1.</li>
   *        If 10<= heuristic cost  < 20, use link level 2.</li>
   *        If 20<=heuristic cost < 30, use link level 3.</li>
   *        If heuristic cost >= 30, use link level 3.</li>
    *       This parameter must be specified if you want to refine the cost thresholds
    *        based upon the heuristic cost. If this cost is specified, this could cause normal
    *       or costly queries to be slightly slower.
    *       The optimal value depends upon the network.
    *       If null, there is no initial benefit to refining based upon the heuristic cost.
    *       However, the 'pointCostThresholds' will be used
    *       later during the search, in combination with the cost to reach the current node.
    *       If the maximum possible heuristic cost is small (such as less than 50 miles),
    *       you may want to use only one link level, 
    *       especially if large networks are being searched. 
   * @param numHighLevelNeighbors
   *       This defines the number of high link level neighbors to be considered in the context of finding multiple
   * nearest neighbors to source and destination points.
   * This parameter makes a choice of link level based upon the desire to
   *     find at least this many neighbors very near the source and destination.
   *     If there are fewer than this number of neighbors near the source and destination
   *     When looking for a certain number of nodes (neighbors) very near the start or destination,
   *     higher-level links may be necessary to reach these nodes.
   *     The maximum link level that is necessary to reach these nodes is often lower
   *     than the maximum link level of the network, but if it can be estimated,
   *     you should look for paths much more quickly.
   *     Smaller numbers of nodes will result in somewhat better performance, but larger
   *     numbers of nodes will result in more accurate estimates.
   *     The optimal value depends upon the network.
   *     Generally, you want to use a small number, such as 4.
   *     You may want to use the same number as is used in the corresponding findMNearestNeighbors call.
   * @param costMultiplier
   *       This is a multiplier to apply to the highest-level cost for each point,
   *     to determine the cost threshold.  For example, if the cost from point i
   *     to the m'th nearest neighbor using the highest link level is 10, and the value of
    *    costMultiplier is 1.5, then the threshold for the use of the link level is 15.
    *   The optimal value depends upon the network, and acceptable query time.
    *   Usually 1.5-4 is used.
   * @exception LODNetworkException 
    *     Indicates a low-level error when performing an operation within a network.
   */
  public DynamicLinkLevelSelector(NetworkAnalyst analyst, int maxLinkLevel,
      HeuristicCostFunction costFunction,
      double[] overallCostThresholds,
      int numHighLevelNeighbors, double costMultiplier,
      LODNetworkConstraint constraint)
      throws LODNetworkException
  {
    this.analyst = analyst;
    this.maxLinkLevel = maxLinkLevel;
    this.configuredMaxLinkLevel = maxLinkLevel;
    this.costFunction = costFunction;
    this.overallCostThresholds = overallCostThresholds;
    this.numHighLevelNeighbors = numHighLevelNeighbors;
    this.costMultiplier = costMultiplier;
    this.constraint = constraint;
  }

  /**
   * This method must be called with the desired point parameters.
   * The first element should be the start, and the last element should be the
   * end.
    * @param points An array of point-set-based heavy nodes
    * @exception LODNetworkException 
    *     Indicates a low-level error when performing an operation within a network.
   */
  public void reset(HeavyPointOnNet[][] points) throws LODNetworkException
  {
    this.points = points;
    maxLinkLevel = configuredMaxLinkLevel;

    // reset may lower maxLinkLevel below for this query only; each reset starts again from the
    // configured maximum. maxLinkLevel must be at least 1; with 0 or less this
    // allocation throws NegativeArraySizeException.
    pointCostThresholds = new double[points.length][maxLinkLevel - 1];

    HeavyPointOnNet[] startPoints = null;
    if (points.length > 0)
      startPoints = points[0];
    HeavyPointOnNet[] endPoints = null;
    if (points.length > 1)
      endPoints = points[points.length - 1];

    // With fewer than two point sets, or an empty start or end set, the selector is pinned to
    // level 1 and getLinkLevelToExpand then always returns 1.
    if ((startPoints == null) || (startPoints.length == 0) ||
        (endPoints == null) || (endPoints.length == 0))
    {
      maxLinkLevel = 1;
      return;
    }

    if ((overallCostThresholds != null) && (overallCostThresholds.length > 0))
    {
      // From the cost threshold, determine which link level to use
      // in the AbstractPathWithCost search.  
      // If the cost between the nodes is too high, use a high link level.
      double maxCost = Double.NEGATIVE_INFINITY;

      // maxCost is the largest heuristic cost over every pair of point sets, using only the first
      // point of each set. Any empty set in the array makes points[i][0] throw here.
      for (int i = 0; i < points.length; i++)
      {
        for (int j = i + 1; j < points.length; j++)
        {
          double heuristicCost =
              costFunction.getHeuristicCost(points[i][0], points[j][0]);
          if (heuristicCost > maxCost)
            maxCost = heuristicCost;
        }
      }

      // Check if the maximum link level can be knocked down because of lower threshold
      for (int i = 1; (i < maxLinkLevel) && (i <= overallCostThresholds.length);
           i++)
      {
        // This only ever lowers maxLinkLevel. For example, with thresholds {10, 20} and
        // maxLinkLevel 3, a maxCost of 15 lowers it to 2, while a maxCost of 25 leaves it at 3.
        if (maxCost < overallCostThresholds[i - 1])
        {
          maxLinkLevel = i;
          break;
        }
      }
    }
    // A single level needs no per-point thresholds; the rows stay zero-length.
    if (maxLinkLevel == 1)
      return;

    // The start set (i == 0) uses nearestNeighbors, and every later set uses
    // nearestReachingNeighbors. Level j's threshold goes in column j - 1.
    for (int i = 0; i < points.length; i++)
    {
      for (int j = 1; j < maxLinkLevel; j++)
      {
        LogicalSubPath[] nearestNeighbors = null;
        // Get the numHighLevelNeighbors nearest neighbors to the 
        //   starting point, to get an idea of the distances. 
        // Get the neighbors allowing only the use of higher-level links than
        //   j, down to link level j.
        if (i == 0)
          nearestNeighbors =
              analyst.nearestNeighbors(points[i], numHighLevelNeighbors, j,
                                       j + 1, constraint, null);
        else
          nearestNeighbors =
              analyst.nearestReachingNeighbors(points[i], numHighLevelNeighbors,
                                               j, j + 1, constraint, null);
        // The threshold stays infinite unless exactly numHighLevelNeighbors neighbors came back.
        // The last neighbor's first cost is used as the furthest one. Example: a cost of 10 with
        // costMultiplier 1.5 gives 15.
        pointCostThresholds[i][j - 1] = Double.POSITIVE_INFINITY;
        if ((nearestNeighbors != null) &&
            (nearestNeighbors.length == numHighLevelNeighbors))
          // The computed constraint is a heuristic to be later further constrained by
          // the current total cost and current node level.
          // A multiple (for example, 1.5) of the distance to the numHighLevelNeighbors
          // nearest neighbors (the furthest neighbor)
          // from the given point using a restricted link level j is used to determine
          // whether that link level is too restrictive.
          pointCostThresholds[i][j - 1] =
              costMultiplier * nearestNeighbors[nearestNeighbors.length - 1].getCosts()[0];
      }
    }
  }

  /**
   * This method returns the desired link level.
    * @param info Instance of {@link LODAnalysisInfo LODAnalysisInfo}.
    * @return The link level to be expanded at the current step of the search
    * @exception LODNetworkException 
    *     Indicates a low-level error when performing an operation within a network.
   */
  public int getLinkLevelToExpand(LODAnalysisInfo info)
      throws LODNetworkException
  {
    if (maxLinkLevel == 1)
      return 1;

    HeavyPointOnNet[] startPoints = null;
    if (points.length > 0)
      startPoints = points[0];
    HeavyPointOnNet[] endPoints = null;
    if (points.length > 1)
      endPoints = points[points.length - 1];

    LogicalNode nextNode = info.getNextNode();
    LogicalLink nextLink = info.getNextLink();
    if ((startPoints == null) || (startPoints.length == 0) ||
        (endPoints == null) || (endPoints.length == 0) ||
        (nextNode == null) || (nextLink == null))
      return 1;

    // Estimate the level of the highest-level link that could be used to
    // reach nextNode, based the links used to reach next node.    
    int nextNodeLinkLevelAllowingBacktracking = nextNode.getMaxLinkLevel();

    // Pretend we've reached nextNode    
    HeavyPointOnNet pointOnNet = new HeavyPointOnNet(nextNode, null);

    // For each point, check the cost to get to that point
    // from the nextNode.
    // Choose the link level implied by the threshold of that point.    
    // Skip the first point, to avoid preferring the as-yet unused link level of the link
    // leading to the next node to search.
    for (int i = 1; i < points.length; i++)
    {
      // Null or empty sets are skipped here, although reset would already have failed on an empty
      // one.
      if ((points[i] == null) || (points[i].length <= 0))
        continue;
      double heuristicCost =
          costFunction.getHeuristicCost(pointOnNet, points[i][0]);
      // Returns the lowest level whose threshold for point i exceeds the cost. The first point
      // with any such level decides, so earlier points take precedence over later ones.
      for (int j = 1; j < maxLinkLevel; j++)
      {
        if (heuristicCost < pointCostThresholds[i][j - 1])
          return j;
      }
    }

    // The start is checked last. Its result is capped by both the next link's level and the
    // highest link level at the next node.
    double heuristicCost =
        costFunction.getHeuristicCost(points[0][0], pointOnNet);
    int level = nextLink.getLevel();
    for (int i = 1; i < maxLinkLevel; i++)
    {
      // Check the cost to get here from the start.
      if (heuristicCost < pointCostThresholds[0][i - 1])
        return Math.min(Math.min(level, nextNodeLinkLevelAllowingBacktracking),
                        i);
    }

    // -1 is returned when no threshold matched and the next node's highest link level is below
    // maxLinkLevel. For example, with maxLinkLevel 3, a node at level 2 gives -1 and a node at
    // level 3 gives 3.
    if (nextNodeLinkLevelAllowingBacktracking < maxLinkLevel)
      // Restrict to low level
      return -1;
    else
      return maxLinkLevel;
  }

  /**
   * Always true, because getLinkLevelToExpand reads the next node and next link from the info
   * object.
   */
  public boolean requiresAnalysisInfo()
  {
    return true;
  }

  /**
   * @return An int array of the user data categories that this link level 
   * selector is interested in.
   */
  public int[] getUserDataCategories()
  {
    return costFunction.getUserDataCategories();
  }
}
