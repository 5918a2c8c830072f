/*
 * Stand-in for Oracle's oracle.spatial.network.lod.LogicalPartition (network library stand-in in
 * stubs/, see README): the part of a network at one link level that is read and cached at once. It
 * holds its own nodes, the links of the level that meet them, and, as external nodes, the nodes of
 * other partitions at the far end of those links.
 */
package oracle.spatial.network.lod;

public interface LogicalPartition extends LogicalBasicNetwork
{
  int getPartitionId();

  int getLinkLevel();

  /** The partition of a node held here (another partition's for an external node); -1 if not held. */
  int getNodePartitionId(long nodeId);

  /** The partitions of the start and end node of a link held here; null if not held. */
  int[] getLinkPartitionIds(long linkId);

  /** The ids of the nodes of this partition whose links all stay inside it. */
  long[] getInternalNonBoundaryNodeIds();

  boolean isUserDataCategoryLoaded(int category);

  /** Removes the node and the links that meet at it. */
  void removeNode(long nodeId);

  void removeLink(long linkId);

  /** Takes the nodes and links of the update, read again from the network; null changes nothing. */
  void update(PartitionUpdate partitionUpdate);
}
