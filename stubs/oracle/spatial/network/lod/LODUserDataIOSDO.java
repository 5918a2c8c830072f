/*
 * Stand-in for Oracle's oracle.spatial.network.lod.LODUserDataIOSDO (network library stand-in in
 * stubs/, see README): the user data of a category are the columns of the node and link tables that
 * USER_SDO_NETWORK_USER_DATA names for the network (TABLE_TYPE 'NODE' or 'LINK', DATA_NAME,
 * CATEGORY_ID); each node and link gets them by name. Without a connection or metadata (created by a
 * configuration, or given none), it reads through the NetworkIOImpl it is handed to.
 */
package oracle.spatial.network.lod;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oracle.spatial.network.NetworkMetadata;

public class LODUserDataIOSDO implements LODUserDataIO
{
  private final Connection conn;
  private final NetworkMetadata metadata;
  private final int category;
  private NetworkIOImpl networkIO;

  /** The user data of category 0. */
  public LODUserDataIOSDO()
  {
    this(null, null, 0);
  }

  public LODUserDataIOSDO(Connection conn, NetworkMetadata metadata, int category)
  {
    this.conn = conn;
    this.metadata = metadata;
    this.category = category;
  }

  void setNetworkIO(NetworkIOImpl networkIO)
  {
    this.networkIO = networkIO;
  }

  public void readUserData(LogicalPartition partition) throws LODNetworkException
  {
    Connection c = conn != null ? conn : networkIO.getNetworkAdaptor().getConnection();
    NetworkMetadata m = metadata != null ? metadata : networkIO.getNetworkMetadata();
    LogicalNetNode[] nodes = partition.getNodes();
    LogicalNetLink[] links = partition.getLinks();
    long[] ids = new long[nodes.length];
    CategorizedUserData[] data = new CategorizedUserData[nodes.length];
    for (int i = 0; i < nodes.length; i++)
    {
      ids[i] = nodes[i].getId();
      data[i] = nodes[i].getCategorizedUserData();
    }
    read(c, m, "NODE", m.getNodeTableName(), "NODE_ID", ids, data);
    ids = new long[links.length];
    data = new CategorizedUserData[links.length];
    for (int i = 0; i < links.length; i++)
    {
      ids[i] = links[i].getId();
      data[i] = links[i].getCategorizedUserData();
    }
    read(c, m, "LINK", m.getLinkTableName(), "LINK_ID", ids, data);
    ((LogicalPartitionImpl)partition).setUserDataCategoryLoaded(category);
  }

  private void read(Connection c, NetworkMetadata m, String tableType, String table, String idColumn, long[] ids,
      CategorizedUserData[] data) throws LODNetworkException
  {
    try
    {
      ArrayList<String> names = new ArrayList<String>();
      PreparedStatement ps = c.prepareStatement("SELECT DATA_NAME FROM USER_SDO_NETWORK_USER_DATA"
          + " WHERE UPPER(NETWORK) = UPPER(?) AND TABLE_TYPE = ? AND CATEGORY_ID = ?");
      try
      {
        ps.setString(1, m.getNetworkName());
        ps.setString(2, tableType);
        ps.setInt(3, category);
        ResultSet rs = ps.executeQuery();
        while (rs.next())
          names.add(rs.getString(1));
      }
      finally
      {
        ps.close();
      }
      if (names.isEmpty() || ids.length == 0)
        return;
      StringBuilder columns = new StringBuilder(idColumn);
      for (String name : names)
        columns.append(", ").append(name);
      ps = c.prepareStatement("SELECT " + columns + " FROM " + table + " WHERE " + idColumn + " IN ("
          + LODNetworkAdaptorSDO.marks(ids.length) + ")");
      try
      {
        for (int i = 0; i < ids.length; i++)
          ps.setLong(i + 1, ids[i]);
        ResultSet rs = ps.executeQuery();
        while (rs.next())
        {
          Map<String, Object> values = new HashMap<String, Object>();
          for (int k = 0; k < names.size(); k++)
            values.put(names.get(k), rs.getObject(k + 2));
          for (int i = 0; i < ids.length; i++)
            if (ids[i] == rs.getLong(1))
              data[i].setUserData(category, values);
        }
      }
      finally
      {
        ps.close();
      }
    }
    catch (SQLException e)
    {
      throw new LODNetworkException(e);
    }
  }
}
