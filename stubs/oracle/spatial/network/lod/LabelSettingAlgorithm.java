/*
 * Stand-in for Oracle's oracle.spatial.network.lod.LabelSettingAlgorithm (network library stand-in in
 * stubs/, see README): the label-setting search that AStar and Prim run. Visited nodes wait in a
 * priority queue, one per node id, ordered as the subclass's visited nodes compare; the smallest is
 * taken, settled and expanded: each active link from it (its out-links, or in-links when the search
 * runs backward) at the link level chosen for it, to an active node not yet settled, for which the
 * constraint holds, queues the node reached (or lowers its queued cost). The subclass creates the
 * visited nodes (createInitialElement, createNextElement); this class hands them cost component 0:
 * the cost of the path so far when the search has targets, and, when it has none (a spanning tree),
 * the cost of the link alone.
 */
package oracle.spatial.network.lod;

import java.util.ArrayList;

import oracle.spatial.util.Logger;

public abstract class LabelSettingAlgorithm
{
  private static final Logger logger = Logger.getLogger(LabelSettingAlgorithm.class.getName());
  private static final int INITIAL_CAPACITY = 1 << 10;

  protected NetworkExplorer ne;
  protected LinkCostCalculator[] lccs;
  protected NodeCostCalculator[] nccs;
  protected LinkLevelSelector linkLevelSelector;
  protected LODAnalysisInfo initialAnalysisInfo;

  protected LabelSettingAlgorithm(NetworkExplorer ne, LinkCostCalculator[] lccs,
      NodeCostCalculator[] nccs, LinkLevelSelector linkLevelSelector)
  {
    this.ne = ne;
    this.lccs = lccs;
    this.nccs = nccs;
    this.linkLevelSelector = linkLevelSelector;
  }

  public void setLinkLevelSelector(LinkLevelSelector linkLevelSelector)
  {
    this.linkLevelSelector = linkLevelSelector;
  }

  /** The visited node of a start point. */
  protected abstract AnalysisUtility.VisitedNode createInitialElement(long nodeId, HeavyPointOnNet start,
      HeavyPointOnNet[] targets, double[] costs, long linkId, AnalysisUtility.VisitedNode previous,
      int depth, int direction, int status);

  /** The visited node of the next node of the step in info, reached from the visited node. */
  protected abstract AnalysisUtility.VisitedNode createNextElement(AnalysisUtility.VisitedNode visited,
      LODAnalysisInfo info, Object user, double cost, int direction, int status,
      HeavyPointOnNet[] targets, int depth);

  /** The user data categories the algorithm itself reads, or null. */
  protected abstract int[] getUserDataCategories();

  /**
   * The cheapest path from any start point to any end point, or null when none is reachable.
   */
  public LogicalSubPath shortestPath(PointOnNet[] startPoints, PointOnNet[] endPoints,
      LODNetworkConstraint constraint) throws LODNetworkException
  {
    int[] categories = AnalysisUtility.mergeAscendingIntArray(AnalysisUtility.getUserDataCategories(
        constraint, linkLevelSelector, lccs, nccs, null), getUserDataCategories());
    HeavyPointOnNet[] ends = readPoints(endPoints, categories);
    LogicalSubPath[] paths = search(readPoints(startPoints, categories), ends, ids(ends), 1, 0,
        constraint, categories, 1);
    return paths.length == 0 ? null : paths[0];
  }

  /**
   * The paths to the nearest nodes (from the points, or to them when the direction is -1) whose
   * highest link level is at least minLinkLevel, the points themselves left out, cheapest first.
   */
  LogicalSubPath[] nearestNodes(HeavyPointOnNet[] points, int count, int minLinkLevel,
      LODNetworkConstraint constraint, int[] categories, int direction) throws LODNetworkException
  {
    return search(points, points, null, count, minLinkLevel, constraint, categories, direction);
  }

  /**
   * Settles nodes from the starts until count of them are found: those in wanted, or, when wanted
   * is null, those that are not starts and whose highest link level is at least minLinkLevel.
   */
  private LogicalSubPath[] search(HeavyPointOnNet[] starts, HeavyPointOnNet[] targets,
      LongHashMap<HeavyPointOnNet> wanted, int count, int minLinkLevel, LODNetworkConstraint constraint,
      int[] categories, int direction) throws LODNetworkException
  {
    if (constraint != null)
      constraint.reset();
    LongHashMap<HeavyPointOnNet> startIds = ids(starts);
    IdentifiablePriorityQueue queue = new IdentifiableBinaryHeap(INITIAL_CAPACITY);
    LongHashMap<AnalysisUtility.VisitedNode> visited = new LongHashMap<AnalysisUtility.VisitedNode>(INITIAL_CAPACITY);
    LODAnalysisInfo info = new LODAnalysisInfo(lccs, nccs,
        constraint == null ? 0 : constraint.getNumberOfUserObjects());
    Statistics statistics = new Statistics(ne.getNetworkIO().readNumberOfLinkLevels());
    ArrayList<LogicalSubPath> found = new ArrayList<LogicalSubPath>();
    initialize(starts, targets, queue, categories, info, info, constraint, Double.POSITIVE_INFINITY,
        null, null, direction);
    AnalysisUtility.VisitedNode current;
    while (found.size() < count && (current = (AnalysisUtility.VisitedNode)queue.deleteMin()) != null)
    {
      if (wanted != null ? wanted.containsKey(current.getId())
          : !startIds.containsKey(current.getId()) && current.node.getMaxLinkLevel() >= minLinkLevel
            && !visited.containsKey(current.getId()))
        found.add(new LogicalSubPath(toPath(current, direction)));
      if (found.size() < count)
        expand(current, targets, queue, visited, categories, info, info, Double.POSITIVE_INFINITY, null,
            null, constraint, direction, statistics);
    }
    logger.debug(statistics.toString());
    return found.toArray(new LogicalSubPath[found.size()]);
  }

