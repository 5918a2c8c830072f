/*
 * Stand-in for Oracle's oracle.spatial.network.lod.HeavyPointOnNet (network library stand-in in
 * stubs/, see README): a point of a network with its node read.
 */
package oracle.spatial.network.lod;

public class HeavyPointOnNet extends PointOnNet
{
  private final LogicalNode node;
  private final LogicalLink link;

  /**
   * @param node the node at the point
   * @param link the link the point lies on, or null for a point at the node
   */
  public HeavyPointOnNet(LogicalNode node, LogicalLink link)
  {
    super(node.getId());
    this.node = node;
    this.link = link;
  }

  public LogicalNode getNode()
  {
    return node;
  }

  public LogicalLink getLink()
  {
    return link;
  }
}
