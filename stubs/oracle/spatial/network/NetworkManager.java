/*
 * Stand-in for Oracle Spatial's oracle.spatial.network.NetworkManager (network library stand-in in
 * stubs/, see README): reads the Java object a table names. The stand-in keeps the object as the
 * name of its class, in the first column of the table's first row, and creates it with its
 * no-argument constructor.
 */
package oracle.spatial.network;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class NetworkManager
{
  private NetworkManager()
  {
  }

  /** The network constraint (an LODNetworkConstraint) the table holds. */
  public static Object readNetworkConstraintObject(Connection conn, String tableName)
    throws SQLException, NetworkDataException, ClassNotFoundException, InstantiationException,
      IllegalAccessException
  {
    return readJavaObject(conn, tableName);
  }

  public static Object readJavaObject(Connection conn, String tableName)
    throws SQLException, NetworkDataException, ClassNotFoundException, InstantiationException,
      IllegalAccessException
  {
    Statement s = conn.createStatement();
    try
    {
      ResultSet rs = s.executeQuery("SELECT * FROM " + tableName);
      if (!rs.next())
        throw new NetworkDataException("Table " + tableName + " holds no Java object");
      return Class.forName(rs.getString(1)).newInstance();
    }
    finally
    {
      s.close();
    }
  }
}
