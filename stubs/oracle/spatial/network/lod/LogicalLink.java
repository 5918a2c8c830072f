/*
 * Stand-in for Oracle's oracle.spatial.network.lod.LogicalLink (network library stand-in in stubs/,
 * see README): a link of a network, from its start node to its end node, or both ways when it is
 * bidirected.
 */
package oracle.spatial.network.lod;

public interface LogicalLink
{
  long getId();

  long getStartNodeId();

  long getEndNodeId();

  /** The link level: 1 for every link, higher for the links of the coarser levels of the network. */
  int getLevel();

  double getCost();

  boolean isActive();

  boolean isBidirected();

  CategorizedUserData getCategorizedUserData();
}
