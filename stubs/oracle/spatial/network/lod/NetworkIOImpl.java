/*
 * Stand-in for Oracle's oracle.spatial.network.lod.NetworkIOImpl (network library stand-in in
 * stubs/, see README): reads a network through its LODNetworkAdaptor, with the user data of the
 * categories asked for (category i read by user data I/O i), and its configuration from the
 * ConfigManager. Partition BLOBs are not read: the stand-in has no BLOB format, so a partition asked
 * for from its BLOB is read from the tables instead.
 */
package oracle.spatial.network.lod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import oracle.spatial.network.NetworkMetadata;
import oracle.spatial.network.lod.config.ConfigManager;
import oracle.spatial.network.lod.config.LODConfig;

public class NetworkIOImpl implements NetworkIO
{
  protected LODConfig config;
  private LODNetworkAdaptor adaptor;
  private final String name;
  private final String ioName;
  private NetworkMetadata metadata;
  private LODUserDataIO[] userDataIOs;

  /**
   * @param metadata the network's metadata, or null to read it when it is needed
   */
  public NetworkIOImpl(LODNetworkAdaptor adaptor, String name, String ioName, NetworkMetadata metadata,
      LODUserDataIO[] userDataIOs) throws LODNetworkException
  {
    this.adaptor = adaptor;
    this.name = name;
    this.ioName = ioName;
    this.metadata = metadata;
    this.config = ConfigManager.getConfigManager().getConfig(name);
    setUserDataIOs(userDataIOs);
  }

  public LODNetworkAdaptor getNetworkAdaptor()
  {
    return adaptor;
  }

  public void setNetworkAdaptor(LODNetworkAdaptor adaptor)
  {
    this.adaptor = adaptor;
  }

  public NetworkMetadata getNetworkMetadata() throws LODNetworkException
  {
    if (metadata == null)
      metadata = LODNetworkManager.getNetworkMetadata(adaptor, name, ioName);
    return metadata;
  }

  public void setNetworkMetadata(NetworkMetadata metadata)
  {
    this.metadata = metadata;
  }

  public LODUserDataIO[] getUserDataIOs()
  {
    return userDataIOs;
  }

  public void setUserDataIOs(LODUserDataIO[] userDataIOs)
  {
    this.userDataIOs = userDataIOs;
    for (int i = 0; userDataIOs != null && i < userDataIOs.length; i++)
      if (userDataIOs[i] instanceof LODUserDataIOSDO)
        ((LODUserDataIOSDO)userDataIOs[i]).setNetworkIO(this);
  }

  public int readMaximumLinkLevel() throws LODNetworkException
  {
    return Math.max(1, getNetworkMetadata().getNumberOfHierarchyLevels());
  }

  public int readNumberOfLinkLevels() throws LODNetworkException
  {
    return readMaximumLinkLevel();
  }

  public boolean isNetworkPartitioned(int level) throws LODNetworkException
  {
    return getNetworkMetadata().getPartitionTableName() != null;
  }

  public int readNumberOfNodes(int level) throws LODNetworkException
  {
    return adaptor.readNumberOfNodes(getNetworkMetadata(), level);
  }

  public int[] readPartitionIds(int level) throws LODNetworkException
  {
    return adaptor.readPartitionIds(getNetworkMetadata(), level);
  }

  public LogicalPartition readLogicalPartition(int partitionId, int level, int[] userDataCategories)
    throws LODNetworkException
  {
    return readLogicalPartition(partitionId, level, userDataCategories, config.isReadFromBlob());
  }

  public LogicalPartition readLogicalPartition(int partitionId, int level, int[] userDataCategories,
      boolean isReadFromBlob) throws LODNetworkException
  {
    LogicalPartition partition = adaptor.readPartition(getNetworkMetadata(), partitionId, level, false);
    if (partition != null)
      readUserData(partition, userDataCategories);
    return partition;
  }

  public LogicalPartition[] readLogicalPartitions(int level, int[] userDataCategories) throws LODNetworkException
  {
    return readLogicalPartitions(level, userDataCategories, config.isReadFromBlob());
  }

  public LogicalPartition[] readLogicalPartitions(int level, int[] userDataCategories, boolean isReadFromBlob)
    throws LODNetworkException
  {
    int[] partitionIds = readPartitionIds(level);
    LogicalPartition[] partitions = new LogicalPartition[partitionIds.length];
    for (int i = 0; i < partitionIds.length; i++)
      partitions[i] = readLogicalPartition(partitionIds[i], level, userDataCategories, isReadFromBlob);
    return partitions;
  }

