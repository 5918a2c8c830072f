/*
 * Stand-in for Oracle's oracle.spatial.network.lod.config.CachingPolicy (network library stand-in in
 * stubs/, see README): how many nodes the partitions cached at one link level may hold, and the
 * partitions resident there, least recently used first; its caching handler flushes those first.
 */
package oracle.spatial.network.lod.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.spatial.network.lod.CachingHandler;
import oracle.spatial.network.lod.LogicalPartition;

public class CachingPolicy implements Cloneable
{
  private int maxNumberOfNodes = 100000;
  /** partition id -> its number of nodes, least recently used first */
  private LinkedHashMap<Integer, Integer> residentPartitions = new LinkedHashMap<Integer, Integer>();
  private CachingHandler handler = new LeastRecentlyUsed();

  public CachingPolicy()
  {
  }

  public int getMaxNumberOfNodes()
  {
    return maxNumberOfNodes;
  }

  public void setMaxNumberOfNodes(int maxNumberOfNodes)
  {
    this.maxNumberOfNodes = maxNumberOfNodes;
  }

  public LinkedHashMap<Integer, Integer> getResidentPartitions()
  {
    return residentPartitions;
  }

  public CachingHandler getCachingHandler()
  {
    return handler;
  }

  /** A policy with the same limit, no resident partition and its own handler. */
  public Object clone()
  {
    CachingPolicy copy = new CachingPolicy();
    copy.maxNumberOfNodes = maxNumberOfNodes;
    return copy;
  }

  private class LeastRecentlyUsed implements CachingHandler
  {
    public int[] getPartitionsToFlushOut(LinkedHashMap<Integer, Integer> resident, int numberOfNodes)
    {
      ArrayList<Integer> flushed = new ArrayList<Integer>();
      for (Iterator<Map.Entry<Integer, Integer>> i = resident.entrySet().iterator(); numberOfNodes > 0 && i.hasNext(); )
      {
        Map.Entry<Integer, Integer> partition = i.next();
        flushed.add(partition.getKey());
        numberOfNodes -= partition.getValue();
        i.remove();
      }
      int[] ids = new int[flushed.size()];
      for (int k = 0; k < ids.length; k++)
        ids[k] = flushed.get(k);
      return ids;
    }

    public void updateRank(LogicalPartition partition)
    {
      residentPartitions.remove(partition.getPartitionId());
      residentPartitions.put(partition.getPartitionId(), partition.getNumberOfNodes());
    }
  }
}
