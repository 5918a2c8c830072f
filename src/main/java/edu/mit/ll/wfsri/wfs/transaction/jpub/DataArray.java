/*
 * Maps the database collection type WFSRI_01200.DATA_ARRAY to a Java array of XmlRelData elements,
 * handing storage and conversion to a MutableArray. The shared static instance serves as the
 * factory the driver uses to build wrappers from fetched ARRAY values, while toDatum turns a
 * wrapper back into a driver value bound to _SQL_NAME.
 */
package edu.mit.ll.wfsri.wfs.transaction.jpub;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableArray;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

public class DataArray implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "WFSRI_01200.DATA_ARRAY";
  public static final int _SQL_TYPECODE = OracleTypes.ARRAY;

  MutableArray _array;

  private static final DataArray _DataArrayFactory = new DataArray();

  public static ORADataFactory getORADataFactory()
  { return _DataArrayFactory; }
  /* constructors */
  public DataArray()
  { this((XmlRelData[])null); }
  public DataArray(XmlRelData[] a)
  { _array = new MutableArray(2002, a, XmlRelData.getORADataFactory()); }

  public Datum toDatum(Connection c) throws SQLException
  {
    return _array.toDatum(c, _SQL_NAME);
  }
  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    // A SQL NULL collection maps to a null wrapper rather than an empty one.
    if (d == null) return null;
    DataArray a = new DataArray();
    // Replaces the empty array set up by the no-argument constructor with one backed by the
    // fetched ARRAY.
    a._array = new MutableArray(2002, (ARRAY) d, XmlRelData.getORADataFactory());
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
  public XmlRelData[] getArray() throws SQLException
  {
    return (XmlRelData[]) _array.getObjectArray(
      new XmlRelData[_array.length()]);
  }
  public XmlRelData[] getArray(long index, int count) throws SQLException
  {
    return (XmlRelData[]) _array.getObjectArray(index,
      new XmlRelData[_array.sliceLength(index, count)]);
  }
  public void setArray(XmlRelData[] a) throws SQLException
  {
    _array.setObjectArray(a);
  }
  public void setArray(XmlRelData[] a, long index) throws SQLException
  {
    _array.setObjectArray(a, index);
  }
  public XmlRelData getElement(long index) throws SQLException
  {
    return (XmlRelData) _array.getObjectElement(index);
  }
  public void setElement(XmlRelData a, long index) throws SQLException
  {
    _array.setObjectElement(a, index);
  }

  public String toString()
  {
    try
    {
      // Produces for example WFSRI_01200.DATA_ARRAY(a,b) for two elements, with each element's own
      // toString between the commas; a read failure returns the exception text instead of
      // throwing.
      String r = _SQL_NAME + "(";
      XmlRelData[] a = (XmlRelData[]) getArray();
      for (int i = 0; i < a.length; i++)
      {
        r += a[i];
        if (i < a.length - 1) r += ",";
      }
      return r + ")";
    }
    catch (SQLException e)
    { return e.toString(); }
  }
}
