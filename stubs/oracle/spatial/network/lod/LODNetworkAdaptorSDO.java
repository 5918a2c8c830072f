/*
 * Stand-in for Oracle's oracle.spatial.network.lod.LODNetworkAdaptorSDO (network library stand-in in
 * stubs/, see README): reads a network from its tables over a connection of the Oracle stand-in.
 * The network is described by its row of USER_SDO_NETWORK_METADATA (stubs/oracle/jdbc/driver/
 * dictionary.sql). Its node table has NODE_ID and ACTIVE ('Y' or 'N'), its link table LINK_ID,
 * START_NODE_ID, END_NODE_ID, ACTIVE, LINK_LEVEL and, in a directed network, BIDIRECTED ('Y' for a
 * link taken both ways); cost and geometry columns are named by the metadata. Its partition table
 * (NODE_ID, PARTITION_ID, LINK_LEVEL) places the nodes of each link level in partitions; a network
 * without one is partition 0 at every level. The nodes of a link level are those with a link of that
 * level or higher; its partitions hold those links.
 */
package oracle.spatial.network.lod;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.network.NetworkMetadata;
import oracle.sql.STRUCT;

public class LODNetworkAdaptorSDO implements LODNetworkAdaptor
{
  protected Connection conn;

  public LODNetworkAdaptorSDO(Connection conn)
  {
    this.conn = conn;
  }

  public Connection getConnection()
  {
    return conn;
  }

  public void setConnection(Connection conn)
  {
    this.conn = conn;
  }

