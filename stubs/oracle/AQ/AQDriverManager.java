/*
 * Stand-in for Oracle's oracle.AQ.AQDriverManager (Oracle database stand-in in stubs/, see README).
 */
package oracle.AQ;

import java.sql.Connection;

import oracle.jdbc.OracleConnection;

public class AQDriverManager
{
  public static AQSession createAQSession(Object conn) throws AQException
  {
    if (!(conn instanceof OracleConnection))
    {
      throw new AQException("createAQSession needs a connection of the Oracle database, not " + conn, null);
    }
    return new AQSession((Connection) conn);
  }
}
