/*
 * Builds a spanning tree from one seed node and returns it as the ids of the links it picks, in
 * the order they were taken. The inherited label-setting machinery does the work: initialize puts
 * the seed into a priority queue, and each expand call pushes elements for the popped node's
 * neighbours, built by createNextElement. One queue, one visited map and one pair of analysis
 * infos are shared across every expand call, and everything runs at link level 1.
 */
package oracle.spatial.network.lod;

import java.util.ArrayList;
import java.util.Iterator;

import oracle.spatial.util.Logger;

/**
 * Implementation of Prim minimum spanning tree algorithm.
 */
class Prim extends LabelSettingAlgorithm implements MinimumSpanningTree
{
  private final static Logger logger = Logger.getLogger(Prim.class.getName());
  /**
   * Starting size for both the priority heap and the visited map created on each call.
   */
  private final static int initialCapacity = 1 << 10; // 1024

  public Prim(NetworkExplorer ne, LinkCostCalculator[] lccs,
    NodeCostCalculator[] nccs )
  {
    // The level-1 selector set here is installed again at the start of every minimumSpanningTree
    // call.
    super(ne, lccs, nccs, new DummyLinkLevelSelector(1));
  }

  public long[] minimumSpanningTree(int seedNode,
      LODNetworkConstraint constraint) throws LODNetworkException
  {
    if(constraint != null)
      constraint.reset();

    // Reinstalling the selector means a different selector set through the inherited setter after
    // construction does not carry into this search.
    super.setLinkLevelSelector(new DummyLinkLevelSelector(1));
    IdentifiablePriorityQueue pq = new IdentifiableBinaryHeap(initialCapacity);
    LongHashMap visited = new LongHashMap(initialCapacity);
    int maxLL = ne.getNetworkIO().readNumberOfLinkLevels();
    Statistics primStats = new Statistics(maxLL);
    LogicalLink[] currentLinks = null;
    LogicalNode[] currentNodes = null;
    LODAnalysisInfo currentAnalysisInfo =
      new LODAnalysisInfo(this.lccs, this.nccs, 1);
    LODAnalysisInfo prevAnalysisInfo = currentAnalysisInfo;
    // When the inherited initialAnalysisInfo is set, prevAnalysisInfo becomes its own object
    // instead of an alias of currentAnalysisInfo, but only initialize receives it; every expand
    // call passes currentAnalysisInfo in both positions.
    if (initialAnalysisInfo != null)
    {
      prevAnalysisInfo =
        new LODAnalysisInfo(this.lccs,
            this.nccs, 1);
    }
    // Stays null and is passed unchanged to every expand call.
    double[] startingCosts = null;

    // This class adds no categories of its own, since getUserDataCategories returns null, so the
    // merged list holds only what the constraint and cost calculators ask for.
    int[] userCategories = AnalysisUtility
        .mergeAscendingIntArray(AnalysisUtility.getUserDataCategories(
            constraint, null, lccs, nccs, null), getUserDataCategories());
    LogicalNode seedLogicalNode = this.ne.getNetworkIO()
        .readArbitraryLogicalNode(seedNode, userCategories);
    HeavyPointOnNet rootHeavyPointOnNet
       = new HeavyPointOnNet(seedLogicalNode, null);
    initialize(new HeavyPointOnNet[] {rootHeavyPointOnNet},
                null,
       pq, userCategories, currentAnalysisInfo, prevAnalysisInfo,
        constraint, Double.POSITIVE_INFINITY, null, null, 1);

    ArrayList<Long> links = new ArrayList();
    // The first element popped is the seed, which has no incoming tree link, so it is expanded
    // without adding anything to links.
    AnalysisUtility.VisitedNode current = (AnalysisUtility.VisitedNode)pq.deleteMin();
    if(current != null)
    {
      expand(current, null, pq, visited, userCategories,
      currentAnalysisInfo, currentAnalysisInfo, Double.POSITIVE_INFINITY, startingCosts, null,
      constraint, 1, primStats);
    }
    if(logger.getLevel()==0)
      logger.finest("Link->Node added in sequence:");
    // Every later element popped adds its predecessor link, so the result holds one link per
    // element popped after the seed. For example, seed A with neighbours B and C yields two links
    // if both B and C are popped.
    current = (AnalysisUtility.VisitedNode)pq.deleteMin();
    while (current != null)
    {
      if(logger.getLevel()==0)
      logger.finest(current.getPrevLink() + "->" + current.getId());
      links.add(current.getPrevLink());
      expand(current, null, pq, visited, userCategories, currentAnalysisInfo,
          currentAnalysisInfo, Double.POSITIVE_INFINITY, startingCosts, null, constraint,
          1, primStats);
      current = (AnalysisUtility.VisitedNode)pq.deleteMin();
    }

    // If nothing is popped after the seed, the result is an empty array rather than null.
    long[] result = new long[links.size()];
    int i = 0;
    Iterator<Long> iter = links.iterator();
    while(iter.hasNext())
    {
      result[i++] = iter.next();
    }

    return result;
  }

