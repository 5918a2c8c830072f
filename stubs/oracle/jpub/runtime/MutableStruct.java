/*
 * Stand-in for the JPublisher runtime's oracle.jpub.runtime.MutableStruct (Oracle database stand-in
 * in stubs/, see README): the attributes of an object-type value, turned into Java wrappers by the
 * factories on read and into database values on toDatum.
 */
package oracle.jpub.runtime;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

public class MutableStruct
{
  private final Object[] attributes;
  private final int[] sqlTypes;
  private final ORADataFactory[] factories;

  public MutableStruct(Object[] attributes, int[] sqlTypes, ORADataFactory[] factories)
  {
    this.attributes = attributes;
    this.sqlTypes = sqlTypes;
    this.factories = factories;
  }

  public MutableStruct(STRUCT struct, int[] sqlTypes, ORADataFactory[] factories)
  {
    this(struct.getAttributes(), sqlTypes, factories);
  }

  public Object getAttribute(int index) throws SQLException
  {
    Object value = attributes[index];
    if (value instanceof Datum && factories[index] != null)
    {
      value = factories[index].create((Datum) value, sqlTypes[index]);
      attributes[index] = value;
    }
    return value;
  }

  public void setAttribute(int index, Object value)
  {
    attributes[index] = value;
  }

  public Datum toDatum(Connection c, String sqlName) throws SQLException
  {
    Object[] values = new Object[attributes.length];
    for (int i = 0; i < values.length; i++)
    {
      values[i] = attributes[i] instanceof ORAData ? ((ORAData) attributes[i]).toDatum(c) : attributes[i];
    }
    return new STRUCT(sqlName, values);
  }
}
