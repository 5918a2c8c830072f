package oracle.spatial.network.lod;

import java.util.HashMap;
import java.util.Iterator;

import oracle.spatial.network.NetworkMetadata;
import oracle.spatial.util.Logger;

/**
 * Responsible for reading network information though LODNetworkAdaptor,
 * it also supports caching information. When a
 * read request comes, if the required information is in memory,
 * it is readily returned, otherwise, it reads the information through
 * LODNetworkAdaptor and cache it in memory.
 * 
 * Note that it is not thread-safe and should be used only in a single
 * thread.
 * 
 */
class CachedNetworkIOImpl extends NetworkIOImpl implements CachedNetworkIO {

	private static final Logger logger = Logger
			.getLogger(CachedNetworkIOImpl.class.getName());

	/**
	 * Per-level cache for partitions, node and link partition ids, node counts and partition
	 * flags. It is created once in the constructor and every read below goes through it.
	 */
	private LeveledNetworkCache cache;

	
	// constructor [beg]
	protected CachedNetworkIOImpl(LODNetworkAdaptor lodNetworkAdaptor,
			String networkOwner, String networkName,
			NetworkMetadata networkMetadata,
			LODUserDataIO[] partitionUserDataIOs) throws LODNetworkException {
		// create a NetworkIOImpl instance
		super(lodNetworkAdaptor, networkOwner, networkName,
				networkMetadata, partitionUserDataIOs);

		// create a LeveledNetworkCache instance
		int maxLinkLevel = super.readMaximumLinkLevel();
		HashMap cachingPolicies = this.config.getCachingPolicies();
		// The cache is sized by the maximum link level. That level is read through the superclass
		// because the override below answers from this cache, which is still null at this point.
		this.cache = new LeveledNetworkCache(maxLinkLevel, cachingPolicies);
	}
	// constructor [end]

	
	// Check if the network is partitioned at the given level
	public boolean isNetworkPartitioned(int level) throws LODNetworkException {

		// Partition status is read once per level and then served from the cache. The flag check
		// separates "not read yet" from a cached false.
		if (this.cache.isNetworkPartitionedSet(level)) {
			return this.cache.isNetworkPartitioned(level);
		} else {
			boolean ret = super.isNetworkPartitioned(level);

			// record the network partition status in cache
			this.cache.setIsNetworkPartitioned(ret, level);

			return ret;
		}
	}
	
	// Read the number of nodes in the network at the given level
	public int readNumberOfNodes(int level) throws LODNetworkException {
		// -1 marks an uncached count. Any other value, including 0, is returned without a read.
		int numNodes = this.cache.getNumberOfNodes(level);
		if (numNodes == -1) {
			numNodes = super.readNumberOfNodes(level);
			this.cache.setNumberOfNodes(numNodes, level);
		}

		return numNodes;
	}
	
	/**
	 * Answers from the cache, so it returns the level count fixed at construction and never
	 * rereads it.
	 */
	public int readMaximumLinkLevel() throws LODNetworkException {
		return this.cache.getNumberOfLinkLevels();
	}
	
	// read a particular logical partition including all the user data
	// This method is used for external client which reads partitions one by one.
	public LogicalPartition readLogicalPartition(int partitionId, int level,
			int[] userDataCategories) throws LODNetworkException {
		return readLogicalPartition(partitionId, level, userDataCategories,
				this.config.isReadFromBlob());
	}

