/*
 * Stand-in for Oracle's oracle.jdbc.aq.AQFactory (Oracle database stand-in in stubs/, see README).
 */
package oracle.jdbc.aq;

import java.sql.SQLException;

public class AQFactory
{
  public static AQMessageProperties createAQMessageProperties() throws SQLException
  {
    return new AQMessageProperties();
  }

  public static AQMessage createAQMessage(AQMessageProperties properties) throws SQLException
  {
    return new AQMessage(properties);
  }
}
