package edu.mit.ll.wfsri.wfs.transaction.jpub.sdo;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

/**
 * ORAData mapping of MDSYS.SDO_GEOMETRY. Attribute 0 is the geometry type, 1 the SRID, 2 the
 * point, 3 the element info array and 4 the ordinate array.
 */
public class SdoGeometry implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "MDSYS.SDO_GEOMETRY";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  protected MutableStruct _struct;

  /**
   * Type codes by attribute index: 2 is NUMBER, 2002 a struct and 2003 an array. Indices must
   * stay in step with _factory, the accessors and the database type.
   */
  protected static int[] _sqlType =  { 2,2,2002,2003,2003 };
  /**
   * One factory per attribute index, used to turn each attribute datum into its Java wrapper. The
   * two numbers need none.
   */
  protected static ORADataFactory[] _factory = new ORADataFactory[5];
  static
  {
    _factory[2] = SdoPointType.getORADataFactory();
    _factory[3] = SdoElemInfoArray.getORADataFactory();
    _factory[4] = SdoOrdinateArray.getORADataFactory();
  }
  /**
   * Declared after the static block, so _factory is filled before this instance's constructor uses
   * it.
   */
  protected static final SdoGeometry _SdoGeometryFactory = new SdoGeometry();

  public static ORADataFactory getORADataFactory()
  { return _SdoGeometryFactory; }
  /* constructors */
  protected void _init_struct(boolean init)
  { if (init) _struct = new MutableStruct(new Object[5], _sqlType, _factory); }
  public SdoGeometry()
  { _init_struct(true); }
  /* ORAData interface */
  public Datum toDatum(Connection c) throws SQLException
  {
    return _struct.toDatum(c, _SQL_NAME);
  }
  /* ORADataFactory interface */
  public ORAData create(Datum d, int sqlType) throws SQLException
  { return create(null, d, sqlType); }
  /**
   * When o is given, its struct is replaced in place; otherwise a new geometry is created. The
   * cast requires an oracle.sql.STRUCT.
   */
  protected ORAData create(SdoGeometry o, Datum d, int sqlType) throws SQLException
  {
    // A NULL database value becomes a null object.
    if (d == null) return null;
    if (o == null) o = new SdoGeometry();
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }
  /* accessor methods */
  public BigDecimal getSdoGtype() throws SQLException
  {
    return (BigDecimal) _struct.getAttribute(0);
  }

  public void setSdoGtype(BigDecimal sdoGtype) throws SQLException
  {
    _struct.setAttribute(0, sdoGtype);
  }

  public BigDecimal getSdoSrid() throws SQLException
  {
    return (BigDecimal) _struct.getAttribute(1);
  }

  public void setSdoSrid(BigDecimal sdoSrid) throws SQLException
  {
    _struct.setAttribute(1, sdoSrid);
  }

  public SdoPointType getSdoPoint() throws SQLException
  {
    return (SdoPointType) _struct.getAttribute(2);
  }

  public void setSdoPoint(SdoPointType sdoPoint) throws SQLException
  {
    _struct.setAttribute(2, sdoPoint);
  }

  public SdoElemInfoArray getSdoElemInfo() throws SQLException
  {
    return (SdoElemInfoArray) _struct.getAttribute(3);
  }

  public void setSdoElemInfo(SdoElemInfoArray sdoElemInfo) throws SQLException
  {
    _struct.setAttribute(3, sdoElemInfo);
  }

  public SdoOrdinateArray getSdoOrdinates() throws SQLException
  {
    return (SdoOrdinateArray) _struct.getAttribute(4);
  }

  public void setSdoOrdinates(SdoOrdinateArray sdoOrdinates) throws SQLException
  {
    _struct.setAttribute(4, sdoOrdinates);
  }

  public String toString()
  {
    // Prints the SQL constructor, which the filter transformers paste into SQL. Unset attributes
    // print as null, e.g. MDSYS.SDO_GEOMETRY(2001,4326,MDSYS.SDO_POINT_TYPE(-77.1,38.9,null),null,null).
    // Any failure while reading attributes returns the exception text instead.
    try { return _SQL_NAME + "(" +
      getSdoGtype() + "," + getSdoSrid() + "," + getSdoPoint() + "," + getSdoElemInfo() + "," + getSdoOrdinates() + ")"; }
    catch (Exception e) { return e.toString(); }
  }
}
