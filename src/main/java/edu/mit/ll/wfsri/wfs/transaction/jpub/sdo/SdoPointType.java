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
 * ORAData mapping of MDSYS.SDO_POINT_TYPE, the X, Y and Z ordinates of a point geometry.
 */
public class SdoPointType implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "MDSYS.SDO_POINT_TYPE";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  protected MutableStruct _struct;

  /**
   * 2 is the NUMBER type code for all three ordinates.
   */
  protected static int[] _sqlType =  { 2,2,2 };
  /**
   * Entries stay null, because the ordinates are plain numbers and need no factory.
   */
  protected static ORADataFactory[] _factory = new ORADataFactory[3];
  /**
   * Declared after _sqlType and _factory so they are already set when this instance's constructor
   * builds its struct.
   */
  protected static final SdoPointType _SdoPointTypeFactory = new SdoPointType();

  public static ORADataFactory getORADataFactory()
  { return _SdoPointTypeFactory; }
  /* constructors */
  protected void _init_struct(boolean init)
  { if (init) _struct = new MutableStruct(new Object[3], _sqlType, _factory); }
  public SdoPointType()
  { _init_struct(true); }
  /* ORAData interface */
  public Datum toDatum(Connection c) throws SQLException
  {
    return _struct.toDatum(c, _SQL_NAME);
  }
  /* ORADataFactory interface */
  public ORAData create(Datum d, int sqlType) throws SQLException
  { return create(null, d, sqlType); }
  protected ORAData create(SdoPointType o, Datum d, int sqlType) throws SQLException
  {
    // A NULL database value becomes a null object.
    if (d == null) return null;
    if (o == null) o = new SdoPointType();
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }
  /* accessor methods */
  public BigDecimal getX() throws SQLException
  {
    return (BigDecimal) _struct.getAttribute(0);
  }

  public void setX(BigDecimal x) throws SQLException
  {
    _struct.setAttribute(0, x);
  }

  public BigDecimal getY() throws SQLException
  {
    return (BigDecimal) _struct.getAttribute(1);
  }

  public void setY(BigDecimal y) throws SQLException
  {
    _struct.setAttribute(1, y);
  }

  public BigDecimal getZ() throws SQLException
  {
    return (BigDecimal) _struct.getAttribute(2);
  }

  public void setZ(BigDecimal z) throws SQLException
  {
    _struct.setAttribute(2, z);
  }

  public String toString()
  {
    // Prints the SQL constructor, a null ordinate as null, e.g.
    // MDSYS.SDO_POINT_TYPE(-77.1,38.9,null).
    try { return _SQL_NAME + "(" +
      getX() + "," + getY() + "," + getZ() + ")"; }
    catch (Exception e) { return e.toString(); }
  }
}
