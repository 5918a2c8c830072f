/*
 * Stand-in for Oracle's oracle.spatial.network.lod.LogicalHeavyPathImpl (network library stand-in in
 * stubs/, see README).
 */
package oracle.spatial.network.lod;

public class LogicalHeavyPathImpl implements LogicalHeavyPath
{
  private final LogicalLink[] links;
  private final LogicalNode[] nodes;
  private final double[] costs;
  private final CategorizedUserData data;

  public LogicalHeavyPathImpl(LogicalLink[] links, LogicalNode[] nodes, double[] costs, CategorizedUserData data)
  {
    this.links = links;
    this.nodes = nodes;
    this.costs = costs;
    this.data = data;
  }

  public LogicalLink[] getLinks()
  {
    return links;
  }

  public LogicalNode[] getNodes()
  {
    return nodes;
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
