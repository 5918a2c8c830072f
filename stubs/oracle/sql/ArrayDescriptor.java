/*
 * Stand-in for Oracle's oracle.sql.ArrayDescriptor (Oracle database stand-in in stubs/, see README):
 * names a database collection type.
 */
package oracle.sql;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;

public class ArrayDescriptor implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final String name;

  private ArrayDescriptor(String name)
  {
    this.name = name.toUpperCase();
  }

  public static ArrayDescriptor createDescriptor(String name, Connection conn) throws SQLException
  {
    return new ArrayDescriptor(name);
  }

  public String getName()
  {
    return name;
  }
}
