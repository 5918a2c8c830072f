package oracle.spatial.network.lod;

import java.util.HashMap;

import oracle.spatial.network.lod.config.CachingPolicy;
import oracle.spatial.network.lod.config.LODConfigException;
import oracle.spatial.util.Logger;

/**
 * Implements capabilities for caching multiple network partitions at each
 * link level for a network, using one {@link NetworkCache} per link level.
 *
 */
public class LeveledNetworkCache
{
  private final static Logger logger = Logger.getLogger(LeveledNetworkCache.class.getName());
  /**
   * Link levels are 1-based, and every accessor below indexes networkCaches[linkLevel - 1]. Level
   * 0, or a level above getNumberOfLinkLevels(), throws ArrayIndexOutOfBoundsException.
   */
  protected final static int MIN_LINK_LEVEL = 1;

  private NetworkCache [] networkCaches;

  /**
   * Creates a leveled network cache object.
   * A link level without its own caching policy gets a copy of the policy
   * of the nearest lower level, else of the nearest higher level,
   * else a default policy.
   *
   * @param numberOfLinkLevels Number of link levels.
   * @param cachingPolicies The caching policies for the various link levels.
   * @exception <code>LODConfigException</code> occurs when there is a low-level
   * error for a caching policy.
   */
  protected LeveledNetworkCache(int numberOfLinkLevels, HashMap<Integer, CachingPolicy> cachingPolicies)
    throws LODConfigException
  {
    int numberOfLinkLevelsActual = numberOfLinkLevels;
    // A count below 1 is clamped, so there is always at least one level.
    if (numberOfLinkLevels < MIN_LINK_LEVEL)
    {
      numberOfLinkLevelsActual = MIN_LINK_LEVEL;
    }
    networkCaches = new NetworkCache [numberOfLinkLevelsActual];
    CachingPolicy policy = null;
    for (int i=0; i<numberOfLinkLevelsActual; i++)
    {
      // The policies map is keyed by 1-based level, hence i + 1. It must not be null.
      policy = cachingPolicies.get(i+1);
      if (policy == null)
      {
        // Lower levels are searched first, nearest first, then higher levels. Example: with five
        // levels and policies only for levels 2 and 4, level 1 copies level 2, level 3 copies
        // level 2, and level 5 copies level 4.
        int j = i-1;
        while ((policy == null) && (j >= 0))
        {
          policy = cachingPolicies.get(j+1);
          j--;
        }        
        j = i+1; 
        while ((policy == null) && (j < numberOfLinkLevelsActual))
        {
          policy = cachingPolicies.get(j+1);
          j++;
        }        
        // A borrowed policy is cloned so this level does not share the object with the level it
        // came from. A level's own policy is used as given, without cloning.
        if (policy != null)
          policy = (CachingPolicy)policy.clone();
        else
          policy = new CachingPolicy();
      }
      networkCaches[i] = new NetworkCache(policy);
    }
  }

  /**
   * Creates a Leveled Network Cache
   * @param networkCaches A NetworkCache array
   */
  protected LeveledNetworkCache(NetworkCache[] networkCaches)
  {
    // The array is kept as given, not copied, so later changes to it by the caller show through.
    this.networkCaches = networkCaches;
  }

  /**
   * Sets the network cache for a given level.
   * @param linkLevel A link level where the cache to insert should be set
   * @param nCache A NetworkCache object
   */
  protected void setNetworkCache(int linkLevel, NetworkCache nCache)
  {
    networkCaches[linkLevel-1] = nCache;
  }

  /**
   * Returns the number of link levels.
   * @return The number of link levels
   */
  public int getNumberOfLinkLevels()
  {
    return networkCaches.length;
  }
  