	// read a particular logical partition including all the user data
	// This method is used for external client which reads partitions one by one.
	public LogicalPartition readLogicalPartition(int partitionId, int level,
			int[] userDataCategories, boolean isReadFromBlob)
			throws LODNetworkException {
		// A cached partition is returned as it is. Only the user data categories it has not yet
		// loaded are read into it.
		LogicalPartition partition = this.cache.getPartition(
				partitionId, level);

		// if the partition is null, it is not stored in the cache,
		// read it from network IO
		if (partition == null) {
			// get the logical partition from the super class,
			// it takes care of reading from blob or database
			partition = super.readLogicalPartition(partitionId, level,
					userDataCategories, isReadFromBlob);

			// cache the partition for further use
			this.cache.setPartition(partitionId, partition, level);

		} else if ((userDataCategories != null) && (userDataCategories.length > 0)) {
			for (int i = 0; i < userDataCategories.length; i++) {
				// check if the user data for the category id is read,
				// if not, read it
				if (partition.isUserDataCategoryLoaded(userDataCategories[i]))
					continue;

				logger.debug("Loading user data category "
						+ userDataCategories[i] + " for partition "
						+ partitionId);

				// The category id indexes the user data IO array directly, so it must be a valid
				// index into getUserDataIOs().
				LODUserDataIO io = super.getUserDataIOs()[userDataCategories[i]];
				io.readUserData(partition);
			}
		}

		return partition;
	}

	// read logical partitions including network objects and user data
	public LogicalPartition[] readLogicalPartitions(int level,
			int[] userDataCategories, boolean isReadFromBlob)
			throws LODNetworkException {
		// get all partition ids at the link level
		int[] partitionIds = readPartitionIds(level);

		// for each partition id, read the corresponding partition
		LogicalPartition[] partitions = new LogicalPartition[partitionIds.length];

		for (int i = 0; i < partitionIds.length; i++) {
			// Each partition goes through the cached single read, so partitions already in the
			// cache are not read again.
			partitions[i] = readLogicalPartition(partitionIds[i], level,
					userDataCategories, isReadFromBlob);
		}

		return partitions;
	}

	public LogicalPartition[] readLogicalPartitions(int level,
			int[] userDataCategories) throws LODNetworkException {
		return readLogicalPartitions(level, userDataCategories,
				this.config.isReadFromBlob());
	}

	public SpatialPartition readSpatialPartition(int partitionId, int level,
			int[] userDataCategories) throws LODNetworkException {
		return readSpatialPartition(partitionId, level, userDataCategories,
				this.config.isReadFromBlob());
	}

	public SpatialPartition readSpatialPartition(int partitionId, int level,
			int[] userDataCategories, boolean isReadFromBlob)
			throws LODNetworkException {
		// retrieve the partition from the cache
		LogicalPartition logicalPartition = this.cache.getPartition(partitionId, level);

		SpatialPartition partition = null;
		// A cached plain logical partition is not enough here. It is flushed and replaced by the
		// spatial form under the same id and level.
		if ((logicalPartition != null) 
			&& (logicalPartition instanceof SpatialPartition)) {
			partition = (SpatialPartition) logicalPartition;
		} else {
			if (logicalPartition != null) {
				// the cached partition is not a spatial partition,
				// flush it from the cache
				this.cache.flushPartition(partitionId, level);
			}

			// read the partition using the super class
			logicalPartition = super.readLogicalPartition(partitionId, level,
					userDataCategories, isReadFromBlob);

			// change the logical partition to a spatial partition
			partition = super.readSpatialPartition(logicalPartition);

			// cache the partition
			this.cache.setPartition(partitionId, partition, level);
		}

		// Reached when the superclass conversion yields null. No user data is read in that case.
		if (partition == null) {
			// the partition is not found in the network
			return null;
		}

		// check the user data categories and
		// read the user data IO for the given partition
		if ((userDataCategories != null) && (userDataCategories.length > 0)) {
			// read the user data category
			super.readUserData(partition, userDataCategories);
		}

		return partition;
	}
	
	// Read the partition id of a node in the network at the given level
	// no user data is read in this method call
	public int readPartitionId(long nodeId, int level)
			throws LODNetworkException {
		// Same result as readNodePartitionId, which does the cache lookup.
		return readNodePartitionId(nodeId, level);
	}

	// Read the partition id of a node in the network at the given level
	// no user data is read in this method call
	public int readNodePartitionId(long nodeId, int level)
			throws LODNetworkException {
		// get the partition id from cache
		int retPartitionId = this.cache.getNodePartitionId(nodeId, level);
		// -1 means no cached entry. On an unpartitioned level every node is in partition 0 without
		// a read, and that 0 is cached like a read result.
		if (retPartitionId == -1) {
			// not found in the cache
			if (isNetworkPartitioned(level)) {
				// read through the super class
				retPartitionId = super.readNodePartitionId(nodeId, level);
			} else {
				retPartitionId = 0;
			}

			// cache information
			this.cache.setNodePartitionId(nodeId, retPartitionId, level);
		}

		return retPartitionId;
	}

