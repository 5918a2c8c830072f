/*
 * Stand-in for Oracle Spatial's oracle.spatial.geometry.JGeometry (Oracle database stand-in in
 * stubs/, see README): an SDO_GEOMETRY value (gtype, SRID, point, element info, ordinates), read from
 * and written to its MDSYS.SDO_GEOMETRY object, and turned into and from a JTS geometry, which is what
 * the stand-in's H2 database stores.
 * Elements understood: points and point clusters (etype 1), straight lines (2, interpretation 1),
 * polygon rings (1003 exterior, 2003 interior; interpretation 1, or 3 for a rectangle). Arcs, circles
 * and compound elements are refused. A gtype below 2000 (no dimension given) is read as 2D.
 */
package oracle.spatial.geometry;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.STRUCT;

import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.PrecisionModel;

public class JGeometry
{
  public static final int GTYPE_POINT = 1;
  public static final int GTYPE_CURVE = 2;
  public static final int GTYPE_POLYGON = 3;
  public static final int GTYPE_COLLECTION = 4;
  public static final int GTYPE_MULTIPOINT = 5;
  public static final int GTYPE_MULTICURVE = 6;
  public static final int GTYPE_MULTIPOLYGON = 7;

  private final int gtype;
  private final int srid;
  private final double[] point;
  private final int[] elemInfo;
  private final double[] ordinates;

  /** A geometry from its SDO_GEOMETRY parts; point, elemInfo and ordinates may be null. */
  public JGeometry(int gtype, int srid, double[] point, int[] elemInfo, double[] ordinates)
  {
    this.gtype = gtype;
    this.srid = srid;
    this.point = point;
    this.elemInfo = elemInfo;
    this.ordinates = ordinates;
  }

  public static JGeometry createLinearLineString(double[] coords, int dim, int srid)
  {
    return new JGeometry(dim * 1000 + GTYPE_CURVE, srid, null, new int[] { 1, 2, 1 }, coords.clone());
  }

  public int getDimensions()
  {
    return Math.max(gtype / 1000, 2);
  }

  /** The geometry type: GTYPE_POINT ... GTYPE_MULTIPOLYGON. */
  public int getType()
  {
    return gtype % 100;
  }

  public int getSRID()
  {
    return srid;
  }

  /** The SDO_POINT (x, y[, z]), or null. */
  public double[] getPoint()
  {
    return point;
  }

  public int[] getElemInfo()
  {
    return elemInfo;
  }

  public double[] getOrdinatesArray()
  {
    return ordinates;
  }

  public int getNumPoints()
  {
    if (ordinates == null) return point == null ? 0 : 1;
    return ordinates.length / getDimensions();
  }

  public double[] getFirstPoint()
  {
    if (ordinates == null) return point;
    return Arrays.copyOfRange(ordinates, 0, getDimensions());
  }

  public double[] getLastPoint()
  {
    if (ordinates == null) return point;
    return Arrays.copyOfRange(ordinates, ordinates.length - getDimensions(), ordinates.length);
  }

  public boolean hasCircularArcs()
  {
    for (int e = 0; elemInfo != null && e + 2 < elemInfo.length; e += 3)
    {
      int etype = elemInfo[e + 1] % 1000, interpretation = elemInfo[e + 2];
      if ((etype == 2 || etype == 3) && (interpretation == 2 || interpretation == 4)) return true;
    }
    return false;
  }

  public String toStringFull()
  {
    return "JGeometry (gtype=" + gtype + ", srid=" + srid + ", point=" + Arrays.toString(point)
        + ", elemInfo=" + Arrays.toString(elemInfo) + ", ordinates=" + Arrays.toString(ordinates) + ")";
  }

  public String toString()
  {
    return toStringFull();
  }

  /** The geometry of an MDSYS.SDO_GEOMETRY object (attributes gtype, srid, point, elem_info, ordinates). */
  public static JGeometry load(STRUCT struct) throws SQLException
  {
    if (struct == null) return null;
    Object[] a = Arrays.copyOf(struct.getAttributes(), 5);
    double[] point = null;
    if (a[2] instanceof Struct)
    {
      double[] p = doubles(((Struct) a[2]).getAttributes());
      point = p.length > 2 && Double.isNaN(p[2]) ? Arrays.copyOf(p, 2) : p;
    }
    double[] elem = a[3] instanceof Array ? doubles((Object[]) ((Array) a[3]).getArray()) : null;
    int[] elemInfo = null;
    if (elem != null)
    {
      elemInfo = new int[elem.length];
      for (int i = 0; i < elem.length; i++) elemInfo[i] = (int) elem[i];
    }
    double[] ordinates = a[4] instanceof Array ? doubles((Object[]) ((Array) a[4]).getArray()) : null;
    return new JGeometry(a[0] == null ? 0 : ((Number) a[0]).intValue(), a[1] == null ? 0 : ((Number) a[1]).intValue(),
        point, elemInfo, ordinates);
  }

