/*
 * Stand-in for Oracle's oracle.spatial.network.lod.LogicalNetLinkImpl (network library stand-in in
 * stubs/, see README).
 */
package oracle.spatial.network.lod;

public class LogicalNetLinkImpl extends LogicalLinkImpl implements LogicalNetLink
{
  private final LogicalNetNode startNode;
  private final LogicalNetNode endNode;

  public LogicalNetLinkImpl(long id, LogicalNetNode startNode, LogicalNetNode endNode, int level,
      double cost, boolean isActive, boolean isBidirected, CategorizedUserData data)
  {
    super(id, startNode.getId(), endNode.getId(), level, cost, isActive, isBidirected, data);
    this.startNode = startNode;
    this.endNode = endNode;
  }

  public LogicalNetNode getStartNode()
  {
    return startNode;
  }

  public LogicalNetNode getEndNode()
  {
    return endNode;
  }

  public LogicalLink toStandAloneLink()
  {
    return new LogicalLinkImpl(getId(), getStartNodeId(), getEndNodeId(), getLevel(), getCost(),
        isActive(), isBidirected(), getCategorizedUserData());
  }
}