	public int[] readNodePartitionIds(long[] nodeIds, int level)
			throws LODNetworkException {
		// try to get information from cache.
		// if all information required is already in cache, don't read it again
		boolean notIncache = false;

		// Filled from the cache until the first miss. One miss sends the whole id list to a single
		// batched read instead of per-node reads.
		int[] partitionIds = new int[nodeIds.length];
		for (int i = 0; i < nodeIds.length; i++) {
			partitionIds[i] = this.cache.getNodePartitionId(nodeIds[i], level);
			if (partitionIds[i] == -1) {
				// not in cache, read through the super class
				notIncache = true;
				break;
			}
		}

		// if there is any node id for which partition id is not cached
		// read the request information once
		if (notIncache) {
			// Example: ids {5, 9, 12} with only 9 cached means all three are read in one call.
			if (isNetworkPartitioned(level)) {
				// read through the super class
				partitionIds = super.readNodePartitionIds(nodeIds, level);
			} else {
				// network is not partitioned, all nodes belong to partition 0
				partitionIds = new int[nodeIds.length];
				for (int i = 0; i < partitionIds.length; i++) {
					partitionIds[i] = 0;
				}
			}
		}

		// setting information to cache
		for (int i = 0; i < partitionIds.length; i++) {
			// Writes back every entry, so answers that were already cached are stored again with
			// the values just returned.
			this.cache.setNodePartitionId(nodeIds[i], partitionIds[i], level);
		}

		return partitionIds;
	}

	public int[] readLinkPartitionIds(long linkId, int level)
			throws LODNetworkException {
		// get the start and end partition id from cache
		int[] partitionIds = this.cache.getLinkPartitionIds(linkId, level);

		// The result is {start partition id, end partition id}. On an unpartitioned level both are
		// 0.
		if (partitionIds == null) {
			// not cached
			if (isNetworkPartitioned(level)) {
				// read through the super class
				partitionIds = super.readLinkPartitionIds(linkId, level);
			} else {
				// network is not partitioned, the link belong to partition 0
				partitionIds = new int[2];
				partitionIds[0] = partitionIds[1] = 0;
			}

			// cache the result
			this.cache.setLinkPartitionIds(linkId, partitionIds, level);
		}

		return partitionIds;
	}

	public int[] readPartitionIds(int level) throws LODNetworkException {
		// get the partition ids from cache
		int[] partitionIds = this.cache.getPartitionIds(level);

		// Falls back to the superclass when the level has no cached id list.
		if (partitionIds == null) {
			// if not cached yet, read from network
			partitionIds = super.readPartitionIds(level);
		}

		return partitionIds;
	}

	public LogicalNode readLogicalNode(long nodeId, int[] userDataCategories)
	throws LODNetworkException {
		// get the partition id of the node
		int partitionId = -1;

		// Levels are searched from 1 upward and the first cached partition holding the node wins.
		// User data is loaded into that partition before the node is returned.
		for (int level = 1; level <= this.cache.getNumberOfLinkLevels(); level++) {
			partitionId = this.cache.getNodePartitionId(nodeId, level);
			if (partitionId == -1) {
				continue;
			}

			// check if the partition id is in cache
			LogicalPartition partition = this.cache
					.getPartition(partitionId, level);
			if (partition == null) {
				continue;
			}

			if ((userDataCategories != null) && (userDataCategories.length > 0)) {
				super.readUserData(partition, userDataCategories);
			}

			LogicalNetNode retNode = partition.getNode(nodeId);
			if (retNode == null) {
				continue;
			}

			return retNode.toStandAloneNode();
		}

		// when the logical node is not found in the cache,
		// read it from the network IO
		return super.readLogicalNode(nodeId, userDataCategories);
	}
	
