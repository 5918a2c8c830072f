/*
 * Stand-in for Oracle's oracle.spatial.network.lod.LogicalLinkImpl (network library stand-in in
 * stubs/, see README).
 */
package oracle.spatial.network.lod;

public class LogicalLinkImpl implements LogicalLink
{
  private final long id;
  private final long startNodeId;
  private final long endNodeId;
  private final int level;
  private final double cost;
  private final boolean active;
  private final boolean bidirected;
  private final CategorizedUserData data;

  public LogicalLinkImpl(long id, long startNodeId, long endNodeId, int level, double cost,
      boolean isActive, boolean isBidirected, CategorizedUserData data)
  {
    this.id = id;
    this.startNodeId = startNodeId;
    this.endNodeId = endNodeId;
    this.level = level;
    this.cost = cost;
    this.active = isActive;
    this.bidirected = isBidirected;
    this.data = data;
  }

  public long getId()
  {
    return id;
  }

  public long getStartNodeId()
  {
    return startNodeId;
  }

  public long getEndNodeId()
  {
    return endNodeId;
  }

  public int getLevel()
  {
    return level;
  }

  public double getCost()
  {
    return cost;
  }

  public boolean isActive()
  {
    return active;
  }

  public boolean isBidirected()
  {
    return bidirected;
  }

  public CategorizedUserData getCategorizedUserData()
  {
    return data;
  }
}
