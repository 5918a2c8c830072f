/*
 * Stand-in for the JPublisher runtime's oracle.jpub.runtime.MutableArray (Oracle database stand-in
 * in stubs/, see README): the elements of a collection value, turned into Java wrappers by the
 * factory on read and into database values on toDatum. Indexes are zero-based.
 */
package oracle.jpub.runtime;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.sql.ORADataFactory;

public class MutableArray
{
  private final int sqlType;
  private final ORADataFactory factory;
  private ArrayDescriptor descriptor;
  private Object[] elements;

  public MutableArray(int sqlType, Object[] elements, ORADataFactory factory)
  {
    this.sqlType = sqlType;
    this.factory = factory;
    this.elements = elements;
  }

  public MutableArray(int sqlType, ARRAY array, ORADataFactory factory)
  {
    this(sqlType, (Object[]) array.getArray(), factory);
    this.descriptor = array.getDescriptor();
  }

  public Datum toDatum(Connection c, String sqlName) throws SQLException
  {
    if (elements == null) return null;
    descriptor = ArrayDescriptor.createDescriptor(sqlName, c);
    return new ARRAY(descriptor, c, elements);
  }

  public int length()
  {
    return elements == null ? 0 : elements.length;
  }

  public int getBaseType()
  {
    return sqlType;
  }

  public String getBaseTypeName()
  {
    return descriptor == null ? null : descriptor.getName();
  }

  public ArrayDescriptor getDescriptor()
  {
    return descriptor;
  }

  public int sliceLength(long index, int count)
  {
    return (int) Math.max(0, Math.min(count, length() - index));
  }

  /** An array of the element type: BigDecimal for NUMERIC, String for VARCHAR, Object otherwise. */
  public Object[] getObjectArray() throws SQLException
  {
    Class<?> type = sqlType == Types.NUMERIC ? BigDecimal.class : sqlType == Types.VARCHAR ? String.class : Object.class;
    return getObjectArray(0, (Object[]) Array.newInstance(type, length()));
  }

  public Object[] getObjectArray(Object[] a) throws SQLException
  {
    return getObjectArray(0, a);
  }

  public Object[] getObjectArray(long index, int count) throws SQLException
  {
    Object[] all = getObjectArray();
    Object[] a = (Object[]) Array.newInstance(all.getClass().getComponentType(), sliceLength(index, count));
    System.arraycopy(all, (int) index, a, 0, a.length);
    return a;
  }

  public Object[] getObjectArray(long index, Object[] a) throws SQLException
  {
    for (int i = 0; i < a.length; i++) a[i] = getObjectElement(index + i);
    return a;
  }

  public void setObjectArray(Object[] a)
  {
    elements = a == null ? null : a.clone();
  }

  public void setObjectArray(Object[] a, long index)
  {
    int size = Math.max(length(), (int) index + a.length);
    Object[] grown = new Object[size];
    if (elements != null) System.arraycopy(elements, 0, grown, 0, elements.length);
    System.arraycopy(a, 0, grown, (int) index, a.length);
    elements = grown;
  }

  public Object getObjectElement(long index) throws SQLException
  {
    Object value = elements[(int) index];
    if (value instanceof Datum && factory != null)
    {
      value = factory.create((Datum) value, sqlType);
      elements[(int) index] = value;
    }
    return value;
  }

  public void setObjectElement(Object value, long index)
  {
    setObjectArray(new Object[] { value }, index);
  }
}
