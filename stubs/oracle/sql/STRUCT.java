/*
 * Stand-in for Oracle's oracle.sql.STRUCT (Oracle database stand-in in stubs/, see README):
 * a value of a database object type, its attributes in declaration order.
 */
package oracle.sql;

import java.sql.SQLException;
import java.sql.Struct;
import java.util.Arrays;
import java.util.Map;

public class STRUCT extends Datum implements Struct
{
  private static final long serialVersionUID = 1L;

  private final String typeName;
  private final Object[] attributes;

  public STRUCT(String typeName, Object[] attributes)
  {
    this.typeName = typeName.toUpperCase();
    this.attributes = attributes.clone();
  }

  public String getSQLTypeName()
  {
    return typeName;
  }

  public Object[] getAttributes()
  {
    return attributes.clone();
  }

  public Object[] getAttributes(Map<String, Class<?>> map) throws SQLException
  {
    return getAttributes();
  }

  public String toString()
  {
    return typeName + Arrays.deepToString(attributes);
  }
}
