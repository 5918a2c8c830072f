/*
 * Stand-in for Oracle Spatial's oracle.spatial.geometry.JGeometry (Oracle database stand-in in
 * stubs/, see README). Placeholder until the spatial part of the stand-in lands.
 */
package oracle.spatial.geometry;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.STRUCT;

import org.locationtech.jts.geom.Geometry;

public class JGeometry
{
  public static JGeometry load(STRUCT struct) throws SQLException
  {
    throw new SQLException("not yet");
  }

  public static STRUCT store(JGeometry geometry, Connection conn) throws SQLException
  {
    throw new SQLException("not yet");
  }

  public Geometry toJTS()
  {
    throw new UnsupportedOperationException();
  }

  public static JGeometry fromJTS(Geometry geometry)
  {
    throw new UnsupportedOperationException();
  }
}
