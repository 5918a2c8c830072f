/*
 * Stand-in for Oracle's oracle.spatial.network.lod.NetworkUpdate (network library stand-in in stubs/,
 * see README): the nodes and links deleted from a network level, and the partitions that changed.
 */
package oracle.spatial.network.lod;

import java.util.HashMap;

public class NetworkUpdate
{
  private final long[] deletedNodeIds;
  private final long[] deletedLinkIds;
  private final HashMap<Integer, PartitionUpdate> partitionUpdates;

  public NetworkUpdate(long[] deletedNodeIds, long[] deletedLinkIds,
      HashMap<Integer, PartitionUpdate> partitionUpdates)
  {
    this.deletedNodeIds = deletedNodeIds;
    this.deletedLinkIds = deletedLinkIds;
    this.partitionUpdates = partitionUpdates;
  }

  public long[] getDeletedNodeIds()
  {
    return deletedNodeIds;
  }

  public long[] getDeletedLinkIds()
  {
    return deletedLinkIds;
  }

  /** The update of the partition, or null when it did not change. */
  public PartitionUpdate getPartitionUpdate(int partitionId)
  {
    return partitionUpdates.get(partitionId);
  }
}
