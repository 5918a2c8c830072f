/*
 * Maps the database object type WFSRI_01200.WFS_MESSAGE to Java as a five-attribute struct: an
 * XMLType message, an SdoGeometry, and three DataArray collections for string, time and numeric
 * data. Values live in a MutableStruct, read and written by fixed position, and the static
 * instance acts as the factory that wraps fetched STRUCT values. The position each accessor uses
 * must match both the _sqlType and _factory entries and the attribute order of the database type.
 */
package edu.mit.ll.wfsri.wfs.transaction.jpub;

import edu.mit.ll.wfsri.wfs.transaction.jpub.sdo.SdoGeometry;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;
import oracle.xdb.XMLType;

public class WfsMessage implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "WFSRI_01200.WFS_MESSAGE";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  protected MutableStruct _struct;

  /**
   * Per-attribute type codes in attribute order; 2002 is java.sql.Types.STRUCT for the geometry
   * and 2003 is java.sql.Types.ARRAY for the three collections.
   */
  protected static int[] _sqlType =  { 2007,2002,2003,2003,2003 };
  protected static ORADataFactory[] _factory = new ORADataFactory[5];
  static
  {
    // Each slot supplies the converter for the attribute at the same position, so slots 2 to 4 all
    // use the DataArray factory.
    _factory[0] = XMLType.getORADataFactory();
    _factory[1] = SdoGeometry.getORADataFactory();
    _factory[2] = DataArray.getORADataFactory();
    _factory[3] = DataArray.getORADataFactory();
    _factory[4] = DataArray.getORADataFactory();
  }
  /**
   * Declared after _sqlType and the static block, so both arrays are filled when this instance
   * runs _init_struct.
   */
  protected static final WfsMessage _wfs_messageFactory = new WfsMessage();

  public static ORADataFactory getORADataFactory()
  { return _wfs_messageFactory; }
  /* constructors */
  protected void _init_struct(boolean init)
  { if (init) _struct = new MutableStruct(new Object[5], _sqlType, _factory); }
  public WfsMessage()
  { _init_struct(true); }
  public WfsMessage(XMLType message, SdoGeometry geometry, DataArray stringdata, DataArray timedata, DataArray numericdata) throws SQLException
  { _init_struct(true);
    setMessage(message);
    setGeometry(geometry);
    setStringdata(stringdata);
    setTimedata(timedata);
    setNumericdata(numericdata);
  }
  /* ORAData interface */
  public Datum toDatum(Connection c) throws SQLException
  {
    return _struct.toDatum(c, _SQL_NAME);
  }
  /* ORADataFactory interface */
  public ORAData create(Datum d, int sqlType) throws SQLException
  { return create(null, d, sqlType); }
  /**
   * The public create passes null so a fresh WfsMessage is built; a caller can instead pass an
   * existing instance to have its struct replaced. sqlType is not used.
   */
  protected ORAData create(WfsMessage o, Datum d, int sqlType) throws SQLException
  {
    if (d == null) return null;
    if (o == null) o = new WfsMessage();
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }
  /* accessor methods */
  public XMLType getMessage() throws SQLException
  {
    return (XMLType) _struct.getAttribute(0);
  }

  public void setMessage(XMLType message) throws SQLException
  {
    _struct.setAttribute(0, message);
  }

  public SdoGeometry getGeometry() throws SQLException
  {
    return (SdoGeometry) _struct.getAttribute(1);
  }

  public void setGeometry(SdoGeometry geometry) throws SQLException
  {
    _struct.setAttribute(1, geometry);
  }

  public DataArray getStringdata() throws SQLException
  {
    return (DataArray) _struct.getAttribute(2);
  }

  public void setStringdata(DataArray stringdata) throws SQLException
  {
    _struct.setAttribute(2, stringdata);
  }

  public DataArray getTimedata() throws SQLException
  {
    return (DataArray) _struct.getAttribute(3);
  }

  public void setTimedata(DataArray timedata) throws SQLException
  {
    _struct.setAttribute(3, timedata);
  }

  public DataArray getNumericdata() throws SQLException
  {
    return (DataArray) _struct.getAttribute(4);
  }

  public void setNumericdata(DataArray numericdata) throws SQLException
  {
    _struct.setAttribute(4, numericdata);
  }

  public String toString()
  {
    try { return _SQL_NAME + "(" +
      getMessage() + "," + getGeometry() + "," + getStringdata() + "," + getTimedata() + "," + getNumericdata() + ")"; }
    catch (Exception e) { return e.toString(); }
  }
}
