/*
 * Stand-in for Oracle's oracle.jdbc.aq.AQMessageProperties (Oracle database stand-in in stubs/, see
 * README).
 */
package oracle.jdbc.aq;

import java.io.Serializable;
import java.sql.SQLException;

public class AQMessageProperties implements Serializable
{
  private static final long serialVersionUID = 1L;

  /** Seconds until the message expires; -1 never. */
  private int expiration = -1;

  AQMessageProperties()
  {
  }

  public void setExpiration(int seconds) throws SQLException
  {
    expiration = seconds;
  }

  public int getExpiration()
  {
    return expiration;
  }
}
