/*
 * Stand-in for Oracle Spatial's SQL (Oracle database stand-in in stubs/, see README): the constructors,
 * operators and functions the code's SQL calls, registered as H2 aliases in dictionary.sql.
 * - A geometry is an H2 GEOMETRY (JTS) with its SRID; MDSYS.SDO_GEOMETRY builds it through JGeometry.
 * - Operators (SDO_ANYINTERACT, SDO_INSIDE, ...) and SDO_GEOM.RELATE answer with JTS's 9-intersection
 *   matrix (RelateNG, which takes collections too); a second geometry in another SRID is first
 *   transformed to the first one's. Tolerances are not applied.
 * - SDO_CS.TRANSFORM uses proj4j with the EPSG definitions; Oracle's SRID 8307 is EPSG 4326.
 * - SDO_GEOM.SDO_CONCAVEHULL (alpha shape) and SDO_CONCAVEHULL_BOUNDARY (longest boundary edges
 *   removed) are JTS's concave hull of the vertices, as tight as one polygon allows.
 */
package oracle.spatial.geometry;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.locationtech.jts.algorithm.hull.ConcaveHull;
import org.locationtech.jts.geom.CoordinateSequence;
import org.locationtech.jts.geom.CoordinateSequenceFilter;
import org.locationtech.jts.geom.Dimension;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.IntersectionMatrix;
import org.locationtech.jts.geom.Location;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.PrecisionModel;
import org.locationtech.jts.operation.relateng.RelateNG;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

public final class SpatialFunctions
{
  private static final Map<Integer, CoordinateReferenceSystem> CRS = new ConcurrentHashMap<Integer, CoordinateReferenceSystem>();

  private SpatialFunctions()
  {
  }

  /** MDSYS.SDO_GEOMETRY(gtype, srid, point, elem_info, ordinates) */
  public static Geometry sdoGeometry(Integer gtype, Integer srid, Double[] point, BigDecimal[] elemInfo,
      BigDecimal[] ordinates)
  {
    if (gtype == null) return null;
    double[] p = null;
    if (point != null && point.length >= 2 && point[0] != null && point[1] != null)
    {
      boolean z = point.length > 2 && point[2] != null;
      p = z ? new double[] { point[0], point[1], point[2] } : new double[] { point[0], point[1] };
    }
    int[] e = null;
    if (elemInfo != null)
    {
      e = new int[elemInfo.length];
      for (int i = 0; i < e.length; i++) e[i] = elemInfo[i].intValue();
    }
    double[] o = null;
    if (ordinates != null)
    {
      o = new double[ordinates.length];
      for (int i = 0; i < o.length; i++) o[i] = ordinates[i] == null ? Double.NaN : ordinates[i].doubleValue();
    }
    return new JGeometry(gtype, srid == null ? 0 : srid, p, e, o).toJTS();
  }

  /** MDSYS.SDO_POINT_TYPE(x, y, z) */
  public static Double[] sdoPointType(Double x, Double y, Double z)
  {
    return new Double[] { x, y, z };
  }

  /** MDSYS.SDO_ELEM_INFO_ARRAY(...) and MDSYS.SDO_ORDINATE_ARRAY(...) */
  public static BigDecimal[] sdoNumberArray(BigDecimal... values)
  {
    return values;
  }

  /** MDSYS.SDO_DIM_ELEMENT(name, lower bound, upper bound, tolerance), kept as text */
  public static String[] sdoDimElement(String name, BigDecimal lb, BigDecimal ub, BigDecimal tolerance)
  {
    return new String[] { name, String.valueOf(lb), String.valueOf(ub), String.valueOf(tolerance) };
  }

  /** MDSYS.SDO_DIM_ARRAY(element, ...) */
  public static String[][] sdoDimArray(String[]... elements)
  {
    return elements;
  }

  /** SDO_ANYINTERACT(geometry1, geometry2) */
  public static String sdoAnyInteract(Geometry g1, Geometry g2)
  {
    return operator(g1, g2, "ANYINTERACT");
  }

  /** SDO_CONTAINS(geometry1, geometry2): geometry1 contains geometry2 */
  public static String sdoContains(Geometry g1, Geometry g2)
  {
    return operator(g1, g2, "CONTAINS");
  }

  /** SDO_INSIDE(geometry1, geometry2): geometry1 is inside geometry2 */
  public static String sdoInside(Geometry g1, Geometry g2)
  {
    return operator(g1, g2, "INSIDE");
  }

  public static String sdoEqual(Geometry g1, Geometry g2)
  {
    return operator(g1, g2, "EQUAL");
  }

  public static String sdoTouch(Geometry g1, Geometry g2)
  {
    return operator(g1, g2, "TOUCH");
  }

  public static String sdoOverlapBdyDisjoint(Geometry g1, Geometry g2)
  {
    return operator(g1, g2, "OVERLAPBDYDISJOINT");
  }

  /** SDO_OVERLAPS: OVERLAPBDYDISJOINT or OVERLAPBDYINTERSECT */
  public static String sdoOverlaps(Geometry g1, Geometry g2)
  {
    return operator(g1, g2, "OVERLAPBDYDISJOINT+OVERLAPBDYINTERSECT");
  }

