/*
 * Maps the database object type WFSRI_01200.XML_REL_DATA, a pair of string attributes named
 * colname and colvalue, to Java through a MutableStruct; DataArray holds these as its elements.
 * The static instance is the factory for wrapping fetched STRUCT values, and toDatum converts back
 * for binding.
 */
package edu.mit.ll.wfsri.wfs.transaction.jpub;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

public class XmlRelData implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "WFSRI_01200.XML_REL_DATA";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  protected MutableStruct _struct;

  /**
   * Both attributes are java.sql.Types.VARCHAR (12); the factory slots stay null since neither is
   * an object type.
   */
  protected static int[] _sqlType =  { 12,12 };
  protected static ORADataFactory[] _factory = new ORADataFactory[2];
  /**
   * Must follow _sqlType and _factory so they are set before this instance's constructor calls
   * _init_struct.
   */
  protected static final XmlRelData _XmlRelDataFactory = new XmlRelData();

  public static ORADataFactory getORADataFactory()
  { return _XmlRelDataFactory; }
  /* constructors */
  protected void _init_struct(boolean init)
  { if (init) _struct = new MutableStruct(new Object[2], _sqlType, _factory); }
  public XmlRelData()
  { _init_struct(true); }
  public XmlRelData(String colname, String colvalue) throws SQLException
  { _init_struct(true);
    setColname(colname);
    setColvalue(colvalue);
  }
  /* ORAData interface */
  public Datum toDatum(Connection c) throws SQLException
  {
    return _struct.toDatum(c, _SQL_NAME);
  }
  /* ORADataFactory interface */
  public ORAData create(Datum d, int sqlType) throws SQLException
  { return create(null, d, sqlType); }
  protected ORAData create(XmlRelData o, Datum d, int sqlType) throws SQLException
  {
    // A SQL NULL object maps to null; otherwise the given or a new instance gets a struct over the
    // fetched value.
    if (d == null) return null;
    if (o == null) o = new XmlRelData();
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }
  /* accessor methods */
  public String getColname() throws SQLException
  {
    return (String) _struct.getAttribute(0);
  }

  public void setColname(String colname) throws SQLException
  {
    _struct.setAttribute(0, colname);
  }

  public String getColvalue() throws SQLException
  {
    return (String) _struct.getAttribute(1);
  }

  public void setColvalue(String colvalue) throws SQLException
  {
    _struct.setAttribute(1, colvalue);
  }

  public String toString()
  {
    // Quotes non-null values, for example WFSRI_01200.XML_REL_DATA('name','x'), and prints null
    // unquoted.
    try { return _SQL_NAME + "(" +
      (getColname() == null ? "null" : "'" + getColname() + "'") + "," + (getColvalue() == null ? "null" : "'" + getColvalue() + "'") + ")"; }
    catch (Exception e) { return e.toString(); }
  }
}
