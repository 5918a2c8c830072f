/*
 * Stand-in for Oracle's oracle.spatial.network.lod.LODNetworkAdaptor (network library stand-in in
 * stubs/, see README): where a NetworkIOImpl reads a network from (LODNetworkAdaptorSDO).
 */
package oracle.spatial.network.lod;

import java.sql.Connection;

import oracle.spatial.network.NetworkMetadata;

public interface LODNetworkAdaptor
{
  Connection getConnection();

  void setConnection(Connection conn);

  NetworkMetadata readMetadata(String networkName) throws LODNetworkException;

  int readNumberOfNodes(NetworkMetadata metadata, int linkLevel) throws LODNetworkException;

  int[] readPartitionIds(NetworkMetadata metadata, int linkLevel) throws LODNetworkException;

  /** The partition of the node at the link level; -1 when the node is not in the network there. */
  int readNodePartitionId(NetworkMetadata metadata, long nodeId, int linkLevel) throws LODNetworkException;

  /** The partition, with node and link geometries when spatial; null when the network has none. */
  LogicalPartition readPartition(NetworkMetadata metadata, int partitionId, int linkLevel, boolean spatial)
    throws LODNetworkException;

  /** The nodes (SpatialNodes when spatial), one per id, null for an id the network does not hold. */
  LogicalNode[] readNodes(NetworkMetadata metadata, long[] nodeIds, boolean spatial) throws LODNetworkException;

  /** The links (SpatialLinks when spatial), one per id, null for an id the network does not hold. */
  LogicalLink[] readLinks(NetworkMetadata metadata, long[] linkIds, boolean spatial) throws LODNetworkException;
}
