/*
 * Stand-in for Oracle's oracle.spatial.network.lod.LogicalNetNode (network library stand-in in
 * stubs/, see README): a node of a partition, with the links that meet at it (LogicalNetNodeImpl).
 */
package oracle.spatial.network.lod;

public interface LogicalNetNode extends LogicalNode
{
  /** The partition the node belongs to. */
  int getPartitionId();

  LogicalNetLink[] getInLinks(boolean activeOnly);

  LogicalNetLink[] getOutLinks(boolean activeOnly);

  void addInLink(LogicalNetLink inLink);

  void addOutLink(LogicalNetLink outLink);

  void removeInLink(long linkId);

  void removeOutLink(long linkId);

  /** The node without its partition and links. */
  LogicalNode toStandAloneNode();
}
