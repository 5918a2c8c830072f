/*
 * Stand-in for Oracle's oracle.spatial.network.lod.NetworkAnalyst (network library stand-in in
 * stubs/, see README): analyses of a network read through a NetworkIO, with the link and node costs
 * read with the network (one cost component) and no heuristic (zero, which never overestimates):
 * shortest paths (AStar), the minimum spanning tree (Prim) and the nearest neighbours of points.
 */
package oracle.spatial.network.lod;

public class NetworkAnalyst implements ShortestPath, MinimumSpanningTree
{
  private static final HeuristicCostFunction NO_HEURISTIC = new HeuristicCostFunction()
  {
    public double getHeuristicCost(HeavyPointOnNet from, HeavyPointOnNet to)
    {
      return 0;
    }

    public int[] getUserDataCategories()
    {
      return null;
    }
  };

  private final NetworkExplorer ne;
  private final LinkCostCalculator[] lccs = {new DefaultLinkCostCalculator()};
  private final NodeCostCalculator[] nccs = {new DefaultNodeCostCalculator()};

  public NetworkAnalyst(NetworkIO networkIO)
  {
    ne = new NetworkExplorer(networkIO);
  }

  public LogicalSubPath shortestPath(PointOnNet[] startPoints, PointOnNet[] endPoints,
      LODNetworkConstraint constraint) throws LODNetworkException
  {
    return new AStar(ne, lccs, nccs, NO_HEURISTIC, new DummyLinkLevelSelector(1))
        .shortestPath(startPoints, endPoints, constraint);
  }

  /** The ids of the links of the minimum spanning tree of the nodes reachable from the seed node. */
  public long[] minimumSpanningTree(int seedNodeId, LODNetworkConstraint constraint)
    throws LODNetworkException
  {
    return new Prim(ne, lccs, nccs).minimumSpanningTree(seedNodeId, constraint);
  }

  /**
   * The paths to the nearest nodes reached from the points over links of linkLevel or higher, whose
   * highest link level is at least neighborLinkLevel, cheapest first; at most numberOfNeighbors.
   */
  public LogicalSubPath[] nearestNeighbors(HeavyPointOnNet[] points, int numberOfNeighbors,
      int linkLevel, int neighborLinkLevel, LODNetworkConstraint constraint, int[] userDataCategories)
    throws LODNetworkException
  {
    return new AStar(ne, lccs, nccs, NO_HEURISTIC, new DummyLinkLevelSelector(linkLevel))
        .nearestNodes(points, numberOfNeighbors, neighborLinkLevel, constraint, userDataCategories, 1);
  }

  /** As nearestNeighbors, for the nearest nodes that reach the points. */
  public LogicalSubPath[] nearestReachingNeighbors(HeavyPointOnNet[] points, int numberOfNeighbors,
      int linkLevel, int neighborLinkLevel, LODNetworkConstraint constraint, int[] userDataCategories)
    throws LODNetworkException
  {
    return new AStar(ne, lccs, nccs, NO_HEURISTIC, new DummyLinkLevelSelector(linkLevel))
        .nearestNodes(points, numberOfNeighbors, neighborLinkLevel, constraint, userDataCategories, -1);
  }
}
