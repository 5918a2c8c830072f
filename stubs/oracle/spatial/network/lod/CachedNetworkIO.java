/*
 * Stand-in for Oracle's oracle.spatial.network.lod.CachedNetworkIO (network library stand-in in
 * stubs/, see README): a NetworkIO that keeps the partitions it reads (CachedNetworkIOImpl).
 */
package oracle.spatial.network.lod;

import oracle.spatial.network.NetworkMetadata;

public interface CachedNetworkIO extends NetworkIO
{
  LODNetworkAdaptor getNetworkAdaptor();

  void setNetworkAdaptor(LODNetworkAdaptor adaptor);

  void setNetworkMetadata(NetworkMetadata metadata);

  LeveledNetworkCache getNetworkCache();

  /** The paths with their links and nodes read. */
  LogicalHeavyPath[] readLogicalHeavyPaths(LogicalPath[] paths, int[] userDataCategories) throws LODNetworkException;

  /** Applies the update to the partitions cached at the level. */
  void updateNetworkCache(int level, NetworkUpdate networkUpdate) throws LODNetworkException;
}