  public SpatialPartition readSpatialPartition(int partitionId, int level, int[] userDataCategories)
    throws LODNetworkException
  {
    return readSpatialPartition(partitionId, level, userDataCategories, config.isReadFromBlob());
  }

  public SpatialPartition readSpatialPartition(int partitionId, int level, int[] userDataCategories,
      boolean isReadFromBlob) throws LODNetworkException
  {
    SpatialPartition partition = (SpatialPartition)adaptor.readPartition(getNetworkMetadata(), partitionId, level, true);
    if (partition != null)
      readUserData(partition, userDataCategories);
    return partition;
  }

  /** The partition with the geometries of its nodes and links, without user data. */
  public SpatialPartition readSpatialPartition(LogicalPartition partition) throws LODNetworkException
  {
    return partition == null ? null : (SpatialPartition)adaptor.readPartition(getNetworkMetadata(),
        partition.getPartitionId(), partition.getLinkLevel(), true);
  }

  /** Reads into the partition the user data of the categories it has not loaded. */
  public void readUserData(LogicalPartition partition, int[] userDataCategories) throws LODNetworkException
  {
    for (int i = 0; userDataCategories != null && i < userDataCategories.length; i++)
    {
      int category = userDataCategories[i];
      if (!partition.isUserDataCategoryLoaded(category) && userDataIOs != null && category < userDataIOs.length
          && userDataIOs[category] != null)
        userDataIOs[category].readUserData(partition);
    }
  }

  public int readPartitionId(long nodeId, int level) throws LODNetworkException
  {
    return readNodePartitionId(nodeId, level);
  }

  /** The partition of the node at the level; -1 when the node is not in the network there. */
  public int readNodePartitionId(long nodeId, int level) throws LODNetworkException
  {
    return adaptor.readNodePartitionId(getNetworkMetadata(), nodeId, level);
  }

  public int[] readNodePartitionIds(long[] nodeIds, int level) throws LODNetworkException
  {
    int[] partitionIds = new int[nodeIds.length];
    for (int i = 0; i < nodeIds.length; i++)
      partitionIds[i] = readNodePartitionId(nodeIds[i], level);
    return partitionIds;
  }

  /** The partitions of the link's start and end node at the level; null when the network has no such link. */
  public int[] readLinkPartitionIds(long linkId, int level) throws LODNetworkException
  {
    LogicalLink link = adaptor.readLinks(getNetworkMetadata(), new long[] {linkId}, false)[0];
    return link == null ? null
      : new int[] {readNodePartitionId(link.getStartNodeId(), level), readNodePartitionId(link.getEndNodeId(), level)};
  }

  public LogicalNode readArbitraryLogicalNode(long nodeId, int[] userDataCategories) throws LODNetworkException
  {
    return readLogicalNode(nodeId, userDataCategories);
  }

  public LogicalNode readLogicalNode(long nodeId, int[] userDataCategories) throws LODNetworkException
  {
    return readLogicalNodes(new long[] {nodeId}, userDataCategories)[0];
  }

  /** The nodes, one per id (null where the network has none). */
  public LogicalNode[] readLogicalNodes(long[] nodeIds, int[] userDataCategories) throws LODNetworkException
  {
    LogicalNode[] nodes = adaptor.readNodes(getNetworkMetadata(), nodeIds, false);
    addUserData(nodes, new LogicalLink[0], userDataCategories);
    return nodes;
  }

  public SpatialNode readSpatialNode(long nodeId, int[] userDataCategories) throws LODNetworkException
  {
    return readSpatialNodes(new long[] {nodeId}, userDataCategories)[0];
  }

  public SpatialNode[] readSpatialNodes(long[] nodeIds, int[] userDataCategories) throws LODNetworkException
  {
    LogicalNode[] nodes = adaptor.readNodes(getNetworkMetadata(), nodeIds, true);
    addUserData(nodes, new LogicalLink[0], userDataCategories);
    SpatialNode[] spatialNodes = new SpatialNode[nodes.length];
    System.arraycopy(nodes, 0, spatialNodes, 0, nodes.length);
    return spatialNodes;
  }

  /** The links, one per id (null where the network has none). */
  public LogicalLink[] readLogicalLinks(long[] linkIds, int[] userDataCategories) throws LODNetworkException
  {
    LogicalLink[] links = adaptor.readLinks(getNetworkMetadata(), linkIds, false);
    addUserData(new LogicalNode[0], links, userDataCategories);
    return links;
  }

