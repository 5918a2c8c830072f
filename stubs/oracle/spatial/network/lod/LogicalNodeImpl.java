/*
 * Stand-in for Oracle's oracle.spatial.network.lod.LogicalNodeImpl (network library stand-in in
 * stubs/, see README).
 */
package oracle.spatial.network.lod;

public class LogicalNodeImpl implements LogicalNode
{
  private final long id;
  private final double cost;
  private final boolean active;
  private final int maxLinkLevel;
  private final CategorizedUserData data;

  public LogicalNodeImpl(long id, double cost, boolean isActive, int maxLinkLevel, CategorizedUserData data)
  {
    this.id = id;
    this.cost = cost;
    this.active = isActive;
    this.maxLinkLevel = maxLinkLevel;
    this.data = data;
  }

  public long getId()
  {
    return id;
  }

  public double getCost()
  {
    return cost;
  }

  public boolean isActive()
  {
    return active;
  }

  public int getMaxLinkLevel()
  {
    return maxLinkLevel;
  }

  public CategorizedUserData getCategorizedUserData()
  {
    return data;
  }
}
