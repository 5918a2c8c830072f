/*
 * Tests shortest paths, minimum spanning trees, constraints, pairwise costs, TSP tours and
 * link-level selection on networks built in memory. network() turns rows of {id, start, end, cost,
 * level, bidirected} into one partition per partition index and level, and node() creates each
 * node once per partition. ANALYST is built once over LINKS and shared by every test that uses
 * that network. at, assertPath and without build inputs and checks; heavy and step build the
 * start, end and step objects that DynamicLinkLevelSelector is queried with.
 */
package oracle.spatial.network.lod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The analyses of the network library on small in-memory networks.
 * Network: nodes 1-7; links {id, start, end, cost, level, bidirected}. 3->5 and 7->1 are one-way,
 * so 7 is unreachable from the others. Partition 0 holds 1, 2, 3, 7 and partition 1 holds 4, 5, 6.
 */
public class NetworkAnalysisTest
{
  /**
   * Every link is level 1, so network is built with a single level here.
   */
  private static final double[][] LINKS = {
    {1, 1, 2, 2, 1, 1}, {2, 2, 3, 2, 1, 1}, {3, 1, 4, 1, 1, 1}, {4, 4, 3, 5, 1, 1},
    {5, 3, 5, 1, 1, 0}, {6, 5, 6, 2, 1, 1}, {7, 4, 6, 3, 1, 1}, {8, 7, 1, 1, 1, 0}};

  /**
   * Static and shared: two partitions at one level, holding nodes {1, 2, 3, 7} and {4, 5, 6}.
   */
  private static final NetworkAnalyst ANALYST = new NetworkAnalyst(new NetworkIOForInMemoryNetwork(
      network(LINKS, new long[][] {{1, 2, 3, 7}, {4, 5, 6}}, 1)));

  /** The partitions of a network at each level up to levels: the links of that level or higher. */
  static LogicalPartition[] network(double[][] links, long[][] nodesByPartition, int levels)
  {
    // Maps each node id to the index of the partition that lists it.
    Map<Long, Integer> partitionOf = new HashMap<Long, Integer>();
    for (int p = 0; p < nodesByPartition.length; p++)
      for (long node : nodesByPartition[p])
        partitionOf.put(node, p);
    // The array is level-major: a partition sits at (level - 1) * P + p. For example, with 2
    // partitions and 2 levels, partition 1 of level 2 is at index 3.
    LogicalPartition[] partitions = new LogicalPartition[nodesByPartition.length * levels];
    for (int level = 1; level <= levels; level++)
      for (int p = 0; p < nodesByPartition.length; p++)
      {
        LogicalPartitionImpl partition = new LogicalPartitionImpl(p, level);
        Map<Long, LogicalNetNode> nodes = new HashMap<Long, LogicalNetNode>();
        // A link is kept at every level up to its own, and in each partition holding either end. A
        // link crossing partitions therefore appears in both, and its far node is created there
        // too, carrying its own partition index.
        for (double[] l : links)
          if (l[4] >= level && (partitionOf.get((long)l[1]) == p || partitionOf.get((long)l[2]) == p))
            partition.addLink(new LogicalNetLinkImpl((long)l[0], node(partition, nodes, (long)l[1], links, partitionOf),
                node(partition, nodes, (long)l[2], links, partitionOf), (int)l[4], l[3], true, l[5] == 1, null));
        // Only at level 1 are nodes without links added; at higher levels a partition holds only
        // the ends of links of that level.
        if (level == 1)
          for (long id : nodesByPartition[p])
            node(partition, nodes, id, links, partitionOf);
        partitions[(level - 1) * nodesByPartition.length + p] = partition;
      }
    return partitions;
  }

  private static LogicalNetNode node(LogicalPartitionImpl partition, Map<Long, LogicalNetNode> nodes, long id,
      double[][] links, Map<Long, Integer> partitionOf)
  {
    // The per-partition map ensures a node shared by several links is a single object and is added
    // to the partition once.
    if (!nodes.containsKey(id))
    {
      // The maximum is taken over all links in the network, not only this partition's: node 25 of
      // the line test gets 2, and node 23 gets 1.
      int maxLevel = 0;
      for (double[] l : links)
        if (l[1] == id || l[2] == id)
          maxLevel = Math.max(maxLevel, (int)l[4]);
      LogicalNetNode node = new LogicalNetNodeImpl(id, partitionOf.get(id), 0, true, maxLevel, 0, 0, null);
      nodes.put(id, node);
      partition.addNode(node);
    }
    return nodes.get(id);
  }

  /**
   * Several ids form one set of alternative ends, as in at(6, 4).
   */
  static PointOnNet[] at(long... nodeIds)
  {
    PointOnNet[] points = new PointOnNet[nodeIds.length];
    for (int i = 0; i < nodeIds.length; i++)
      points[i] = new PointOnNet(nodeIds[i]);
    return points;
  }

