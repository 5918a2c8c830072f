/*
 * Stand-in for Oracle's oracle.sql.ARRAY (Oracle database stand-in in stubs/, see README):
 * a value of a database collection type. Elements given as ORAData are turned into their datum.
 */
package oracle.sql;

import java.sql.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Map;

/**
 * Holds the elements in memory, with ORAData elements turned into their datum when built; unlike
 * Oracle's driver class, every getResultSet throws SQLFeatureNotSupportedException and type maps
 * are ignored.
 */
public class ARRAY extends Datum implements Array
{
  private static final long serialVersionUID = 1L;

  private final ArrayDescriptor descriptor;
  private final Object[] elements;

  public ARRAY(ArrayDescriptor descriptor, Connection conn, Object elements) throws SQLException
  {
    this.descriptor = descriptor;
    Object[] a = elements == null ? new Object[0] : (Object[]) elements;
    this.elements = new Object[a.length];
    for (int i = 0; i < a.length; i++)
    {
      this.elements[i] = a[i] instanceof ORAData ? ((ORAData) a[i]).toDatum(conn) : a[i];
    }
  }

  public ArrayDescriptor getDescriptor()
  {
    return descriptor;
  }

  public int length()
  {
    return elements.length;
  }

  public String getBaseTypeName()
  {
    return descriptor.getName();
  }

  public int getBaseType()
  {
    // Taken from the first element rather than from the descriptor as in Oracle's class, so an
    // empty array gives Types.OTHER.
    return elements.length > 0 && elements[0] instanceof STRUCT ? Types.STRUCT : Types.OTHER;
  }

  public Object getArray()
  {
    return elements.clone();
  }

  public Object getArray(Map<String, Class<?>> map)
  {
    return getArray();
  }

  public Object getArray(long index, int count)
  {
    return Arrays.copyOfRange(elements, (int) index - 1, (int) index - 1 + count);
  }

  public Object getArray(long index, int count, Map<String, Class<?>> map)
  {
    return getArray(index, count);
  }

  public ResultSet getResultSet() throws SQLException
  {
    throw new SQLFeatureNotSupportedException();
  }

  public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException
  {
    throw new SQLFeatureNotSupportedException();
  }

  public ResultSet getResultSet(long index, int count) throws SQLException
  {
    throw new SQLFeatureNotSupportedException();
  }

  public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException
  {
    throw new SQLFeatureNotSupportedException();
  }

  public void free()
  {
  }

  public String toString()
  {
    return descriptor.getName() + Arrays.deepToString(elements);
  }
}
