/*
 * Stand-in for Oracle Spatial's oracle.spatial.util.GML3g (Oracle database stand-in in stubs/, see
 * README): reads a GML 3.2 (or 3.1) geometry element into a JGeometry.
 * - Point, LineString, Curve of LineStringSegments, Polygon, Surface of one PolygonPatch, Envelope
 *   (an optimized rectangle), MultiPoint, MultiCurve, MultiLineString, MultiSurface, MultiPolygon and
 *   MultiGeometry; positions as gml:posList or gml:pos, srsDimension 2 unless given.
 * - The SRID comes from srsName="SDO:<srid>", the form GeometryUtil writes; otherwise it is 0.
 * - Ordinates keep the order the GML gives (no axis swap for lat/lon CRS names).
 */
package oracle.spatial.util;

import java.util.ArrayList;
import java.util.List;

import oracle.spatial.geometry.JGeometry;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.PrecisionModel;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Turns a GML geometry element into a JGeometry: an Envelope is copied into a rectangle, and every
 * other kind is built as a JTS geometry by geometry(), which recurses through members, patches and
 * boundaries, then converted with JGeometry.fromJTS. srsDimension is read on each element and
 * passed down, so an inner attribute overrides an outer one, while a gml:pos with no attribute
 * takes its own value count. Curve segments are joined into one line string, dropping a position
 * that repeats the last one. Children in another namespace are skipped, and JTS runtime errors
 * come back as a checked Exception naming the element.
 */
public class GML3g
{
  private static final String GML32 = "http://www.opengis.net/gml/3.2";
  private static final String GML31 = "http://www.opengis.net/gml";

  public static JGeometry fromNodeToGeometry(Node node) throws Exception
  {
    if (!(node instanceof Element) || !isGml(node)) throw new Exception("not a GML geometry element: " + node);
    Element e = (Element) node;
    String srsName = e.getAttribute("srsName").trim();
    int srid = srsName.matches("SDO:\\d+") ? Integer.parseInt(srsName.substring(4)) : 0;
    int dim = dimension(e, 2);
    if (name(e).equals("Envelope"))
    {
      List<Element> corners = children(e, "lowerCorner", "upperCorner");
      if (corners.isEmpty()) corners = children(e, "pos");
      if (corners.size() != 2) throw new Exception("Envelope needs a lower and an upper corner");
      double[] lower = numbers(corners.get(0)), upper = numbers(corners.get(1));
      dim = lower.length;
      if (upper.length != dim || dim < 2 || dim > 3) throw new Exception("Envelope corners of unlike dimensions");
      double[] ordinates = new double[2 * dim];
      System.arraycopy(lower, 0, ordinates, 0, dim);
      System.arraycopy(upper, 0, ordinates, dim, dim);
      return new JGeometry(dim * 1000 + JGeometry.GTYPE_POLYGON, srid, null, new int[] { 1, 1003, 3 }, ordinates);
    }
    try
    {
      return JGeometry.fromJTS(geometry(e, dim, new GeometryFactory(new PrecisionModel(), srid)));
    }
    catch (RuntimeException x)
    {
      throw new Exception("malformed GML " + name(e) + ": " + x.getMessage(), x);
    }
  }