  /**
   * Compares ids exactly and compares the first cost with zero tolerance.
   */
  private static void assertPath(long[] nodes, long[] links, double cost, LogicalSubPath path)
  {
    assertArrayEquals(nodes, path.getReferencePath().getNodeIds());
    assertArrayEquals(links, path.getReferencePath().getLinkIds());
    assertEquals(cost, path.getCosts()[0], 0);
  }

  /** Forbids one link. */
  private static LODNetworkConstraint without(final long linkId)
  {
    // isSatisfied rejects only a step whose next link is linkId; the other methods return neutral
    // values.
    return new LODNetworkConstraint()
    {
      public boolean isSatisfied(LODAnalysisInfo info)
      {
        return info.getNextLink().getId() != linkId;
      }

      public int getNumberOfUserObjects()
      {
        return 0;
      }

      public boolean isCurrentNodePartiallyExpanded(LODAnalysisInfo info)
      {
        return false;
      }

      public boolean isNextNodePartiallyExpanded(LODAnalysisInfo info)
      {
        return false;
      }

      public int[] getUserDataCategories()
      {
        return null;
      }

      public void reset()
      {
      }
    };
  }

  @Test
  public void shortestPathTakesTheCheapestLinksInTheirDirection() throws Exception
  {
    // 1-2-3-5 costs 2 + 2 + 1 = 5, which beats 1-4-3-5 at 1 + 5 + 1 = 7.
    assertPath(new long[] {1, 2, 3, 5}, new long[] {1, 2, 5}, 5, ANALYST.shortestPath(at(1), at(5), null));
    // 3->5 is one-way: back from 5 over 6 and 4
    assertPath(new long[] {5, 6, 4, 1}, new long[] {6, 7, 3}, 6, ANALYST.shortestPath(at(5), at(1), null));
    // No link ends at 7, since 7->1 only leaves it, so the result is null.
    assertNull(ANALYST.shortestPath(at(1), at(7), null));
    // the nearest of several ends
    assertPath(new long[] {1, 4}, new long[] {3}, 1, ANALYST.shortestPath(at(1), at(6, 4), null));
  }

  @Test
  public void minimumSpanningTreeHasTheLeastTotalCost() throws Exception
  {
    // the shortest-path tree from 1 would reach 6 over 4->6 (cost 3) instead of 5->6 (cost 2)
    assertArrayEquals(new long[] {3, 1, 2, 5, 6}, ANALYST.minimumSpanningTree(1, null));
  }

  @Test
  public void constraintsCombineAsTheirOperatorsSay() throws Exception
  {
    // Without link 1, 1-4-6-5 costs 1 + 3 + 2 = 6, which beats 1-4-3-5 at 7.
    assertPath(new long[] {1, 4, 6, 5}, new long[] {3, 7, 6}, 6, ANALYST.shortestPath(at(1), at(5), without(1)));
    LODNetworkConstraint both = ConstraintOperator.and(new LODNetworkConstraint[] {without(1), without(7)});
    // With links 1 and 7 both forbidden, only 1-4-3-5 is left, at 1 + 5 + 1 = 7.
    assertPath(new long[] {1, 4, 3, 5}, new long[] {3, 4, 5}, 7, ANALYST.shortestPath(at(1), at(5), both));
    LODNetworkConstraint either = ConstraintOperator.or(new LODNetworkConstraint[] {without(1), without(7)});
    // Each link is forbidden by at most one of the two constraints, so the or lets every step
    // through, and the unconstrained cost of 5 holds.
    assertEquals(5, ANALYST.shortestPath(at(1), at(5), either).getCosts()[0], 0);
    // Satisfied only when the next link is link 2.
    LODNetworkConstraint onlyLink2 = ConstraintOperator.not(without(2));
    // Link 2 does not leave node 1, so no first step is allowed.
    assertNull(ANALYST.shortestPath(at(1), at(5), onlyLink2));
    assertPath(new long[] {2, 3}, new long[] {2}, 2, ANALYST.shortestPath(at(2), at(3), onlyLink2));
  }

  @Test
  public void pairwiseCostsHoldEveryPair() throws Exception
  {
    // One default link and node cost calculator each, shared by the pairwise shortest paths.
    LinkCostCalculator[] lccs = {new DefaultLinkCostCalculator()};
    NodeCostCalculator[] nccs = {new DefaultNodeCostCalculator()};
    DefaultPairwiseCostCalculator calculator = new DefaultPairwiseCostCalculator(
        new DefaultPairwiseShortestPaths(null, lccs, nccs, ANALYST));
    // Sources {1} and {5} against targets {5}, {1} and {7}; entries are indexed as (source,
    // target).
    calculator.calculate(new PointOnNet[][] {at(1), at(5)}, new PointOnNet[][] {at(5), at(1), at(7)}, null);
    Matrix<double[]> costs = calculator.getPairwiseCosts();
    assertEquals(5, costs.get(0, 0)[0], 0);
    // From 1 to 1 the cost is 0.
    assertEquals(0, costs.get(0, 1)[0], 0);
    assertEquals(6, costs.get(1, 1)[0], 0);
    // 7 is unreachable, so its entry is null, not an infinite cost.
    assertNull(costs.get(0, 2));
    assertArrayEquals(new long[] {5, 6, 4, 1}, calculator.getPairwisePaths().get(1, 1).getReferencePath().getNodeIds());
  }