  /** The MDSYS.SDO_GEOMETRY object of a geometry; SRID 0 is stored as NULL. */
  public static STRUCT store(JGeometry g, Connection conn) throws SQLException
  {
    if (g == null) return null;
    STRUCT point = null;
    if (g.point != null)
    {
      point = new STRUCT("MDSYS.SDO_POINT_TYPE", new Object[] { decimal(g.point[0]), decimal(g.point[1]),
          g.point.length > 2 ? decimal(g.point[2]) : null });
    }
    ARRAY elemInfo = null;
    if (g.elemInfo != null)
    {
      BigDecimal[] e = new BigDecimal[g.elemInfo.length];
      for (int i = 0; i < e.length; i++) e[i] = BigDecimal.valueOf(g.elemInfo[i]);
      elemInfo = new ARRAY(ArrayDescriptor.createDescriptor("MDSYS.SDO_ELEM_INFO_ARRAY", conn), conn, e);
    }
    ARRAY ordinates = null;
    if (g.ordinates != null)
    {
      BigDecimal[] o = new BigDecimal[g.ordinates.length];
      for (int i = 0; i < o.length; i++) o[i] = decimal(g.ordinates[i]);
      ordinates = new ARRAY(ArrayDescriptor.createDescriptor("MDSYS.SDO_ORDINATE_ARRAY", conn), conn, o);
    }
    return new STRUCT("MDSYS.SDO_GEOMETRY", new Object[] { BigDecimal.valueOf(g.gtype),
        g.srid == 0 ? null : BigDecimal.valueOf(g.srid), point, elemInfo, ordinates });
  }

  /** This geometry in JTS, with its SRID. */
  public Geometry toJTS()
  {
    GeometryFactory f = new GeometryFactory(new PrecisionModel(), srid);
    int dim = getDimensions();
    if (elemInfo == null || elemInfo.length == 0)
    {
      if (point != null) return f.createPoint(coordinate(point, 0, dim));
      return empty(f);
    }
    List<Geometry> parts = new ArrayList<Geometry>();
    LinearRing shell = null;
    List<LinearRing> holes = new ArrayList<LinearRing>();
    for (int e = 0; e + 2 < elemInfo.length; e += 3)
    {
      int etype = elemInfo[e + 1], interpretation = elemInfo[e + 2];
      int end = e + 3 < elemInfo.length ? elemInfo[e + 3] - 1 : ordinates.length;
      Coordinate[] c = new Coordinate[(end - elemInfo[e] + 1) / dim];
      for (int i = 0; i < c.length; i++) c[i] = coordinate(ordinates, elemInfo[e] - 1 + i * dim, dim);
      if (etype != 2003 && shell != null)
      {
        parts.add(f.createPolygon(shell, holes.toArray(new LinearRing[0])));
        shell = null;
        holes.clear();
      }
      // An element with etype 1 and interpretation 0, which Oracle uses for the orientation of an
      // oriented point, does not pass this test and falls to the refusal below.
      if (etype == 1 && interpretation > 0)
      {
        for (Coordinate p : c) parts.add(f.createPoint(p));
      }
      else if (etype == 2 && interpretation == 1)
      {
        parts.add(f.createLineString(c));
      }
      else if ((etype == 1003 || etype == 2003) && (interpretation == 1 || interpretation == 3))
      {
        LinearRing ring = f.createLinearRing(interpretation == 3 ? rectangle(c) : c);
        if (etype == 1003) shell = ring;
        else if (shell != null) holes.add(ring);
        else throw new IllegalArgumentException("interior ring without exterior ring: " + toStringFull());
      }
      else
      {
        throw new IllegalArgumentException("element (etype " + etype + ", interpretation " + interpretation
            + ") not supported by the stand-in: " + toStringFull());
      }
    }
    if (shell != null) parts.add(f.createPolygon(shell, holes.toArray(new LinearRing[0])));
    try
    {
      switch (getType())
      {
        case GTYPE_MULTIPOINT:
          return f.createMultiPoint(parts.toArray(new Point[0]));
        case GTYPE_MULTICURVE:
          return f.createMultiLineString(parts.toArray(new LineString[0]));
        case GTYPE_MULTIPOLYGON:
          return f.createMultiPolygon(parts.toArray(new Polygon[0]));
        case GTYPE_COLLECTION:
          return f.createGeometryCollection(parts.toArray(new Geometry[0]));
        default:
          if (parts.size() != 1) throw new ArrayStoreException();
          return parts.get(0);
      }
    }
    catch (ArrayStoreException e)
    {
      throw new IllegalArgumentException("elements do not match gtype: " + toStringFull());
    }
  }

