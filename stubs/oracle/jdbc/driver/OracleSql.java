/*
 * Part of the Oracle database stand-in in stubs/ (see README): what the stand-in does to the SQL and
 * the values that pass between the code and its embedded H2 database.
 * - Object-attribute access, as in "f.columninfo.colname" or "tab.user_data.message", becomes H2's
 *   row-field access "(f.columninfo).colname"; in a select list it keeps Oracle's column label
 *   "COLUMNINFO.COLNAME".
 * - Values bound as parameters: XMLType becomes its text, an MDSYS.SDO_GEOMETRY object becomes an H2
 *   geometry, other objects and collections become arrays of their attributes and elements.
 * - Values read back: a geometry becomes an MDSYS.SDO_GEOMETRY object.
 */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.spatial.geometry.JGeometry;
import oracle.sql.ARRAY;
import oracle.sql.OPAQUE;
import oracle.sql.ORAData;
import oracle.sql.STRUCT;

import org.locationtech.jts.geom.Geometry;

public final class OracleSql
{
  public static final String SDO_GEOMETRY = "MDSYS.SDO_GEOMETRY";

  private static final Pattern ATTRIBUTE = Pattern.compile(
      "(?<![\\w$#.\"])([A-Za-z_][\\w$#]*)\\.([A-Za-z_][\\w$#]*)\\.([A-Za-z_][\\w$#]*)(?![\\w$#.\"(])");
  private static final Pattern KEYWORD = Pattern.compile("\\b(SELECT|FROM)\\b", Pattern.CASE_INSENSITIVE);

  private OracleSql()
  {
  }

  public static String rewrite(String sql)
  {
    if (sql == null) return null;
    String masked = mask(sql);
    Matcher m = ATTRIBUTE.matcher(masked);
    StringBuilder out = new StringBuilder();
    int last = 0;
    while (m.find())
    {
      out.append(sql, last, m.start());
      out.append('(').append(m.group(1)).append('.').append(m.group(2)).append(").").append(m.group(3));
      if (inSelectList(masked, m.start(), m.end()))
      {
        out.append(" AS \"").append((m.group(2) + "." + m.group(3)).toUpperCase()).append('"');
      }
      last = m.end();
    }
    return out.append(sql.substring(last)).toString();
  }

  /** The SQL with the text of quoted literals and identifiers blanked out, same length. */
  private static String mask(String sql)
  {
    char[] c = sql.toCharArray();
    char quote = 0;
    for (int i = 0; i < c.length; i++)
    {
      if (quote == 0)
      {
        if (c[i] == '\'' || c[i] == '"') quote = c[i];
      }
      else if (c[i] == quote)
      {
        quote = 0;
      }
      else
      {
        c[i] = ' ';
      }
    }
    return new String(c);
  }

  /** True when the expression stands alone in the select list of its own query level. */
  private static boolean inSelectList(String masked, int start, int end)
  {
    String before = masked.substring(0, start).trim();
    String after = masked.substring(end).trim();
    boolean alone = (before.endsWith(",") || before.toUpperCase().matches("(?s).*\\b(SELECT|DISTINCT)$"))
        && (after.startsWith(",") || after.toUpperCase().matches("(?s)^FROM\\b.*"));
    if (!alone) return false;
    int depth = depth(masked, start);
    String keyword = null;
    Matcher k = KEYWORD.matcher(masked.substring(0, start));
    while (k.find())
    {
      if (depth(masked, k.start()) == depth) keyword = k.group(1).toUpperCase();
    }
    return "SELECT".equals(keyword);
  }

  private static int depth(String masked, int position)
  {
    int depth = 0;
    for (int i = 0; i < position; i++)
    {
      if (masked.charAt(i) == '(') depth++;
      else if (masked.charAt(i) == ')') depth--;
    }
    return depth;
  }

  /** The value H2 stores for a value the code binds. */
  public static Object toDatabase(Object value, Connection conn) throws SQLException
  {
    if (value instanceof OPAQUE) return ((OPAQUE) value).stringValue();
    if (value instanceof ORAData) return toDatabase(((ORAData) value).toDatum(conn), conn);
    if (value instanceof STRUCT)
    {
      STRUCT struct = (STRUCT) value;
      if (SDO_GEOMETRY.equals(struct.getSQLTypeName())) return JGeometry.load(struct).toJTS();
      return toDatabase(struct.getAttributes(), conn);
    }
    if (value instanceof ARRAY) return toDatabase(((ARRAY) value).getArray(), conn);
    if (value instanceof Object[])
    {
      Object[] a = (Object[]) value;
      Object[] converted = new Object[a.length];
      for (int i = 0; i < a.length; i++) converted[i] = toDatabase(a[i], conn);
      return converted;
    }
    return value;
  }

  /** The value the code reads for a value H2 returns. */
  public static Object fromDatabase(Object value, Connection conn) throws SQLException
  {
    if (value instanceof Geometry) return JGeometry.store(JGeometry.fromJTS((Geometry) value), conn);
    return value;
  }

  /** SQL function UTL_RAW.CAST_TO_RAW: the bytes of the text. */
  public static byte[] castToRaw(String text)
  {
    return text == null ? null : text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
  }
}