  @Test
  public void tspToursFollowTheRing() throws Exception
  {
    // a ring 11-12-13-14-15-11 (cost 1 a link) with chords 11-13 and 12-15 of cost 3
    double[][] ring = {{1, 11, 12, 1, 1, 1}, {2, 12, 13, 1, 1, 1}, {3, 13, 14, 1, 1, 1}, {4, 14, 15, 1, 1, 1},
      {5, 15, 11, 1, 1, 1}, {6, 11, 13, 3, 1, 1}, {7, 12, 15, 3, 1, 1}};
    NetworkAnalyst analyst = new NetworkAnalyst(new NetworkIOForInMemoryNetwork(
        network(ring, new long[][] {{11, 12, 13, 14, 15}}, 1)));
    LinkCostCalculator[] lccs = {new DefaultLinkCostCalculator()};
    NodeCostCalculator[] nccs = {new DefaultNodeCostCalculator()};
    TspOp2 tsp = new TspOp2(lccs, nccs, analyst, new DefaultPairwiseCostCalculator(
        new DefaultPairwiseShortestPaths(null, lccs, nccs, analyst)));
    // The points are deliberately out of ring order; the tour order indexes into this array.
    PointOnNet[][] points = {at(11), at(13), at(15), at(12), at(14)};

    TspPath closed = tsp.tspPath(points, TSP.TourFlag.CLOSED, 0, null);
    // Five legs of one ring link each cost 5; any chord of cost 3 would raise the total.
    assertTour(points, closed, 5, 5);
    assertEquals(0, closed.getTspOrder()[0]);
    // A closed order has legs + 1 entries, starting and ending at index 0.
    assertEquals(0, closed.getTspOrder()[5]);

    TspPath open = tsp.tspPath(points, TSP.TourFlag.OPEN, 0, null);
    // An open tour of five points has four legs, at cost 4.
    assertTour(points, open, 4, 4);
  }

  @Test
  public void tspGreedyTourTakesTheNearestPointFirst() throws Exception
  {
    // from 5 the nearest is 6 and the farthest 3; starting 5, 3, 6, 2 (cost 19), 2-opt stops at 3, 5, 6, 2 (cost 9)
    LinkCostCalculator[] lccs = {new DefaultLinkCostCalculator()};
    NodeCostCalculator[] nccs = {new DefaultNodeCostCalculator()};
    TspOp2 tsp = new TspOp2(lccs, nccs, ANALYST, new DefaultPairwiseCostCalculator(
        new DefaultPairwiseShortestPaths(null, lccs, nccs, ANALYST)));
    // Indexes 0 to 3 stand for nodes 5, 2, 3 and 6.
    TspPath open = tsp.tspPath(new PointOnNet[][] {at(5), at(2), at(3), at(6)}, TSP.TourFlag.OPEN, 0, null);
    // The order 1, 2, 0, 3 visits nodes 2, 3, 5, 6: links 2 (cost 2), 5 (cost 1) and 6 (cost 2).
    assertArrayEquals(new int[] {1, 2, 0, 3}, open.getTspOrder());
    try
    {
      // no point reaches 7, so no closed tour holds it
      tsp.tspPath(new PointOnNet[][] {at(1), at(7), at(5)}, TSP.TourFlag.CLOSED, 0, null);
      fail();
    }
    catch (LODNetworkException e)
    {
    }
  }

  /** Every point once (a closed tour back to its first), along the ring, legs joining the points. */
  private static void assertTour(PointOnNet[][] points, TspPath tour, int legs, double cost)
  {
    // The order has legs + 1 entries, and leg i runs from point order[i] to point order[i + 1].
    int[] order = tour.getTspOrder();
    assertEquals(legs, tour.getPaths().length);
    double total = 0;
    boolean[] seen = new boolean[points.length];
    for (int i = 0; i < legs; i++)
    {
      long[] nodes = tour.getPaths()[i].getReferencePath().getNodeIds();
      assertEquals(points[order[i]][0].getNodeId(), nodes[0]);
      assertEquals(points[order[i + 1]][0].getNodeId(), nodes[nodes.length - 1]);
      total += tour.getPaths()[i].getCosts()[0];
      seen[order[i]] = true;
    }
    // Marks the final point, which starts no leg; in a closed tour it is the first point again.
    seen[order[legs]] = true;
    // The expected array has five entries, so this helper fits only five-point tours.
    assertArrayEquals(new boolean[] {true, true, true, true, true}, seen);
    assertEquals(cost, total, 0);
  }