  /**
   * Sets the number of link levels.
   * @param numberOfLinkLevels The number of link levels.
   */
  public synchronized void setNumberOfLinkLevels(int numberOfLinkLevels)
  {
    // Shrinking drops the highest levels and their cached partitions. Growing requires at least
    // one existing level, because new levels copy from the last one.
    if (networkCaches.length != numberOfLinkLevels)
    {
      NetworkCache [] previousNetworkCaches = networkCaches;
      networkCaches = new NetworkCache [numberOfLinkLevels];
      int copyLength = Math.min(previousNetworkCaches.length,numberOfLinkLevels);
      // Copy the old link levels
      System.arraycopy(previousNetworkCaches, 0, networkCaches, 0, copyLength);
      // Initialize the new link levels
      for (int i=previousNetworkCaches.length; i<numberOfLinkLevels; i++)
      {
        // New levels get the top level's policy as returned by getCachingPolicy, without the clone
        // the constructor applies.
        networkCaches[i] = new NetworkCache(previousNetworkCaches[previousNetworkCaches.length-1].getCachingPolicy());
      }
    }

  }
  
  /**
   * Sets the network partition object corresponding to a given partition ID 
   * at a specific link level in the cache.
   * @param partitionId A partition ID
   * @param partition A logical partition
   * @param linkLevel A link level
   */
  public synchronized void setPartition(int partitionId, LogicalPartition partition, int linkLevel)
    throws LODNetworkException
  {
    networkCaches[linkLevel-1].setPartition(partitionId, partition);    
  }

  /**
   * Returns the network partition object corresponding to a given partition ID 
   * at a specific link level in the cache.
   * @param partitionId A partition ID
   * @param linkLevel A link level
   * @return A logical partition corresponding to a given partition ID
   */
  public synchronized LogicalPartition getPartition(int partitionId, int linkLevel)
  {
    return networkCaches[linkLevel-1].getPartition(partitionId);
  }
  
  /**
   * Returns the partitions of a network stored in the cache for a specific 
   * link level.
   * @param linkLevel A link level
   * @return A LongHashMap object. Each tuple represents a partition of the network
   */
  synchronized LongHashMap<LogicalPartition> getPartitions(int linkLevel)
  {
    return networkCaches[linkLevel-1].getPartitions();
  }


  /**
   * Returns the partition ID containing a given node for a specific 
   * link level.
   * @param nodeId A node ID
   * @param linkLevel A link level
   * @return A partition ID
   */
  protected synchronized int getNodePartitionId(long nodeId, int linkLevel)
  {
    return networkCaches[linkLevel-1].getNodePartitionId(nodeId);
  }

  /**
   * Updates the partition ID corresponding 
   * to a given node ID at a specific link level.
   * @param nodeId A node ID
   * @param partitionId A partition ID
   * @param linkLevel A link level
   */
  protected synchronized void setNodePartitionId(long nodeId, int partitionId, int linkLevel)
  {
    networkCaches[linkLevel-1].setNodePartitionId(nodeId, partitionId);
  }

  /**
   * Returns the list of partition IDs containing a specific link.
   * This methods acts on a network partition from a specific link level.
   * 
   * @param linkId A link ID
   * @param linkLevel A link level
   * @return A list of partition IDs containing a specific link
   */
  protected synchronized int[] getLinkPartitionIds(long linkId, int linkLevel)
  {
    return networkCaches[linkLevel-1].getLinkPartitionIds(linkId);
  }

  /**
   * Updates the partition IDs corresponding 
   * to a given link ID at a specific link level.  
   * @param linkId A link ID
   * @param partitionIds An array of partition IDs
   * @param linkLevel A link level
   */
  protected synchronized void setLinkPartitionIds(long linkId, int[] partitionIds, int linkLevel)
  {
    networkCaches[linkLevel-1].setLinkPartitionIds(linkId, partitionIds);
  }

  /**
   * Gets the number of nodes stored in the cache for a specific 
   * link level.
   * @param linkLevel A link level
   * @return The number of nodes
   */
  protected int getNumberOfNodes(int linkLevel)
  {
    // Unlike getNumberOfNodesInMemory, this and the count and ID setters below take no lock on
    // this object.
    return networkCaches[linkLevel-1].getNumberOfNodes();
  }