	public LogicalNode[] readLogicalNodes(long[] nodeIds,
			int[] userDataCategories) throws LODNetworkException {
		LogicalNode[] logicalNodes = new LogicalNode[nodeIds.length];

		int maxLinkLevel = readMaximumLinkLevel();

		int numNodesFound = 0;
		int levelForNode = -1;
		// Cache pass: each id is looked up from level 1 upward. Ids not found leave a null slot
		// and are fetched together afterwards.
		for (int i = 0; i < nodeIds.length; i++) {
			long nodeId = nodeIds[i];

			levelForNode = -1;

			for (int level = 1; level <= maxLinkLevel; level++) {
				// get the partition id of the node
				int partitionId = this.cache.getNodePartitionId(nodeId, level);
				if (partitionId == -1) {
					// continue looking at next level
					continue;
				}

				// get the partition from the cache
				LogicalPartition partition = this.cache.getPartition(partitionId,
						level);
				if (partition == null) {
					// continue looking at next level
					continue;
				}

				// read user data for the logical partition
				if ((userDataCategories != null)
						&& (userDataCategories.length > 0)) {
					super.readUserData(partition, userDataCategories);
				}

				LogicalNetNode retNode = partition.getNode(nodeId);
				if (retNode != null) {
					// if the node is found, record it in ret array and
					// move to next node id
					logicalNodes[i] = retNode.toStandAloneNode();
					numNodesFound++;

					levelForNode = level;
					break;
				}
			}
		}

		// whether there are nodes not found from above process
		if (numNodesFound < nodeIds.length) {
			// Maps each miss back to its slot, so indexOfNodesNotFound[k] is the position in nodeIds.
			// Example: ids {4, 7, 8} with only 7 cached gives indexOfNodesNotFound = {0, 2} and
			// nodeIdsNotFound = {4, 8}.
			int[] indexOfNodesNotFound = new int[nodeIds.length - numNodesFound];
			long[] nodeIdsNotFound = new long[indexOfNodesNotFound.length];

			// for those nodes not found from above process, read them
			// through NetworkIOImpl
			int k = 0;
			for (int j = 0; j < logicalNodes.length; j++) {
				if (logicalNodes[j] == null) {
					indexOfNodesNotFound[k] = j;
					nodeIdsNotFound[k] = nodeIds[j];
					k++;
				}
			}

			LogicalNode[] nodesFetched = super.readLogicalNodes(nodeIdsNotFound,
					userDataCategories);
			// Relies on the superclass returning one entry per requested id, in request order.
			for (int d = 0; d < nodesFetched.length; d++) {
				logicalNodes[indexOfNodesNotFound[d]] = nodesFetched[d];
			}
		}

		return logicalNodes;
	}
	
	public SpatialNode readSpatialNode(long nodeId, int[] userDataCategories)
			throws LODNetworkException {
		int partitionId = -1;
		int level = 0;
		// Only the lowest level with a cached partition id is tried. level keeps the value at
		// which the loop stopped.
		for (level = 1; level <= this.cache.getNumberOfLinkLevels(); level++) {
			// get the partition id of the node
			partitionId = this.cache.getNodePartitionId(nodeId, level);
			if (partitionId == -1) {
				continue;
			} else {
				break;
			}
		}

		// when the node id was found in the cache
		if (partitionId != -1) {
			// get the logical partition from the cache
			LogicalPartition partition = this.cache.getPartition(partitionId,
					level);
			// Falls through to the superclass when the partition is not spatial, the node is
			// absent, or the result is not a SpatialNode.
			if ((partition != null) 
				&& (partition instanceof SpatialPartition)) {

				// read user data
				if ((userDataCategories != null)
						&& (userDataCategories.length > 0)) {
					super.readUserData(partition, userDataCategories);
				}

				// get the node information from the partition
				LogicalNetNode retNode = partition.getNode(nodeId);
				if (retNode != null) {
					LogicalNode logicalNode = retNode.toStandAloneNode();
					if (logicalNode instanceof SpatialNode) {
						return (SpatialNode) logicalNode;
					}
				}
			}
		}

		return super.readSpatialNode(nodeId, userDataCategories);
	}
	
