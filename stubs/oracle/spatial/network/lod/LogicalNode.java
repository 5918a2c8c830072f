/*
 * Stand-in for Oracle's oracle.spatial.network.lod.LogicalNode (network library stand-in in stubs/,
 * see README): a node of a network, without its links.
 */
package oracle.spatial.network.lod;

public interface LogicalNode
{
  long getId();

  /** The cost of passing through the node. */
  double getCost();

  boolean isActive();

  /** The highest level of the links that meet at the node. */
  int getMaxLinkLevel();

  CategorizedUserData getCategorizedUserData();
}