  /**
   * Gets the number of nodes that are currently in memory for a specific
   * link level.
   * @param linkLevel A link level
   * @return The number of nodes
   */
  protected synchronized int getNumberOfNodesInMemory(int linkLevel)
  {
    return networkCaches[linkLevel-1].getNumberOfNodesInMemory();
  }
  
  /**
   * Gets the number of nodes that are currently in memory for all levels.
   * @return The number of nodes
   */
  protected synchronized int getNumberOfNodesInMemory()
  {
    int numberOfNodesInMemory = 0;
    // This sums the per-level counts, so a node held at several levels is counted once per level.
    for (int i=0; i<networkCaches.length; i++)
    {
      numberOfNodesInMemory +=  networkCaches[i].getNumberOfNodesInMemory();
    }
    return numberOfNodesInMemory;
  }
  
  /**
   * Gets the number of partitions stored in the cache for a specific 
   * link level.
   * @param linkLevel A link level
   * @return The number of partitions
   */
  public synchronized int getNumberOfPartitions(int linkLevel)
  {
    return networkCaches[linkLevel-1].getNumberOfPartitions();
  }
                         
  /**
   * Sets the number of links in the network at a specific 
   * link level.
   * @param numberOfLinks The number of links
   * @param linkLevel A link level
   */
  protected void setNumberOfLinks(int numberOfLinks, int linkLevel)
  {
    networkCaches[linkLevel-1].setNumberOfLinks(numberOfLinks);
  }

  /**
   * Sets the number of nodes in the network at a specific 
   * link level.
   * @param numberOfNodes The number of nodes
   * @param linkLevel A link level
   */
  protected void setNumberOfNodes(int numberOfNodes, int linkLevel)
  {
    networkCaches[linkLevel-1].setNumberOfNodes(numberOfNodes);
  }
  
  /**
   * Sets the partition IDs of the network at a specific 
   * link level.
   * @param partitionIds An array of partition IDs
   * @param linkLevel A link level
   */
  protected void setPartitionIds(int[] partitionIds, int linkLevel)
  {
    networkCaches[linkLevel-1].setPartitionIds(partitionIds);
  }

  /**
   * Gets the partition IDs of the network at a specific 
   * link level. 
   * @param linkLevel A link level
   */
  protected int[] getPartitionIds(int linkLevel)
  {
    return networkCaches[linkLevel-1].getPartitionIds();
  }

  /**
   * Checks if the network partition structures (node partition table, link partition table, 
   * partition blobs, etc.) are set at a specific 
   * link level. 
   * @param linkLevel A link level
   * @return True if the network partition structures are set
   */
  public boolean isNetworkPartitionedSet(int linkLevel)
  {
    return networkCaches[linkLevel-1].isNetworkPartitionedSet();
  }

  /**
   * Checks if the network is, to any extent, partitioned
   * for a specific 
   * link level. 
   * @param linkLevel A link level
   * @return True if the network is, to any extent, partitioned
   */
  public boolean isNetworkPartitioned(int linkLevel)
  {
    return networkCaches[linkLevel-1].isNetworkPartitioned();
  }

  /**
   * Sets the partitioning status of the network.
   * @param isPartitioned If True, the partitions will be marked as being "partitioned."
   * @param linkLevel A link level
   */
  public void setIsNetworkPartitioned(boolean isPartitioned, int linkLevel)
  {
    networkCaches[linkLevel-1].setIsNetworkPartitioned(isPartitioned);
  }
  
  /**
  * Removes a partition from the cache at a specific link level.
  * @param partitionId A partition ID
  * @param linkLevel A link level
  */
  public synchronized void flushPartition(int partitionId, int linkLevel)
  {
    networkCaches[linkLevel-1].flushPartition(partitionId);    
  } 

  /**
  * Clears the data stored in the cache at a specific link level.
  * @param linkLevel A link level
  */
  public synchronized void clear(int linkLevel)
  {
    networkCaches[linkLevel-1].clear();
  }
  
  /**
  * Clears all the data stored in the cache for all link levels.
  */
  public synchronized void clear()
  {
    for (int i=0; i<networkCaches.length; i++)
    {
      networkCaches[i].clear();
    }
  }
}
