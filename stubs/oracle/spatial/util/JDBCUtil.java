/*
 * Stand-in for Oracle Spatial's oracle.spatial.util.JDBCUtil (Oracle database stand-in in stubs/, see
 * README): the object value a statement of the stand-in returns is already an oracle.sql.STRUCT.
 */
package oracle.spatial.util;

import oracle.sql.STRUCT;

public class JDBCUtil
{
  /** The STRUCT of an object value read from the database. */
  public static STRUCT getOracleSTRUCT(Object value)
  {
    return (STRUCT) value;
  }
}
