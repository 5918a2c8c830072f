/*
 * Wraps an Oracle collection of BigDecimal values typed as MDSYS.SDO_ELEM_INFO_ARRAY so JDBC can
 * pass it in both directions. toDatum turns the held MutableArray into a database value under that
 * type name, and create builds a new wrapper around a fetched ARRAY. The static instance from
 * getORADataFactory serves only as the factory. Every accessor delegates to the shared
 * MutableArray field.
 */
package edu.mit.ll.wfsri.wfs.transaction.jpub.sdo;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableArray;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

public class SdoElemInfoArray implements ORAData, ORADataFactory
{
  /**
   * toDatum hands this name to MutableArray so the database resolves the collection type; toString
   * also uses it as a prefix.
   */
  public static final String _SQL_NAME = "MDSYS.SDO_ELEM_INFO_ARRAY";
  public static final int _SQL_TYPECODE = OracleTypes.ARRAY;

  MutableArray _array;

  private static final SdoElemInfoArray _SdoElemInfoArrayFactory =
    new SdoElemInfoArray();

  public static ORADataFactory getORADataFactory()
  { return _SdoElemInfoArrayFactory; }

  /* constructors */
  public SdoElemInfoArray()
  {
    // The cast picks the array overload over the ambiguous null, so the wrapper starts with a null
    // element array.
    this((BigDecimal[])null);
  }

  public SdoElemInfoArray(BigDecimal[] a)
  {
    _array = new MutableArray(2, a, null);
  }

  /* ORAData interface */
  public Datum toDatum(Connection c) throws SQLException
  {
    return _array.toDatum(c, _SQL_NAME);
  }

  /* ORADataFactory interface */
  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    // A SQL NULL collection maps to a null reference, not an empty wrapper.
    if (d == null) return null;
    SdoElemInfoArray a = new SdoElemInfoArray();
    // Replaces the array made by the no-arg constructor; a Datum that is not an ARRAY fails here
    // with ClassCastException.
    a._array = new MutableArray(2, (ARRAY)d, null);
    return a;
  }

  public int length() throws SQLException
  { return _array.length(); }

  public int getBaseType() throws SQLException
  { return _array.getBaseType(); }

  public String getBaseTypeName() throws SQLException
  { return _array.getBaseTypeName(); }

  public ArrayDescriptor getDescriptor() throws SQLException
  { return _array.getDescriptor(); }

  /* array accessor methods */
  public BigDecimal[] getArray() throws SQLException
  { return (BigDecimal[])_array.getObjectArray(); }

  public BigDecimal[] getArray(long index, int count) throws SQLException
  { return (BigDecimal[])_array.getObjectArray(index, count); }

  public void setArray(BigDecimal[] a) throws SQLException
  { _array.setObjectArray(a); }

  public void setArray(BigDecimal[] a, long index) throws SQLException
  { _array.setObjectArray(a, index); }

  public BigDecimal getElement(long index) throws SQLException
  { return (BigDecimal)_array.getObjectElement(index); }

  public void setElement(BigDecimal a, long index) throws SQLException
  { _array.setObjectElement(a, index); }

  /* toString method */
  public String toString()
  {
    // toString cannot throw checked exceptions, so a SQLException's text is returned instead.
    try
    {
      String s = _SQL_NAME + "(";
      BigDecimal[] a = (BigDecimal[])getArray();
      for (int i = 0; i < a.length; i++)
      {
        s += a[i];
        // A comma goes only between elements, so values 1, 2, 3 give
        // MDSYS.SDO_ELEM_INFO_ARRAY(1,2,3).
        if (i < a.length-1) s += ",";
      }
      s += ")";
      return s;
    }
    catch (SQLException e)
    { return e.toString(); }
  }
}
