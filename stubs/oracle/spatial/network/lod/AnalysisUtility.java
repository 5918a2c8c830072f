/*
 * Stand-in for Oracle's oracle.spatial.network.lod.AnalysisUtility (network library stand-in in
 * stubs/, see README): the visited nodes of a search, and helpers on user data categories.
 */
package oracle.spatial.network.lod;

import java.util.LinkedHashSet;
import java.util.TreeSet;

public class AnalysisUtility
{
  private AnalysisUtility()
  {
  }

  /**
   * The union of two ascending arrays, ascending and without duplicates; null when both are null or
   * empty.
   */
  public static int[] mergeAscendingIntArray(int[] a, int[] b)
  {
    int[] merged = new int[(a == null ? 0 : a.length) + (b == null ? 0 : b.length)];
    int i = 0, j = 0, n = 0;
    while ((a != null && i < a.length) || (b != null && j < b.length))
    {
      int next;
      if (b == null || j >= b.length || (a != null && i < a.length && a[i] <= b[j]))
        next = a[i++];
      else
        next = b[j++];
      if (n == 0 || merged[n - 1] != next)
        merged[n++] = next;
    }
    if (n == 0)
      return null;
    int[] result = new int[n];
    System.arraycopy(merged, 0, result, 0, n);
    return result;
  }

  /**
   * The user data categories that the constraint, the link level selector, the cost calculators and
   * the heuristic read (any may be null), ascending; null when there are none.
   */
  public static int[] getUserDataCategories(LODNetworkConstraint constraint, LinkLevelSelector selector,
      LinkCostCalculator[] lccs, NodeCostCalculator[] nccs, HeuristicCostFunction heuristic)
  {
    TreeSet<Integer> categories = new TreeSet<Integer>();
    add(categories, constraint == null ? null : constraint.getUserDataCategories());
    add(categories, selector == null ? null : selector.getUserDataCategories());
    for (int i = 0; lccs != null && i < lccs.length; i++)
      add(categories, lccs[i].getUserDataCategories());
    for (int i = 0; nccs != null && i < nccs.length; i++)
      add(categories, nccs[i].getUserDataCategories());
    add(categories, heuristic == null ? null : heuristic.getUserDataCategories());
    if (categories.isEmpty())
      return null;
    int[] result = new int[categories.size()];
    int i = 0;
    for (int category : categories)
      result[i++] = category;
    return result;
  }

  /** The ids of the nodes of the paths, each once. */
  public static long[] getPathNodeIds(LogicalPath[] paths)
  {
    LinkedHashSet<Long> ids = new LinkedHashSet<Long>();
    for (LogicalPath path : paths)
      for (long id : path.getNodeIds())
        ids.add(id);
    return toArray(ids);
  }

  /** The ids of the links of the paths, each once. */
  public static long[] getPathLinkIds(LogicalPath[] paths)
  {
    LinkedHashSet<Long> ids = new LinkedHashSet<Long>();
    for (LogicalPath path : paths)
      for (long id : path.getLinkIds())
        ids.add(id);
    return toArray(ids);
  }

  private static long[] toArray(LinkedHashSet<Long> ids)
  {
    long[] result = new long[ids.size()];
    int i = 0;
    for (long id : ids)
      result[i++] = id;
    return result;
  }

  private static void add(TreeSet<Integer> categories, int[] more)
  {
    for (int i = 0; more != null && i < more.length; i++)
      categories.add(more[i]);
  }

  /**
   * A node reached by a search: its id, the link and the visited node it was reached from, its
   * depth (links from the start) and direction (1 forward, -1 backward), a status the algorithm
   * keeps with it, and a user object. Ordered by cost component 0.
   */
  public static class VisitedNode implements Comparable
  {
    private long id;
    private long prevLink = -1;
    private VisitedNode previous;
    private int depth;
    private int direction;
    private int status;
    private Object user;
    // set by the search when the node is queued: the node and link read, the link level to expand at
    LogicalNode node;
    LogicalLink link;
    int linkLevel;

    public VisitedNode()
    {
    }

    void init(long id, long prevLink, VisitedNode previous, int depth, int direction, int status, Object user)
    {
      this.id = id;
      this.prevLink = prevLink;
      this.previous = previous;
      this.depth = depth;
      this.direction = direction;
      this.status = status;
      this.user = user;
    }

    void init(long id, int depth, int direction, int status)
    {
      init(id, -1, null, depth, direction, status, null);
    }

    public int compareTo(Object o)
    {
      double c1 = getCosts()[0];
      double c2 = ((VisitedNode)o).getCosts()[0];
      return c1 > c2 ? 1 : c1 < c2 ? -1 : 0;
    }

    /** The costs of reaching the node, one per cost calculator. */
    double[] getCosts()
    {
      return null;
    }

    public long getId()
    {
      return id;
    }

    /** The link the node was reached by; -1 for a start. */
    public long getPrevLink()
    {
      return prevLink;
    }

    public VisitedNode getPrevious()
    {
      return previous;
    }

    public int getDepth()
    {
      return depth;
    }
  }

  /** A visited node that keeps its costs. */
  public static class DefaultVisitedNode extends VisitedNode
  {
    private final double[] costs;

    public DefaultVisitedNode(long id, double[] costs, long prevLink, VisitedNode previous, int depth,
        int direction, int status, Object user)
    {
      init(id, prevLink, previous, depth, direction, status, user);
      this.costs = costs;
    }

    double[] getCosts()
    {
      return costs;
    }
  }
}