  public NetworkMetadata readMetadata(String networkName) throws LODNetworkException
  {
    try
    {
      ResultSet rs = query("SELECT NETWORK, LINK_DIRECTION, NO_OF_HIERARCHY_LEVELS, NODE_TABLE_NAME, NODE_COST_COLUMN,"
          + " NODE_GEOM_COLUMN, LINK_TABLE_NAME, LINK_COST_COLUMN, LINK_GEOM_COLUMN, PARTITION_TABLE_NAME"
          + " FROM USER_SDO_NETWORK_METADATA WHERE UPPER(NETWORK) = UPPER(?)", networkName);
      try
      {
        if (!rs.next())
          throw new LODNetworkException("Network " + networkName + " does not exist");
        return new NetworkMetadata(rs.getString(1), "DIRECTED".equalsIgnoreCase(rs.getString(2)), rs.getInt(3),
            rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7), rs.getString(8), rs.getString(9),
            rs.getString(10));
      }
      finally
      {
        rs.getStatement().close();
      }
    }
    catch (SQLException e)
    {
      throw new LODNetworkException(e);
    }
  }

  public int readNumberOfNodes(NetworkMetadata m, int linkLevel) throws LODNetworkException
  {
    Object[] sub = levelNodes(m, linkLevel);
    if (m.getPartitionTableName() != null)
      sub = new Object[] {"SELECT NODE_ID FROM " + m.getPartitionTableName() + " WHERE LINK_LEVEL = ?", linkLevel};
    return (int)readLongs("SELECT COUNT(*) FROM (" + sub[0] + ")", rest(sub))[0];
  }

  public int[] readPartitionIds(NetworkMetadata m, int linkLevel) throws LODNetworkException
  {
    if (m.getPartitionTableName() == null)
      return new int[] {0};
    return toInts(readLongs("SELECT DISTINCT PARTITION_ID FROM " + m.getPartitionTableName()
        + " WHERE LINK_LEVEL = ? ORDER BY 1", linkLevel));
  }

  public int readNodePartitionId(NetworkMetadata m, long nodeId, int linkLevel) throws LODNetworkException
  {
    long[] ids;
    if (m.getPartitionTableName() != null)
      ids = readLongs("SELECT PARTITION_ID FROM " + m.getPartitionTableName() + " WHERE NODE_ID = ? AND LINK_LEVEL = ?",
          nodeId, linkLevel);
    else
    {
      Object[] sub = levelNodes(m, linkLevel);
      ids = readLongs("SELECT 0 FROM (" + sub[0] + ") WHERE NODE_ID = ?", append(rest(sub), nodeId));
    }
    return ids.length == 0 ? -1 : (int)ids[0];
  }

  public LogicalPartition readPartition(NetworkMetadata m, int partitionId, int linkLevel, boolean spatial)
    throws LODNetworkException
  {
    Object[] own = m.getPartitionTableName() != null
      ? new Object[] {"SELECT NODE_ID FROM " + m.getPartitionTableName() + " WHERE PARTITION_ID = ? AND LINK_LEVEL = ?",
          partitionId, linkLevel}
      : partitionId == 0 ? levelNodes(m, linkLevel) : null;
    if (own == null)
      return null;
    LogicalPartitionImpl partition = spatial ? new SpatialPartitionImpl(partitionId, linkLevel)
      : new LogicalPartitionImpl(partitionId, linkLevel);
    LongHashMap<LogicalNetNode> nodes = new LongHashMap<LogicalNetNode>(64);
    readNetNodes(m, "n.NODE_ID IN (" + own[0] + ")", rest(own), linkLevel, partition, nodes);
    if (nodes.size() == 0)
      return null;
    ArrayList<LogicalLink> links = new ArrayList<LogicalLink>();
    ArrayList<Long> farNodeIds = new ArrayList<Long>();
    try
    {
      ResultSet rs = query(linkSelect(m, spatial) + " WHERE l.LINK_LEVEL >= ? AND (l.START_NODE_ID IN (" + own[0]
          + ") OR l.END_NODE_ID IN (" + own[0] + "))", append(append(new Object[] {linkLevel}, rest(own)), rest(own)));
      try
      {
        while (rs.next())
        {
          LogicalLink link = link(rs, spatial);
          links.add(link);
          for (long end : new long[] {link.getStartNodeId(), link.getEndNodeId()})
            if (!nodes.containsKey(end) && !farNodeIds.contains(end))
              farNodeIds.add(end);
        }
      }
      finally
      {
        rs.getStatement().close();
      }
    }
    catch (SQLException e)
    {
      throw new LODNetworkException(e);
    }
    if (!farNodeIds.isEmpty())
      readNetNodes(m, "n.NODE_ID IN (" + marks(farNodeIds.size()) + ")", farNodeIds.toArray(), linkLevel, partition, nodes);
    for (LogicalLink l : links)
    {
      LogicalNetLink link = new LogicalNetLinkImpl(l.getId(), nodes.get(l.getStartNodeId()), nodes.get(l.getEndNodeId()),
          l.getLevel(), l.getCost(), l.isActive(), l.isBidirected(), l.getCategorizedUserData());
      if (spatial)
        ((SpatialPartitionImpl)partition).addLink(link, ((SpatialLink)l).getGeometry());
      else
        partition.addLink(link);
    }
    return partition;
  }

  public LogicalNode[] readNodes(NetworkMetadata m, long[] nodeIds, boolean spatial) throws LODNetworkException
  {
    LogicalNode[] nodes = new LogicalNode[nodeIds.length];
    if (nodeIds.length == 0)
      return nodes;
    try
    {
      ResultSet rs = query(nodeSelect(m, spatial, "0") + " WHERE n.NODE_ID IN (" + marks(nodeIds.length) + ")", boxed(nodeIds));
      try
      {
        while (rs.next())
        {
          CategorizedUserData data = new CategorizedUserData();
          LogicalNode node = spatial
            ? new SpatialNodeImpl(rs.getLong(1), rs.getDouble(2), isYes(rs.getString(3)), rs.getInt(4), data, geometry(rs, 6))
            : new LogicalNodeImpl(rs.getLong(1), rs.getDouble(2), isYes(rs.getString(3)), rs.getInt(4), data);
          for (int i = 0; i < nodeIds.length; i++)
            if (nodeIds[i] == node.getId())
              nodes[i] = node;
        }
      }
      finally
      {
        rs.getStatement().close();
      }
    }
    catch (SQLException e)
    {
      throw new LODNetworkException(e);
    }
    return nodes;
  }

  public LogicalLink[] readLinks(NetworkMetadata m, long[] linkIds, boolean spatial) throws LODNetworkException
  {
    LogicalLink[] links = new LogicalLink[linkIds.length];
    if (linkIds.length == 0)
      return links;
    try
    {
      ResultSet rs = query(linkSelect(m, spatial) + " WHERE l.LINK_ID IN (" + marks(linkIds.length) + ")", boxed(linkIds));
      try
      {
        while (rs.next())
        {
          LogicalLink link = link(rs, spatial);
          for (int i = 0; i < linkIds.length; i++)
            if (linkIds[i] == link.getId())
              links[i] = link;
        }
      }
      finally
      {
        rs.getStatement().close();
      }
    }
    catch (SQLException e)
    {
      throw new LODNetworkException(e);
    }
    return links;
  }

  /** The query of the ids of the nodes at the link level of a network without partition table, and its values. */
  private static Object[] levelNodes(NetworkMetadata m, int linkLevel)
  {
    if (linkLevel <= 1)
      return new Object[] {"SELECT NODE_ID FROM " + m.getNodeTableName()};
    return new Object[] {"SELECT n.NODE_ID FROM " + m.getNodeTableName() + " n WHERE EXISTS (SELECT 1 FROM "
        + m.getLinkTableName() + " l WHERE (l.START_NODE_ID = n.NODE_ID OR l.END_NODE_ID = n.NODE_ID) AND l.LINK_LEVEL >= ?)",
        linkLevel};
  }

  /** Node id, cost, active, highest link level, partition id (partitionId) and geometry. */
  private static String nodeSelect(NetworkMetadata m, boolean spatial, String partitionId)
  {
    return "SELECT n.NODE_ID, " + (m.getNodeCostColumn() == null ? "0" : "n." + m.getNodeCostColumn())
      + ", n.ACTIVE, (SELECT MAX(l.LINK_LEVEL) FROM " + m.getLinkTableName()
      + " l WHERE l.START_NODE_ID = n.NODE_ID OR l.END_NODE_ID = n.NODE_ID), " + partitionId
      + (spatial ? ", n." + m.getNodeGeomColumn() : "") + " FROM " + m.getNodeTableName() + " n";
  }

  private static String linkSelect(NetworkMetadata m, boolean spatial)
  {
    return "SELECT l.LINK_ID, l.START_NODE_ID, l.END_NODE_ID, l.LINK_LEVEL, "
      + (m.getLinkCostColumn() == null ? "0" : "l." + m.getLinkCostColumn()) + ", l.ACTIVE, "
      + (m.isDirected() ? "l.BIDIRECTED" : "'Y'") + (spatial ? ", l." + m.getLinkGeomColumn() : "")
      + " FROM " + m.getLinkTableName() + " l";
  }

  private static LogicalLink link(ResultSet rs, boolean spatial) throws SQLException
  {
    CategorizedUserData data = new CategorizedUserData();
    if (spatial)
      return new SpatialLinkImpl(rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getInt(4), rs.getDouble(5),
          isYes(rs.getString(6)), isYes(rs.getString(7)), data, geometry(rs, 8));
    return new LogicalLinkImpl(rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getInt(4), rs.getDouble(5),
        isYes(rs.getString(6)), isYes(rs.getString(7)), data);
  }

  /** Adds the nodes the condition selects to the partition, with their partitions at the link level. */
  private void readNetNodes(NetworkMetadata m, String condition, Object[] values, int linkLevel,
      LogicalPartitionImpl partition, LongHashMap<LogicalNetNode> nodes) throws LODNetworkException
  {
    boolean spatial = partition instanceof SpatialPartitionImpl;
    String partitionId = m.getPartitionTableName() == null ? "0" : "(SELECT p.PARTITION_ID FROM "
      + m.getPartitionTableName() + " p WHERE p.NODE_ID = n.NODE_ID AND p.LINK_LEVEL = ?)";
    try
    {
      ResultSet rs = query(nodeSelect(m, spatial, partitionId) + " WHERE " + condition,
          m.getPartitionTableName() == null ? values : append(new Object[] {linkLevel}, values));
      try
      {
        while (rs.next())
        {
          LogicalNetNode node = new LogicalNetNodeImpl(rs.getLong(1), rs.getInt(5), rs.getDouble(2),
              isYes(rs.getString(3)), rs.getInt(4), 0, 0, new CategorizedUserData());
          nodes.put(node.getId(), node);
          if (spatial)
            ((SpatialPartitionImpl)partition).addNode(node, geometry(rs, 6));
          else
            partition.addNode(node);
        }
      }
      finally
      {
        rs.getStatement().close();
      }
    }
    catch (SQLException e)
    {
      throw new LODNetworkException(e);
    }
  }

  private ResultSet query(String sql, Object... values) throws SQLException
  {
    PreparedStatement ps = conn.prepareStatement(sql);
    for (int i = 0; i < values.length; i++)
      ps.setObject(i + 1, values[i]);
    return ps.executeQuery();
  }

  /** The numbers in the first column of the rows of the query. */
  protected long[] readLongs(String sql, Object... values) throws LODNetworkException
  {
    try
    {
      ResultSet rs = query(sql, values);
      try
      {
        ArrayList<Long> list = new ArrayList<Long>();
        while (rs.next())
          list.add(rs.getLong(1));
        long[] result = new long[list.size()];
        for (int i = 0; i < result.length; i++)
          result[i] = list.get(i);
        return result;
      }
      finally
      {
        rs.getStatement().close();
      }
    }
    catch (SQLException e)
    {
      throw new LODNetworkException(e);
    }
  }

  private static JGeometry geometry(ResultSet rs, int column) throws SQLException
  {
    Object value = rs.getObject(column);
    return value == null ? null : JGeometry.load((STRUCT)value);
  }

  private static boolean isYes(String flag)
  {
    return "Y".equalsIgnoreCase(flag);
  }

  static String marks(int n)
  {
    StringBuilder sb = new StringBuilder("?");
    for (int i = 1; i < n; i++)
      sb.append(", ?");
    return sb.toString();
  }

  static Object[] boxed(long[] ids)
  {
    Object[] values = new Object[ids.length];
    for (int i = 0; i < ids.length; i++)
      values[i] = ids[i];
    return values;
  }

  private static Object[] rest(Object[] query)
  {
    Object[] values = new Object[query.length - 1];
    System.arraycopy(query, 1, values, 0, values.length);
    return values;
  }

  private static Object[] append(Object[] values, Object... more)
  {
    Object[] all = new Object[values.length + more.length];
    System.arraycopy(values, 0, all, 0, values.length);
    System.arraycopy(more, 0, all, values.length, more.length);
    return all;
  }

  private static int[] toInts(long[] values)
  {
    int[] ints = new int[values.length];
    for (int i = 0; i < values.length; i++)
      ints[i] = (int)values[i];
    return ints;
  }
}
