/*
 * Stand-in for Oracle's oracle.spatial.network.lod.LogicalBasicNetwork (network library stand-in in
 * stubs/, see README): nodes and the links between them. A LogicalPartition is one.
 */
package oracle.spatial.network.lod;

public interface LogicalBasicNetwork
{
  /** The number of nodes that belong to this network, without the nodes at the far end of its links. */
  int getNumberOfNodes();

  /** Every node held, those at the far end of the links included. */
  LogicalNetNode[] getNodes();

  LogicalNetLink[] getLinks();

  /** The node, or null when it is not held. */
  LogicalNetNode getNode(long nodeId);

  /** The link, or null when it is not held. */
  LogicalNetLink getLink(long linkId);
}
