/*
 * Stand-in for Oracle's oracle.AQ.AQSession (Oracle database stand-in in stubs/, see README):
 * an AQ session on a connection of the stand-in database; getQueue finds a queue of its dictionary.
 */
package oracle.AQ;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class AQSession
{
  private final Connection conn;

  AQSession(Connection conn)
  {
    this.conn = conn;
  }

  public AQQueue getQueue(String owner, String name) throws AQException
  {
    try
    {
      PreparedStatement ps = conn.prepareStatement("SELECT name FROM SYS.AQ$_QUEUES WHERE owner = UPPER(?) AND name = UPPER(?)");
      try
      {
        ps.setString(1, owner);
        ps.setString(2, name);
        ResultSet rs = ps.executeQuery();
        if (!rs.next()) throw new AQException("ORA-24010: QUEUE " + owner + "." + name + " does not exist", null);
        return new AQQueue(rs.getString(1));
      }
      finally
      {
        ps.close();
      }
    }
    catch (java.sql.SQLException e)
    {
      throw new AQException(e.getMessage(), e);
    }
  }

  /** The session ends; its connection stays open for its owner to close. */
  public void close()
  {
  }
}