  public SpatialLink[] readSpatialLinks(long[] linkIds, int[] userDataCategories) throws LODNetworkException
  {
    LogicalLink[] links = adaptor.readLinks(getNetworkMetadata(), linkIds, true);
    addUserData(new LogicalNode[0], links, userDataCategories);
    SpatialLink[] spatialLinks = new SpatialLink[links.length];
    System.arraycopy(links, 0, spatialLinks, 0, links.length);
    return spatialLinks;
  }

  /** Gives nodes and links read alone the user data of the categories, read with their level-1 partitions. */
  private void addUserData(LogicalNode[] nodes, LogicalLink[] links, int[] userDataCategories)
    throws LODNetworkException
  {
    if (userDataCategories == null || userDataCategories.length == 0)
      return;
    HashMap<Integer, LogicalPartition> partitions = new HashMap<Integer, LogicalPartition>();
    for (LogicalNode node : nodes)
      if (node != null)
        copyUserData(partition(partitions, node.getId(), userDataCategories).getNode(node.getId())
            .getCategorizedUserData(), node.getCategorizedUserData(), userDataCategories);
    for (LogicalLink link : links)
      if (link != null)
        copyUserData(partition(partitions, link.getStartNodeId(), userDataCategories).getLink(link.getId())
            .getCategorizedUserData(), link.getCategorizedUserData(), userDataCategories);
  }

  /** The level-1 partition of the node, read once into partitions. */
  private LogicalPartition partition(HashMap<Integer, LogicalPartition> partitions, long nodeId, int[] userDataCategories)
    throws LODNetworkException
  {
    int partitionId = readNodePartitionId(nodeId, 1);
    if (!partitions.containsKey(partitionId))
      partitions.put(partitionId, readLogicalPartition(partitionId, 1, userDataCategories));
    return partitions.get(partitionId);
  }

  private static void copyUserData(CategorizedUserData from, CategorizedUserData to, int[] categories)
  {
    for (int category : categories)
      to.setUserData(category, from.getUserData(category));
  }

  /**
   * The update of the level for the nodes and links that changed: those no longer in the network
   * (or, for links, no longer of the level) are deleted, and every partition that holds one of the
   * others is read again.
   */
  public NetworkUpdate readNetworkUpdate(int level, long[] nodeIds, long[] linkIds, int[] userDataCategories)
    throws LODNetworkException
  {
    NetworkMetadata m = getNetworkMetadata();
    nodeIds = nodeIds == null ? new long[0] : nodeIds;
    linkIds = linkIds == null ? new long[0] : linkIds;
    ArrayList<Long> deletedNodes = new ArrayList<Long>();
    ArrayList<Long> deletedLinks = new ArrayList<Long>();
    TreeSet<Integer> changed = new TreeSet<Integer>();
    LogicalNode[] nodes = adaptor.readNodes(m, nodeIds, false);
    for (int i = 0; i < nodeIds.length; i++)
    {
      int partitionId = nodes[i] == null ? -1 : readNodePartitionId(nodeIds[i], level);
      if (partitionId < 0)
        deletedNodes.add(nodeIds[i]);
      else
        changed.add(partitionId);
    }
    LogicalLink[] links = adaptor.readLinks(m, linkIds, false);
    for (int i = 0; i < linkIds.length; i++)
    {
      if (links[i] == null || links[i].getLevel() < level)
        deletedLinks.add(linkIds[i]);
      else
      {
        changed.add(readNodePartitionId(links[i].getStartNodeId(), level));
        changed.add(readNodePartitionId(links[i].getEndNodeId(), level));
      }
    }
    HashMap<Integer, PartitionUpdate> updates = new HashMap<Integer, PartitionUpdate>();
    for (int partitionId : changed)
    {
      LogicalPartition partition = adaptor.readPartition(m, partitionId, level, false);
      readUserData(partition, userDataCategories);
      updates.put(partitionId, new PartitionUpdate(partition));
    }
    return new NetworkUpdate(toLongs(deletedNodes), toLongs(deletedLinks), updates);
  }

  private static long[] toLongs(ArrayList<Long> list)
  {
    long[] values = new long[list.size()];
    for (int i = 0; i < values.length; i++)
      values[i] = list.get(i);
    return values;
  }
}
