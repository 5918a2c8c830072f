/*
 * Stand-in for Oracle's oracle.spatial.network.lod.LogicalNetLink (network library stand-in in
 * stubs/, see README): a link of a partition, joined to its nodes.
 */
package oracle.spatial.network.lod;

public interface LogicalNetLink extends LogicalLink
{
  LogicalNetNode getStartNode();

  LogicalNetNode getEndNode();

  /** The link without its nodes. */
  LogicalLink toStandAloneLink();
}
