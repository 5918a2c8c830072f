package oracle.spatial.network.lod;

import java.util.Iterator;

import oracle.spatial.network.lod.config.CachingPolicy;
import oracle.spatial.util.Logger;

/**
 * This class represents additional information about a parent logical partition
 * which is not available in the parent partition object for efficient usage of
 * the parent partition. It maintains the number of nodes and links available in
 * cache. Partition Ids of each node and their nodes in memory are also
 * available through this object without de-serializing the parent partition.
 * 
 */
class NetworkCache
{
  /**
   * The logger
   */
  private final static Logger logger = Logger
    .getLogger( NetworkCache.class.getName() );

  /**
   * The number of nodes in cache
   */
  private int numberOfNodes = -1;

  /**
   * The number of links in cache
   */
  private int numberOfLinks = -1;

  /**
   * The flag holding whether the partition status has been set
   */
  boolean isNetworkPartitionedSet = false;

  /**
   * The flag holding the status whether the network is partitioned or not
   */
  boolean isNetworkPartitioned = false;

  /**
   * The reference to the cache policy. This policy is referred to determine the
   * cache replacement.
   */
  private CachingPolicy policy;

  /**
   * The reference to the caching strategy handler.
   */
  private CachingHandler handler;

  /**
   * Parent Logical partitions
   */
  private LongHashMap<LogicalPartition> partitions = new LongHashMap<LogicalPartition>( 10 );

  /**
   * Mappings for nodes and their partition Ids
   */
  private LongHashMap<Integer> nodePartitions = new LongHashMap<Integer>( 1024 );

  /**
   * Mappings for links and their partition Ids
   */
  private LongHashMap<int[]> linkPartitions = new LongHashMap<int[]>( 1024 );

  /**
   * Set to hold the partitions IDs
   */
  private int[] partitionIds = null;

  /**
   * Constructor to initialize the object.
   *
   * @param cachePolicy The cache policy to be associated with the cache.
   */
  NetworkCache( CachingPolicy cachePolicy )
  {
    policy = cachePolicy;
    // The handler is read from the policy once, here; it is not fetched again later.
    handler = policy.getCachingHandler();
  }

  /**
   * Method to retrieve cache policy object.
   *
   * @return The cache policy object for this cache.
   */
  CachingPolicy getCachingPolicy()
  {
    return policy;
  }

  /**
   * Method to set the LogicalPartition to be kept in cache. This takes care of
   * properly replacing a partition from cache if the partition to be kept in
   * cache flows over the maximum nodes in memory limit. Since each new
   * partition that needs to be brought into cache also updates the cache with
   * its properties like node to partition mappings, link to partition mappings
   * etc., in this method itself the relevant cache updates are also done.
   *
   * @param partitionId The id of the partition.
   * @param partition The partition to be added to cache.
   */
  void setPartition( int partitionId, LogicalPartition partition )
    throws LODNetworkException
  {
    int maxNodes = policy.getMaxNumberOfNodes();
    int nodesInCurrPartition = partition.getNumberOfNodes();
    int nodesInMemory = getNumberOfNodesInMemory();
    // The number of nodes that must be freed before the partition fits. For example, max 1000, 900
    // in memory and a 150-node partition give 150 - (1000 - 900) = 50. A value of zero or less
    // means it fits without eviction.
    int deltaNumberOfNodes = nodesInCurrPartition - ( maxNodes - nodesInMemory );
    int[] partitionsToFlushOut = null;
    if( deltaNumberOfNodes > 0 )
    {
      logger.debug( "Number of partitions in cache " + getNumberOfPartitions(),
        "NetworkCache", "setPartition" );
      logger.debug( "Number of nodes in cache " + nodesInMemory,
        "NetworkCache", "setPartition" );
      logger.debug( "Max number of allowed nodes in cache " + maxNodes,
        "NetworkCache", "setPartition" );
      // The handler picks which resident partitions to evict for the needed node count. If it
      // returns null, nothing is evicted and the partition is still added, so the in-memory total
      // can exceed the maximum.
      partitionsToFlushOut = handler.getPartitionsToFlushOut( policy
        .getResidentPartitions(), deltaNumberOfNodes );
      if( partitionsToFlushOut != null )
      {
        // flush out each partition
        for( int index = 0; index < partitionsToFlushOut.length; index++ )
        {
          flushPartition( partitionsToFlushOut[ index ] );
        }
      }
    }
    // add the partition with its partitionId to cache
    partitions.put( partitionId, partition );
    // The mappings are written after eviction, so removing the flushed partitions' node mappings
    // cannot erase the entries written here.
    updateNodePartitions( partition );
    updateLinkPartitions( partition );
    // The rank is updated both when a partition is stored and on every successful getPartition.
    handler.updateRank( partition );
  }

