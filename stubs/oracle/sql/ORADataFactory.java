/*
 * Stand-in for Oracle's oracle.sql.ORADataFactory (Oracle database stand-in in stubs/, see README):
 * builds a Java object from a database value.
 */
package oracle.sql;

import java.sql.SQLException;

public interface ORADataFactory
{
  ORAData create(Datum d, int sqlType) throws SQLException;
}