	// Read logical links
	public LogicalLink[] readLogicalLinks(long[] linkIds,
			int[] userDataCategories) throws LODNetworkException {
		LogicalLink[] logicalLinks = new LogicalLink[linkIds.length];

		int maxLinkLevel = readMaximumLinkLevel();

		int numLinksFound = 0;

		// Same two-pass scheme as readLogicalNodes: cache first, then one batched read for the
		// misses.
		for (int i = 0; i < linkIds.length; i++) {
			long linkId = linkIds[i];

			LogicalLink logicalLink = null;

			for (int level = 1; level <= maxLinkLevel; level++) {
				// get the partition ids of the link
				int[] partitionIds = this.cache.getLinkPartitionIds(linkId, level);
				if (partitionIds == null) {
					// continue looking at next level
					continue;
				}

				// A link carries a partition id for each end, and either cached partition may
				// supply it. Once the link is found, both the partition loop and the level loop
				// stop.
				for (int k = 0; k < partitionIds.length; k++) {
					// get the partition from the cache
					LogicalPartition partition = this.cache.getPartition(
							partitionIds[k], level);
					if (partition == null) {
						// continue looking at next partition
						continue;
					}

					// read user data for the logical partition
					if ((userDataCategories != null)
							&& (userDataCategories.length > 0)) {
						super.readUserData(partition, userDataCategories);
					}

					LogicalNetLink retNetLink = partition.getLink(linkId);
					if (retNetLink != null) {
						// if the link is found, record it in ret array and move
						// to next link
						logicalLink = retNetLink.toStandAloneLink();
						logicalLinks[i] = logicalLink;
						numLinksFound++;

						break;
					}
				}

				if (logicalLink != null) {
					break;
				}
			}
		}

		// whether there are links not found from above process
		if (numLinksFound < linkIds.length) {
			// Slot mapping as in readLogicalNodes: indexOfLinksNotFound holds positions in linkIds.
			int[] indexOfLinksNotFound = new int[linkIds.length - numLinksFound];
			long[] linkIdsNotFound = new long[indexOfLinksNotFound.length];

			// for those links not found from above process, read them
			// through NetworkIOImpl
			int k = 0;
			for (int j = 0; j < logicalLinks.length; j++) {
				if (logicalLinks[j] == null) {
					indexOfLinksNotFound[k] = j;
					linkIdsNotFound[k] = linkIds[j];
					k++;
				}
			}

			LogicalLink[] linksFetched = super.readLogicalLinks(linkIdsNotFound,
					userDataCategories);
			for (int d = 0; d < linksFetched.length; d++) {
				logicalLinks[indexOfLinksNotFound[d]] = linksFetched[d];
			}
		}

		return logicalLinks;
	}
	
	public LogicalHeavyPath[] readLogicalHeavyPaths(LogicalPath[] paths,
			int[] userDataCategories) throws LODNetworkException {
		// create LogicalHeavyPath for the logical paths
		LogicalHeavyPath[] logicalHeavyPaths = new LogicalHeavyPath[paths.length];

		// The unique links and nodes of all paths are read once, then shared across paths by id.
		// false selects logical rather than spatial reads.
		LongHashMap<LogicalLink> idToLogicalLink = readPathLinks(paths,
				userDataCategories, false);
		LongHashMap<LogicalNode> idToLogicalNode = readPathNodes(paths,
				userDataCategories, false);

		for (int i = 0; i < paths.length; i++) {
			// construct logical links for the path from readLogicalLinks
			long[] linkIds = paths[i].getLinkIds();
			LogicalLink[] linksOnPath = new LogicalLink[linkIds.length];
			for (int j = 0; j < linkIds.length; j++) {
				// A link or node the reads did not return becomes null in the path arrays.
				linksOnPath[j] = idToLogicalLink.get(linkIds[j]);
			}

			// construct logical nodes for the path from readLogicalNodes
			long[] nodeIds = paths[i].getNodeIds();
			LogicalNode[] nodesOnPath = new LogicalNode[nodeIds.length];
			for (int j = 0; j < nodeIds.length; j++) {
				nodesOnPath[j] = idToLogicalNode.get(nodeIds[j]);
			}

			// create a logical heavy path
			logicalHeavyPaths[i] = new LogicalHeavyPathImpl(linksOnPath,
					nodesOnPath, paths[i].getCosts(),
					paths[i].getCategorizedUserData());
		}

		return logicalHeavyPaths;
	}

