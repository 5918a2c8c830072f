/*
 * Stand-in for Oracle's oracle.spatial.network.lod.NetworkIOForInMemoryNetwork (network library
 * stand-in in stubs/, see README): a NetworkIO that answers every read from the partitions it was
 * given (each a LogicalPartition), and reads nothing else.
 */
package oracle.spatial.network.lod;

import java.util.HashMap;

import oracle.spatial.network.NetworkMetadata;

public class NetworkIOForInMemoryNetwork implements NetworkIO
{
  private final HashMap<Integer, HashMap<Integer, LogicalPartition>> partitionsByLevel =
    new HashMap<Integer, HashMap<Integer, LogicalPartition>>();
  private int numberOfLinkLevels = 1;

  public NetworkIOForInMemoryNetwork(LogicalBasicNetwork[] partitions)
  {
    for (int i = 0; partitions != null && i < partitions.length; i++)
    {
      LogicalPartition partition = (LogicalPartition)partitions[i];
      if (!partitionsByLevel.containsKey(partition.getLinkLevel()))
        partitionsByLevel.put(partition.getLinkLevel(), new HashMap<Integer, LogicalPartition>());
      partitionsByLevel.get(partition.getLinkLevel()).put(partition.getPartitionId(), partition);
      numberOfLinkLevels = Math.max(numberOfLinkLevels, partition.getLinkLevel());
    }
  }

  public NetworkMetadata getNetworkMetadata()
  {
    return null;
  }

  /** The partitions were given with their user data: nothing is read. */
  public void setUserDataIOs(LODUserDataIO[] userDataIOs)
  {
  }

  public int readNumberOfLinkLevels()
  {
    return numberOfLinkLevels;
  }

  public LogicalNode readArbitraryLogicalNode(long nodeId, int[] userDataCategories)
    throws LODNetworkException
  {
    LogicalPartition partition = readLogicalPartition(readNodePartitionId(nodeId, 1), 1, userDataCategories);
    return partition == null ? null : partition.getNode(nodeId).toStandAloneNode();
  }

  public int readNodePartitionId(long nodeId, int linkLevel)
  {
    HashMap<Integer, LogicalPartition> partitions = partitionsByLevel.get(linkLevel);
    if (partitions != null)
      for (LogicalPartition partition : partitions.values())
        if (partition.getNodePartitionId(nodeId) == partition.getPartitionId())
          return partition.getPartitionId();
    return -1;
  }

  public LogicalPartition readLogicalPartition(int partitionId, int linkLevel, int[] userDataCategories)
  {
    HashMap<Integer, LogicalPartition> partitions = partitionsByLevel.get(linkLevel);
    return partitions == null ? null : partitions.get(partitionId);
  }
}