  @Test
  public void dynamicLinkLevelSelectorUsesHighLevelLinksFarFromTheEnds() throws Exception
  {
    // a line 21..29 (x = 0..8) of level-1 links of cost 1, with level-2 links 22-25-28 of cost 2.5
    double[][] line = new double[10][];
    for (int i = 0; i < 8; i++)
      line[i] = new double[] {i + 1, 21 + i, 22 + i, 1, 1, 1};
    line[8] = new double[] {9, 22, 25, 2.5, 2, 1};
    line[9] = new double[] {10, 25, 28, 2.5, 2, 1};
    // Level 2 keeps only links 9 and 10. Since link 10 joins 25 in partition 0 with 28 in
    // partition 1, it appears in both level-2 partitions.
    NetworkIO io = new NetworkIOForInMemoryNetwork(
        network(line, new long[][] {{21, 22, 23, 24, 25}, {26, 27, 28, 29}}, 2));
    HeuristicCostFunction distance = new HeuristicCostFunction()
    {
      public double getHeuristicCost(HeavyPointOnNet from, HeavyPointOnNet to)
      {
        // Ids step by 1 along the line, so the id difference equals the x distance; from 22 to 29
        // it is 7.
        return Math.abs(from.getNodeId() - to.getNodeId());
      }

      public int[] getUserDataCategories()
      {
        return null;
      }
    };
    DynamicLinkLevelSelector selector = new DynamicLinkLevelSelector(new NetworkAnalyst(io), 2, distance, null, 1, 1.5, null);
    // Sets the query's ends to 21 and 29 before any step is judged.
    selector.reset(new HeavyPointOnNet[][] {heavy(io, 21), heavy(io, 29)});

    // near the end, or near the start: level 1; far from both: 2 at a level-2 node, -1 at another
    assertEquals(1, selector.getLinkLevelToExpand(step(io, 1, 27, 8, 28)));
    assertEquals(1, selector.getLinkLevelToExpand(step(io, 1, 21, 1, 22)));
    assertEquals(2, selector.getLinkLevelToExpand(step(io, 2, 22, 9, 25)));
    assertEquals(-1, selector.getLinkLevelToExpand(step(io, 1, 23, 3, 24)));

    LinkCostCalculator[] lccs = {new DefaultLinkCostCalculator()};
    NodeCostCalculator[] nccs = {new DefaultNodeCostCalculator()};
    AStar aStar = new AStar(new NetworkExplorer(io), lccs, nccs, distance, selector);
    // 1 + 2.5 + 2.5 + 1 = 7, which beats the eight level-1 links at cost 8.
    assertPath(new long[] {21, 22, 25, 28, 29}, new long[] {1, 9, 10, 8}, 7, aStar.shortestPath(at(21), at(29), null));

    // a near query lowers the level for itself only: a far one after it is back at level 2
    selector = new DynamicLinkLevelSelector(new NetworkAnalyst(io), 2, distance, new double[] {5}, 1, 1.5, null);
    // The ends 21 and 22 are only 1 apart.
    selector.reset(new HeavyPointOnNet[][] {heavy(io, 21), heavy(io, 22)});
    assertEquals(1, selector.getLinkLevelToExpand(step(io, 2, 22, 9, 25)));
    // The new reset replaces the ends, so the earlier near query leaves no trace.
    selector.reset(new HeavyPointOnNet[][] {heavy(io, 21), heavy(io, 29)});
    assertEquals(2, selector.getLinkLevelToExpand(step(io, 2, 22, 9, 25)));
  }

  private static HeavyPointOnNet[] heavy(NetworkIO io, long nodeId) throws LODNetworkException
  {
    // Reads the node by id, whatever its partition.
    return new HeavyPointOnNet[] {new HeavyPointOnNet(io.readArbitraryLogicalNode(nodeId, null), null)};
  }

  /** The step over the link of the level to the next node. */
  private static LODAnalysisInfo step(NetworkIO io, int level, long nodeId, long linkId, long nextNodeId)
    throws LODNetworkException
  {
    // The link must belong to the node's partition at that level, because both are taken from the
    // same partition.
    LogicalPartition partition = io.readLogicalPartition(io.readNodePartitionId(nodeId, level), level, null);
    LODAnalysisInfo info = new LODAnalysisInfo(null, null, 0);
    info.setCurrent(partition.getNode(nodeId), null);
    info.setNext(io.readArbitraryLogicalNode(nextNodeId, null), partition.getLink(linkId));
    return info;
  }
}