	// Read the nodes for the input path
	private LongHashMap<LogicalNode> readPathNodes(LogicalPath[] paths,
			int[] userDataCategories, boolean isSpatial)
			throws LODNetworkException {
		// get the unique node ids on the path
		long[] nodeIds = AnalysisUtility.getPathNodeIds(paths);

		// read the logical or spatial nodes of the path
		LogicalNode[] logicalNodes = null;
		if (!isSpatial) {
			logicalNodes = readLogicalNodes(nodeIds, userDataCategories);
		} else {
			logicalNodes = readSpatialNodes(nodeIds, userDataCategories);
		}

		// construct a map from node ids to logical nodes
		LongHashMap<LogicalNode> idToLogicalNode = new LongHashMap<LogicalNode>(logicalNodes.length);
		// Null entries are skipped, so lookups of those ids in the map give null.
		for (int i = 0; i < logicalNodes.length; i++) {
			if (logicalNodes[i] != null) {
				idToLogicalNode.put(logicalNodes[i].getId(), logicalNodes[i]);
			}
		}

		return idToLogicalNode;
	}

	// Read the links for the input path
	private LongHashMap<LogicalLink> readPathLinks(LogicalPath[] paths,
			int[] userDataCategories, boolean isSpatial)
			throws LODNetworkException {
		// get the unique link ids on the path
		long[] linkIds = AnalysisUtility.getPathLinkIds(paths);

		// read the logical or spatial links of the path
		LogicalLink[] logicalLinks = null;
		if (!isSpatial) {
			logicalLinks = readLogicalLinks(linkIds, userDataCategories);
		} else {
			logicalLinks = readSpatialLinks(linkIds, userDataCategories);
		}

		// construct a map from link ids to logical links
		LongHashMap<LogicalLink> idToLogicalLink = new LongHashMap<LogicalLink>(logicalLinks.length);
		for (int i = 0; i < logicalLinks.length; i++) {
			if (logicalLinks[i] != null) {
				idToLogicalLink.put(logicalLinks[i].getId(), logicalLinks[i]);
			}
		}

		return idToLogicalLink;
	}
	
	public LeveledNetworkCache getNetworkCache() {
		return this.cache;
	}

	/**
	 * level only selects which cached partitions are patched. Other levels are untouched.
	 */
	public void updateNetworkCache(int level, NetworkUpdate networkUpdate)
	throws LODNetworkException {
		LeveledNetworkCache cache = getNetworkCache();

		// cached partitions at the given level
		LongHashMap partitionMap = cache.getPartitions(level);

		// remove deleted nodes and links
		long[] deletedNodeIds = networkUpdate.getDeletedNodeIds();
		long[] deletedLinkIds = networkUpdate.getDeletedLinkIds();

		// update existing partition
		Iterator it = partitionMap.valuesIterator();
		LogicalPartition partition = null;
		while (it.hasNext()) {
			partition = (LogicalPartition) it.next();
			int partitionId = partition.getPartitionId();

			// remove deleted nodes and links
			for (int k = 0; k < deletedNodeIds.length; k++) {
				partition.removeNode(deletedNodeIds[k]);
			}
			for (int k = 0; k < deletedLinkIds.length; k++) {
				partition.removeLink(deletedLinkIds[k]);
			}

			// update the cached partitions
			PartitionUpdate partitionUpdate = networkUpdate.getPartitionUpdate(partitionId);
			partition.update(partitionUpdate);
		}

		// re-calculate number of nodes in the partition
		cache.setNumberOfNodes(-1, level);
	}
}
