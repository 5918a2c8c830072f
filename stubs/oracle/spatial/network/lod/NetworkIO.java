/*
 * Stand-in for Oracle's oracle.spatial.network.lod.NetworkIO (network library stand-in in stubs/,
 * see README): how an analysis reads a network: its nodes, and its partitions at each link level.
 */
package oracle.spatial.network.lod;

import oracle.spatial.network.NetworkMetadata;

public interface NetworkIO
{
  /** The metadata of the network read from a database; null for a network built in memory. */
  NetworkMetadata getNetworkMetadata() throws LODNetworkException;

  /** The user data I/O of each category (category i read by element i). */
  void setUserDataIOs(LODUserDataIO[] userDataIOs);

  /** The number of link levels of the network, which is its highest link level. */
  int readNumberOfLinkLevels() throws LODNetworkException;

  /** A node read with the user data of the categories, wherever it lies; null if the network has none. */
  LogicalNode readArbitraryLogicalNode(long nodeId, int[] userDataCategories) throws LODNetworkException;

  /** The partition that holds the node at the link level. */
  int readNodePartitionId(long nodeId, int linkLevel) throws LODNetworkException;

  /** A partition read with the user data of the categories; null if the network has none. */
  LogicalPartition readLogicalPartition(int partitionId, int linkLevel, int[] userDataCategories)
      throws LODNetworkException;
}