  /**
   * Method to retrieve the partition cached with the key as the input parameter
   * partitionId.
   *
   * @param partitionId The id of the partition.
   * @return The logical partition object corresponding to the input parameter
   *         partitionId, if available, null otherwise.
   */
  LogicalPartition getPartition( int partitionId )
  {
    LogicalPartition partition = partitions.get( partitionId );
    if( partition != null )
    {
      // only cached partitions get their rank updated
      handler.updateRank( partition );
    }
    return partition;
  }

  /**
   * Method to retrieve all the partitions in cache.
   *
   * @return All the partitions in memory.
   */
  LongHashMap<LogicalPartition> getPartitions()
  {
    return partitions;
  }

  /**
   * Method to update node partitions mappings.
   *
   * @param partition to add the node partitions to.
   */
  private void updateNodePartitions( LogicalPartition partition )
    throws LODNetworkException
  {
    LogicalNetNode[] nodes = partition.getNodes();
    long nodeId = -1;
    for( int index = 0; index < nodes.length; index++ )
    {
      nodeId = nodes[ index ].getId();
      // The stored value is the partition's own answer for this node, not the partitionId passed
      // to setPartition.
      nodePartitions.put( nodeId, partition.getNodePartitionId( nodeId ) );
    }
  }

  /**
   * Method to update link partitions mappings.
   *
   * @param partition to add the link partitions to.
   */
  private void updateLinkPartitions( LogicalPartition partition )
    throws LODNetworkException
  {
    LogicalNetLink[] links = partition.getLinks();
    long linkId = -1;
    for( int index = 0; index < links.length; index++ )
    {
      linkId = links[ index ].getId();
      // A link can map to several partition ids, so a whole array is stored per link.
      linkPartitions.put( linkId, partition.getLinkPartitionIds( linkId ) );
    }
  }

  /**
   * Method to retrieve the partition id of a node.
   *
   * @param nodeId The id of the node to obtain the partition id for.
   * @return The partition id associated with the input parameter nodeId, -1 if
   *         the partition id is not available in cache.
   */
  int getNodePartitionId( long nodeId )
  {
    // -1 signals that the node is not mapped in the cache.
    Integer partitionId = nodePartitions.get( nodeId );
    if( partitionId != null )
    {
      return partitionId.intValue();
    }
    return -1;
  }

  /**
   * Method to set the partition id to a node.
   *
   * @param nodeId The id of the node to update.
   * @param partitionId The partition id to set to the node.
   */
  void setNodePartitionId( long nodeId, int partitionId )
  {
    nodePartitions.put( nodeId, partitionId );
  }

  /**
   * Method to retrieve the link partition ids associated with the input
   * parameter linkId. If there are no partitionIds, then the array is
   * returned to be null.
   *
   * @param linkId The id of the link who's partitionIds have to be obtained.
   * @return The array of partitionIds of the partition that link with input
   *         parameter linkId is part of.
   */
  int[] getLinkPartitionIds( long linkId )
  {
    // Returns null when the link has no stored mapping.
    return linkPartitions.get( linkId );
  }

  /**
   * Method to set the partitionIds of a link.
   *
   * @param linkId The id of the link to update.
   * @param partitionIds The array of partitionIds to set to the link.
   */
  void setLinkPartitionIds( long linkId, int[] partitionIds )
  {
    linkPartitions.put( linkId, partitionIds );
  }

  /**
   * Method to retrieve the number of links in cache.
   *
   * @return The number of links in cache.
   */
  int getNumberOfLinks()
  {
    return numberOfLinks;
  }