  /** SDO_GEOM.RELATE(geometry1, mask, geometry2, tolerance): the masks of "A+B" that hold, or FALSE */
  public static String relate(Geometry g1, String mask, Geometry g2, Double tolerance)
  {
    if (g1 == null || g2 == null || mask == null) return null;
    IntersectionMatrix m = RelateNG.relate(g1, inSrid(g2, g1.getSRID()));
    StringBuilder held = new StringBuilder();
    for (String name : mask.trim().toUpperCase().split("\\s*\\+\\s*"))
    {
      if (holds(m, name, g1, g2)) held.append(held.length() == 0 ? "" : "+").append(name);
    }
    return held.length() == 0 ? "FALSE" : held.toString();
  }

  /** SDO_CS.TRANSFORM(geometry, to_srid) */
  public static Geometry transform(Geometry g, Integer srid)
  {
    if (g == null || srid == null) return null;
    return inSrid(g, srid);
  }

  /** SDO_GEOM.SDO_CONCAVEHULL(geometry, tolerance) */
  public static Geometry concaveHull(Geometry g, Double tolerance)
  {
    return g == null ? null : polygon(ConcaveHull.alphaShape(g, 0, false));
  }

  /** SDO_GEOM.SDO_CONCAVEHULL_BOUNDARY(geometry, tolerance) */
  public static Geometry concaveHullBoundary(Geometry g, Double tolerance)
  {
    return g == null ? null : polygon(ConcaveHull.concaveHullByLength(g, 0));
  }

  /** A hull is a polygon; fewer than three distinct vertices, or all on one line, are refused. */
  private static Geometry polygon(Geometry hull)
  {
    if (!(hull instanceof Polygon)) throw new IllegalArgumentException("concave hull needs three vertices not on one line");
    return hull;
  }

  private static String operator(Geometry g1, Geometry g2, String mask)
  {
    if (g1 == null || g2 == null) return "FALSE";
    return "FALSE".equals(relate(g1, mask, g2, null)) ? "FALSE" : "TRUE";
  }

  /** Whether a mask of Oracle's 9-intersection model holds for the matrix of geometry1 against geometry2. */
  private static boolean holds(IntersectionMatrix m, String mask, Geometry g1, Geometry g2)
  {
    boolean boundaries = m.get(Location.BOUNDARY, Location.BOUNDARY) != Dimension.FALSE;
    boolean equal = m.isEquals(g1.getDimension(), g2.getDimension());
    switch (mask)
    {
      case "ANYINTERACT":
        return m.isIntersects();
      case "DISJOINT":
        return m.isDisjoint();
      case "EQUAL":
        return equal;
      case "TOUCH":
        return m.isTouches(g1.getDimension(), g2.getDimension());
      case "CONTAINS":
        return m.matches("T**FF*FF*");
      case "INSIDE":
        return m.matches("TFF*FF***");
      case "COVERS":
        return m.isCovers() && m.matches("T********") && boundaries && !equal;
      case "COVEREDBY":
        return m.isCoveredBy() && m.matches("T********") && boundaries && !equal;
      case "ON":
        return m.matches("F*FF*F***");
      case "OVERLAPBDYDISJOINT":
        return m.matches("T*T***T**") && !boundaries;
      case "OVERLAPBDYINTERSECT":
        return m.matches("T*T***T**") && boundaries;
      default:
        throw new IllegalArgumentException("ORA-13035: mask " + mask + " not supported");
    }
  }

  /** The geometry in the given SRID: transformed when both SRIDs are known and differ. */
  private static Geometry inSrid(Geometry g, int srid)
  {
    if (g.getSRID() == srid || srid == 0) return g;
    if (g.getSRID() == 0) throw new IllegalArgumentException("ORA-13295: geometry has no SRID to transform from");
    GeometryFactory f = new GeometryFactory(new PrecisionModel(), srid);
    if (epsg(g.getSRID()) == epsg(srid)) return f.createGeometry(g);
    final CoordinateTransform t = new CoordinateTransformFactory().createTransform(crs(g.getSRID()), crs(srid));
    Geometry out = g.copy();
    out.apply(new CoordinateSequenceFilter()
    {
      public void filter(CoordinateSequence seq, int i)
      {
        ProjCoordinate p = t.transform(new ProjCoordinate(seq.getX(i), seq.getY(i)), new ProjCoordinate());
        seq.setOrdinate(i, 0, p.x);
        seq.setOrdinate(i, 1, p.y);
      }

      public boolean isDone()
      {
        return false;
      }

      public boolean isGeometryChanged()
      {
        return true;
      }
    });
    return f.createGeometry(out);
  }

  private static int epsg(int srid)
  {
    return srid == 8307 ? 4326 : srid;
  }

  private static CoordinateReferenceSystem crs(int srid)
  {
    CoordinateReferenceSystem crs = CRS.get(srid);
    if (crs == null)
    {
      try
      {
        crs = new CRSFactory().createFromName("EPSG:" + epsg(srid));
      }
      catch (RuntimeException e)
      {
        throw new IllegalArgumentException("ORA-13291: unknown SRID " + srid, e);
      }
      CRS.put(srid, crs);
    }
    return crs;
  }
}
