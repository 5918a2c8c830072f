/*
 * Stand-in for Oracle's oracle.jdbc.OracleResultSet (Oracle database stand-in in stubs/, see README).
 */
package oracle.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.OPAQUE;

public interface OracleResultSet extends ResultSet
{
  OPAQUE getOPAQUE(int column) throws SQLException;

  OPAQUE getOPAQUE(String column) throws SQLException;
}