  private static Geometry geometry(Element e, int dim, GeometryFactory f) throws Exception
  {
    dim = dimension(e, dim);
    String name = name(e);
    if (name.equals("Point"))
    {
      return f.createPoint(only(positions(e, dim)));
    }
    if (name.equals("LineString"))
    {
      return f.createLineString(positions(e, dim));
    }
    if (name.equals("Curve"))
    {
      List<Coordinate> c = new ArrayList<Coordinate>();
      for (Element segments : children(e, "segments"))
      {
        for (Element segment : children(segments, (String[]) null))
        {
          if (!name(segment).equals("LineStringSegment")) throw new Exception("curve segment not supported: " + name(segment));
          for (Coordinate p : positions(segment, dimension(segment, dim)))
          {
            if (c.isEmpty() || !c.get(c.size() - 1).equals3D(p)) c.add(p);
          }
        }
      }
      return f.createLineString(c.toArray(new Coordinate[0]));
    }
    if (name.equals("Polygon") || name.equals("PolygonPatch"))
    {
      LinearRing shell = null;
      List<LinearRing> holes = new ArrayList<LinearRing>();
      for (Element boundary : children(e, "exterior", "interior"))
      {
        List<Element> rings = children(boundary, "LinearRing");
        if (rings.size() != 1) throw new Exception("a polygon boundary needs one LinearRing");
        LinearRing ring = f.createLinearRing(positions(rings.get(0), dimension(rings.get(0), dim)));
        if (name(boundary).equals("interior")) holes.add(ring);
        else if (shell == null) shell = ring;
        else throw new Exception("a polygon has one exterior");
      }
      if (shell == null) throw new Exception("a polygon needs an exterior");
      return f.createPolygon(shell, holes.toArray(new LinearRing[0]));
    }
    if (name.equals("Surface"))
    {
      List<Element> patches = new ArrayList<Element>();
      for (Element p : children(e, "patches")) patches.addAll(children(p, "PolygonPatch"));
      if (patches.size() != 1) throw new Exception("only a surface of one PolygonPatch is supported");
      return geometry(patches.get(0), dim, f);
    }
    if (name.equals("MultiPoint"))
    {
      return f.createMultiPoint(members(e, dim, f, "pointMember", "pointMembers").toArray(new Point[0]));
    }
    if (name.equals("MultiCurve") || name.equals("MultiLineString"))
    {
      return f.createMultiLineString(
          members(e, dim, f, "curveMember", "curveMembers", "lineStringMember").toArray(new LineString[0]));
    }
    if (name.equals("MultiSurface") || name.equals("MultiPolygon"))
    {
      return f.createMultiPolygon(
          members(e, dim, f, "surfaceMember", "surfaceMembers", "polygonMember").toArray(new Polygon[0]));
    }
    if (name.equals("MultiGeometry"))
    {
      return f.createGeometryCollection(members(e, dim, f, "geometryMember", "geometryMembers").toArray(new Geometry[0]));
    }
    throw new Exception("GML geometry not supported: " + name);
  }

  /** The geometries inside the member elements of a multi-geometry. */
  private static List<Geometry> members(Element e, int dim, GeometryFactory f, String... memberNames) throws Exception
  {
    List<Geometry> members = new ArrayList<Geometry>();
    for (Element member : children(e, memberNames))
    {
      List<Element> geometries = children(member, (String[]) null);
      if (geometries.isEmpty()) throw new Exception("empty or referenced member not supported: " + name(member));
      for (Element g : geometries) members.add(geometry(g, dim, f));
    }
    return members;
  }

  /** The positions of an element: its gml:posList, or its gml:pos children. */
  private static Coordinate[] positions(Element e, int dim) throws Exception
  {
    List<Double> values = new ArrayList<Double>();
    List<Element> posList = children(e, "posList");
    if (!posList.isEmpty())
    {
      dim = dimension(posList.get(0), dim);
      for (double d : numbers(posList.get(0))) values.add(d);
    }
    else
    {
      for (Element pos : children(e, "pos"))
      {
        double[] p = numbers(pos);
        dim = dimension(pos, p.length);
        if (p.length != dim) throw new Exception("gml:pos of " + p.length + " values in " + dim + " dimensions");
        for (double d : p) values.add(d);
      }
    }
    if (dim < 2 || dim > 3 || values.isEmpty() || values.size() % dim != 0)
    {
      throw new Exception(values.size() + " ordinates do not make " + dim + "D positions");
    }
    Coordinate[] c = new Coordinate[values.size() / dim];
    for (int i = 0; i < c.length; i++)
    {
      c[i] = new Coordinate(values.get(i * dim), values.get(i * dim + 1), dim == 3 ? values.get(i * dim + 2) : Double.NaN);
    }
    return c;
  }

  private static Coordinate only(Coordinate[] c) throws Exception
  {
    if (c.length != 1) throw new Exception("a point needs one position");
    return c[0];
  }

  private static double[] numbers(Element e) throws Exception
  {
    String text = e.getTextContent().trim();
    if (text.isEmpty()) return new double[0];
    String[] s = text.split("\\s+");
    double[] d = new double[s.length];
    for (int i = 0; i < s.length; i++) d[i] = Double.parseDouble(s[i]);
    return d;
  }

  private static int dimension(Element e, int inherited)
  {
    String d = e.getAttribute("srsDimension").trim();
    return d.isEmpty() ? inherited : Integer.parseInt(d);
  }

  /** The GML element children with one of the given local names (any name when null). */
  private static List<Element> children(Element e, String... names)
  {
    List<Element> found = new ArrayList<Element>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (!(n instanceof Element) || !isGml(n)) continue;
      boolean wanted = names == null;
      for (int i = 0; !wanted && i < names.length; i++) wanted = names[i].equals(name(n));
      if (wanted) found.add((Element) n);
    }
    return found;
  }

  private static boolean isGml(Node n)
  {
    String ns = n.getNamespaceURI();
    return ns == null || ns.equals(GML32) || ns.equals(GML31);
  }

  private static String name(Node n)
  {
    String name = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    return name.substring(name.indexOf(':') + 1);
  }
}
