/*
 * Stand-in for Oracle's oracle.spatial.network.lod.LogicalPath (network library stand-in in stubs/,
 * see README): the nodes and links of a path, in order, and its costs (one per cost calculator).
 */
package oracle.spatial.network.lod;

public class LogicalPath
{
  private final long[] linkIds;
  private final long[] nodeIds;
  private final double[] costs;
  private final CategorizedUserData data;

  public LogicalPath(long[] linkIds, long[] nodeIds, double[] costs, CategorizedUserData data)
  {
    this.linkIds = linkIds;
    this.nodeIds = nodeIds;
    this.costs = costs;
    this.data = data;
  }

  public long[] getLinkIds()
  {
    return linkIds;
  }

  public long[] getNodeIds()
  {
    return nodeIds;
  }

  public double[] getCosts()
  {
    return costs;
  }

  public CategorizedUserData getCategorizedUserData()
  {
    return data;
  }
}