  /** The SDO geometry of a JTS geometry: 3D when a coordinate has a Z, polygon rings oriented as Oracle's. */
  public static JGeometry fromJTS(Geometry g)
  {
    int dim = 2;
    for (Coordinate c : g.getCoordinates())
    {
      if (!Double.isNaN(c.getZ())) dim = 3;
    }
    int type = g instanceof Point ? GTYPE_POINT : g instanceof LineString ? GTYPE_CURVE
        : g instanceof Polygon ? GTYPE_POLYGON : g instanceof MultiPoint ? GTYPE_MULTIPOINT
        : g instanceof MultiLineString ? GTYPE_MULTICURVE : g instanceof MultiPolygon ? GTYPE_MULTIPOLYGON
        : GTYPE_COLLECTION;
    if (g instanceof Point && !g.isEmpty())
    {
      Coordinate c = g.getCoordinate();
      double[] p = dim == 3 ? new double[] { c.x, c.y, c.getZ() } : new double[] { c.x, c.y };
      return new JGeometry(dim * 1000 + type, g.getSRID(), p, null, null);
    }
    List<Integer> info = new ArrayList<Integer>();
    List<Double> ords = new ArrayList<Double>();
    add(g, dim, info, ords);
    if (info.isEmpty()) return new JGeometry(dim * 1000 + type, g.getSRID(), null, null, null);
    int[] elemInfo = new int[info.size()];
    for (int i = 0; i < elemInfo.length; i++) elemInfo[i] = info.get(i);
    double[] ordinates = new double[ords.size()];
    for (int i = 0; i < ordinates.length; i++) ordinates[i] = ords.get(i);
    return new JGeometry(dim * 1000 + type, g.getSRID(), null, elemInfo, ordinates);
  }

  private static void add(Geometry g, int dim, List<Integer> info, List<Double> ords)
  {
    if (g.isEmpty()) return;
    if (g instanceof Point || g instanceof MultiPoint)
    {
      element(1, g.getNumGeometries(), g.getCoordinates(), dim, info, ords);
    }
    else if (g instanceof LineString)
    {
      element(2, 1, g.getCoordinates(), dim, info, ords);
    }
    else if (g instanceof Polygon)
    {
      Polygon p = (Polygon) g;
      element(1003, 1, oriented(p.getExteriorRing().getCoordinates(), true), dim, info, ords);
      for (int i = 0; i < p.getNumInteriorRing(); i++)
      {
        element(2003, 1, oriented(p.getInteriorRingN(i).getCoordinates(), false), dim, info, ords);
      }
    }
    else
    {
      GeometryCollection c = (GeometryCollection) g;
      for (int i = 0; i < c.getNumGeometries(); i++) add(c.getGeometryN(i), dim, info, ords);
    }
  }

  private static void element(int etype, int interpretation, Coordinate[] c, int dim, List<Integer> info,
      List<Double> ords)
  {
    info.add(ords.size() + 1);
    info.add(etype);
    info.add(interpretation);
    for (Coordinate p : c)
    {
      ords.add(p.x);
      ords.add(p.y);
      if (dim == 3) ords.add(p.getZ());
    }
  }

  private static Coordinate[] oriented(Coordinate[] ring, boolean counterClockwise)
  {
    if (ring.length < 4 || Orientation.isCCW(ring) == counterClockwise) return ring;
    Coordinate[] r = ring.clone();
    for (int i = 0; i < r.length; i++) r[i] = ring[ring.length - 1 - i];
    return r;
  }

  /** The closed ring of an optimized rectangle, given its lower-left and upper-right corners. */
  private static Coordinate[] rectangle(Coordinate[] c)
  {
    if (c.length != 2) throw new IllegalArgumentException("a rectangle needs two corners");
    Coordinate l = c[0], u = c[1];
    return new Coordinate[] { l, new Coordinate(u.x, l.y, l.getZ()), u, new Coordinate(l.x, u.y, u.getZ()), l.copy() };
  }

  private Geometry empty(GeometryFactory f)
  {
    switch (getType())
    {
      case GTYPE_POINT:
        return f.createPoint();
      case GTYPE_CURVE:
        return f.createLineString();
      case GTYPE_POLYGON:
        return f.createPolygon();
      case GTYPE_MULTIPOINT:
        return f.createMultiPoint();
      case GTYPE_MULTICURVE:
        return f.createMultiLineString();
      case GTYPE_MULTIPOLYGON:
        return f.createMultiPolygon();
      default:
        return f.createGeometryCollection();
    }
  }

  private static Coordinate coordinate(double[] a, int i, int dim)
  {
    return new Coordinate(a[i], a[i + 1], dim > 2 && i + 2 < a.length ? a[i + 2] : Double.NaN);
  }

  private static double[] doubles(Object[] values)
  {
    double[] d = new double[values.length];
    for (int i = 0; i < d.length; i++) d[i] = values[i] == null ? Double.NaN : ((Number) values[i]).doubleValue();
    return d;
  }

  private static BigDecimal decimal(double d)
  {
    return Double.isNaN(d) ? null : BigDecimal.valueOf(d);
  }
}