  /* (non-Javadoc)
   * @see oracle.spatial.network.lod.LabelSettingAlgorithm#getUserDataCategories()
   */
  @Override
  protected int[] getUserDataCategories()
  {
    return null;
  }

  /* (non-Javadoc)
   * @see oracle.spatial.network.lod.LabelSettingAlgorithm#createInitialElement(long, oracle.spatial.network.lod.HeavyPointOnNet, oracle.spatial.network.lod.HeavyPointOnNet[], double[], long, oracle.spatial.network.lod.AnalysisUtility.VisitedNode, int, int, int)
   */
  @Override
  protected AnalysisUtility.VisitedNode createInitialElement(long id,
      HeavyPointOnNet start, HeavyPointOnNet[] targets,
      double[] costs, long linkId, AnalysisUtility.VisitedNode prevVisitedNode,
      int depth, int direction, int status)
  { 
    // Initial elements carry no user data and keep whatever link id initialize passes in.
    return new AnalysisUtility.DefaultVisitedNode(id, costs, linkId, prevVisitedNode,
        depth, direction, status, null);
  }

  /* (non-Javadoc)
   * @see oracle.spatial.network.lod.LabelSettingAlgorithm#createNextElement(oracle.spatial.network.lod.AnalysisUtility.VisitedNode, oracle.spatial.network.lod.LODAnalysisInfo, java.lang.Object, double, int, int, oracle.spatial.network.lod.HeavyPointOnNet[], int)
   */
  @Override
  protected AnalysisUtility.VisitedNode createNextElement(AnalysisUtility.VisitedNode currentVisitedNode, LODAnalysisInfo currentAnalysisInfo, Object userData,
      double currentCost, int direction, int status, HeavyPointOnNet[] targets, int depth)
  {
    // Slot 0 holds the currentCost value passed in. Slots 1 and up add this link's cost, plus
    // the node cost when there is a current link, to the predecessor's totals. nccs must be at
    // least as long as lccs.
    double[] costs = new double[this.lccs.length];
    costs[0] = currentCost;
    for (int j = 1; j < this.lccs.length; j++)
    {
      costs[j] =
        currentVisitedNode.getCosts()[j] +
        this.lccs[j].getLinkCost(currentAnalysisInfo);
      if (currentAnalysisInfo.getCurrentLink() != null)
      {
        costs[j] += this.nccs[j].getNodeCost(currentAnalysisInfo);
      }
    }
    // The node id and link id set here are what the main loop later reads back through getId and
    // getPrevLink.
    LogicalLink currentLink = currentAnalysisInfo.getNextLink();
    LogicalNode currentNode = currentAnalysisInfo.getNextNode();
    return new AnalysisUtility.DefaultVisitedNode(currentNode.getId(), costs,
      currentLink.getId(), currentVisitedNode,
      currentVisitedNode.getDepth() + 1, direction, status, userData);
  }
}
