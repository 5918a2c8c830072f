/*
 * Stand-in for Oracle's oracle.spatial.network.lod.CachingHandler (network library stand-in in
 * stubs/, see README): chooses the partitions a cache flushes to make room (config.CachingPolicy
 * holds the one used: least recently used first).
 */
package oracle.spatial.network.lod;

import java.util.LinkedHashMap;

public interface CachingHandler
{
  /**
   * The partitions to flush, taken out of the resident ones (partition id to its number of nodes),
   * that free at least the number of nodes.
   */
  int[] getPartitionsToFlushOut(LinkedHashMap<Integer, Integer> residentPartitions, int numberOfNodes);

  /** Records that the partition was used. */
  void updateRank(LogicalPartition partition);
}