  private HeavyPointOnNet[] readPoints(PointOnNet[] points, int[] categories) throws LODNetworkException
  {
    HeavyPointOnNet[] heavy = new HeavyPointOnNet[points.length];
    for (int i = 0; i < points.length; i++)
    {
      if (points[i] instanceof HeavyPointOnNet)
        heavy[i] = (HeavyPointOnNet)points[i];
      else
      {
        LogicalNode node = ne.getNetworkIO().readArbitraryLogicalNode(points[i].getNodeId(), categories);
        if (node == null)
          throw new LODNetworkException("Node " + points[i].getNodeId() + " is not in the network");
        heavy[i] = new HeavyPointOnNet(node, null);
      }
    }
    return heavy;
  }

  private static LongHashMap<HeavyPointOnNet> ids(HeavyPointOnNet[] points)
  {
    LongHashMap<HeavyPointOnNet> ids = new LongHashMap<HeavyPointOnNet>(points.length);
    for (HeavyPointOnNet point : points)
      ids.put(point.getNodeId(), point);
    return ids;
  }

  /**
   * Queues the visited node of each start, with the starting costs (zero when null), after the
   * previous visited node if one is given.
   */
  protected void initialize(HeavyPointOnNet[] starts, HeavyPointOnNet[] targets,
      IdentifiablePriorityQueue queue, int[] userDataCategories, LODAnalysisInfo info,
      LODAnalysisInfo previousInfo, LODNetworkConstraint constraint, double maxCost,
      double[] startingCosts, AnalysisUtility.VisitedNode previous, int direction)
    throws LODNetworkException
  {
    for (HeavyPointOnNet start : starts)
    {
      double[] costs = startingCosts == null ? new double[lccs.length] : startingCosts.clone();
      info.setCurrent(null, null);
      info.setNext(start.getNode(), null);
      queue(createInitialElement(start.getNodeId(), start, targets, costs, -1, previous,
          previous == null ? 0 : previous.getDepth() + 1, direction, 0), info, queue);
    }
  }

  /**
   * Settles the visited node (unless the constraint leaves it partially expanded) and queues the
   * nodes its links reach. Targets are null for a spanning tree; nodes that would cost more than
   * maxCost are left out; the user object goes with each node queued.
   */
  protected void expand(AnalysisUtility.VisitedNode current, HeavyPointOnNet[] targets,
      IdentifiablePriorityQueue queue, LongHashMap visited, int[] userDataCategories,
      LODAnalysisInfo info, LODAnalysisInfo previousInfo, double maxCost, double[] startingCosts,
      Object user, LODNetworkConstraint constraint, int direction, Statistics statistics)
    throws LODNetworkException
  {
    NetworkIO io = ne.getNetworkIO();
    int level = current.linkLevel;
    LogicalPartition partition = io.readLogicalPartition(io.readNodePartitionId(current.getId(), level),
        level, userDataCategories);
    LogicalNetNode node = partition == null ? null : partition.getNode(current.getId());
    if (node == null)
      throw new LODNetworkException("Node " + current.getId() + " is not in the network at link level " + level);
    info.setCurrent(node, current.link);
    info.setNext(null, null);
    if (constraint == null || !constraint.isCurrentNodePartiallyExpanded(info))
      visited.put(current.getId(), current);
    statistics.nodeExpanded(level);
    for (LogicalNetLink link : direction < 0 ? node.getInLinks(true) : node.getOutLinks(true))
    {
      LogicalNetNode next = link.getStartNode().getId() == node.getId() ? link.getEndNode() : link.getStartNode();
      if (!next.isActive())
        continue;
      info.setNext(next, link);
      if (visited.containsKey(next.getId())
          && (constraint == null || !constraint.isNextNodePartiallyExpanded(info)))
        continue;
      if (constraint != null && !constraint.isSatisfied(info))
        continue;
      double cost = lccs[0].getLinkCost(info);
      if (targets != null)
        cost += current.getCosts()[0] + nccs[0].getNodeCost(info);
      if (cost <= maxCost)
        queue(createNextElement(current, info, user, cost, direction, 0, targets, current.getDepth() + 1),
            info, queue);
    }
  }

  /** Queues the visited node of the next node in info, to be expanded at the level the selector chooses. */
  private void queue(AnalysisUtility.VisitedNode element, LODAnalysisInfo info,
      IdentifiablePriorityQueue queue) throws LODNetworkException
  {
    element.node = info.getNextNode();
    element.link = info.getNextLink();
    element.linkLevel = Math.max(1, Math.min(linkLevelSelector.getLinkLevelToExpand(info),
        element.node.getMaxLinkLevel()));
    queue.insertOrDecrease(element);
  }

  /** The path of the visited nodes that lead to the last one (or, backward, from it). */
  private static LogicalPath toPath(AnalysisUtility.VisitedNode last, int direction)
  {
    int n = 0;
    for (AnalysisUtility.VisitedNode v = last; v != null; v = v.getPrevious())
      n++;
    long[] nodeIds = new long[n];
    long[] linkIds = new long[n - 1];
    int i = n - 1;
    for (AnalysisUtility.VisitedNode v = last; v != null; v = v.getPrevious(), i--)
    {
      nodeIds[direction < 0 ? n - 1 - i : i] = v.getId();
      if (v.getPrevious() != null)
        linkIds[direction < 0 ? n - 1 - i : i - 1] = v.getPrevLink();
    }
    return new LogicalPath(linkIds, nodeIds, last.getCosts().clone(), null);
  }
}