  /**
   * Method to retrieve the stored number of nodes. This might be different
   * from the number of nodes in memory.
   *
   * @return The stored number of nodes, -1 if not set.
   */
  int getNumberOfNodes()
  {
    // -1 until set. This is independent of getNumberOfNodesInMemory, which sums the cached
    // partitions.
    return numberOfNodes;
  }

  /**
   * Method to retrieve the total number of nodes in memory, i.e. sum of nodes
   * in the partitions in cache.
   *
   * @return The total number of nodes in memory, i.e. sum of nodes in the
   *         logical partitions in cache.
   */
  int getNumberOfNodesInMemory()
  {
    int nodesInMemory = 0;
    LogicalPartition partition = null;
    // Recomputed on every call by walking all cached partitions; setPartition calls this each
    // time.
    for( Iterator iter = partitions.valuesIterator(); iter.hasNext(); )
    {
      partition = (LogicalPartition)iter.next();
      nodesInMemory += partition.getNumberOfNodes();
    }
    return nodesInMemory;
  }

  /**
   * Method to retrieve the total number of partitions in memory, basically the
   * number of logical partitions in cache.
   *
   * @return The total number of partitions in memory, i.e. The number of
   *         logical partitions in cache.
   */
  int getNumberOfPartitions()
  {
    return partitions.size();
  }

  /**
   * Method to set the number of links in cache. This should be set whenever
   * modifications are made to a partition like addition, removal of links.
   *
   * @param count The total number of links in cache.
   */
  void setNumberOfLinks( int count )
  {
    numberOfLinks = count;
  }

  /**
   * Method to set the total number of nodes in cache. This should be set
   * whenever modifications are made to a partition like addition, removal of
   * nodes.
   *
   * @param count The total number of nodes in the partitions in cache.
   */
  void setNumberOfNodes( int count )
  {
    numberOfNodes = count;
  }

  /**
   * Method to update the partitionIds of the network. This should be set
   * whenever a partition is created or deleted.
   *
   * @param ids The array of partitionIds of the network.
   */
  void setPartitionIds( int[] ids )
  {
    partitionIds = ids;
  }

  /**
   * Method to retrieve the array of partition ids in the network.
   *
   * @return The array of partition ids in the network.
   */
  int[] getPartitionIds()
  {
    return partitionIds;
  }

  /**
   * Method to determine whether the network is partitioned or not.
   *
   * @return the flag that indicates whether the network is partitioned or not.
   */
  boolean isNetworkPartitioned()
  {
    return isNetworkPartitioned;
  }

  /**
   * Method to determine if the network has been characterized for partition
   * status or not.
   *
   * @return true if the network has been characterized for partition status,
   *         false otherwise.
   */
  boolean isNetworkPartitionedSet()
  {
    return isNetworkPartitionedSet;
  }

  /**
   * Method to set the network partition status.
   *
   * @param networkState whether the network is partitioned or not.
   */
  void setIsNetworkPartitioned( boolean networkState )
  {
    isNetworkPartitioned = networkState;
    // Marks the status as known. clear() leaves both flags as they are.
    isNetworkPartitionedSet = true;
  }

  /**
   * Method to flush a partition out of cache. The node to partition mappings
   * of the internal non-boundary nodes of the partition are removed as well.
   *
   * @param partitionId The id of the partition to be flushed out of cache.
   */
  void flushPartition( int partitionId )
  {
    if( partitions.containsKey( partitionId ) )
    {
      LogicalPartition partition = partitions
        .get( partitionId );
      // Only internal non-boundary node mappings are removed. Boundary node mappings and all link
      // mappings stay after the flush.
      long[] nonBoundaryNodeIds = partition.getInternalNonBoundaryNodeIds();
      for( int nodeIndex = 0; nodeIndex < nonBoundaryNodeIds.length; nodeIndex++ )
      {
        nodePartitions.remove( nonBoundaryNodeIds[ nodeIndex ] );
      }
      partition = null;
      partitions.remove( partitionId );
    }
  }

  /**
   * Method to clear the cache of all values.
   */
  void clear()
  {
    numberOfNodes = -1;
    numberOfLinks = -1;
    // Node counts, partitions, node mappings and partition ids are reset. Link mappings and the
    // partition-status flags are kept.
    partitions.clear();
    nodePartitions.clear();
    partitionIds = null;
  }

}
