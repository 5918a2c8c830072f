/*
 * Stand-in for Oracle XML DB's oracle.xdb.XMLType (Oracle database stand-in in stubs/, see README):
 * an XML document value. existsNode is the SQL function XMLType.existsNode of the stand-in database,
 * evaluated with the JDK's XPath.
 */
package oracle.xdb;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import oracle.sql.Datum;
import oracle.sql.OPAQUE;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Keeps the XML as text and parses it again with the JDK's DOM parser on each existsNode call;
 * createXML ignores the connection, which Oracle's class uses to build the value in the database.
 */
public class XMLType extends OPAQUE implements ORAData
{
  private static final long serialVersionUID = 1L;

  private static final Pattern NAMESPACE = Pattern.compile("xmlns(?::([\\w.-]+))?\\s*=\\s*[\"']([^\"']*)[\"']");

  private static final ORADataFactory FACTORY = new ORADataFactory()
  {
    public ORAData create(Datum d, int sqlType) throws SQLException
    {
      return d == null ? null : createXML((OPAQUE) d);
    }
  };

  private XMLType(String xml)
  {
    super(xml);
  }

  /** Parses the text, as the database does, so that malformed XML is refused. */
  public static XMLType createXML(Connection conn, String xml) throws SQLException
  {
    parse(xml);
    return new XMLType(xml);
  }

  public static XMLType createXML(OPAQUE opaque) throws SQLException
  {
    return opaque instanceof XMLType ? (XMLType) opaque : new XMLType(opaque.stringValue());
  }

  public static ORADataFactory getORADataFactory()
  {
    return FACTORY;
  }

  public String getStringVal() throws SQLException
  {
    return value;
  }

  public Datum toDatum(Connection c)
  {
    return this;
  }

  public String toString()
  {
    return value;
  }

  /**
   * SQL function XMLType.existsNode(xml, xpath [, namespaces]): 1 when the XPath selects a node or
   * is true. A relative path starts at the document's root element.
   */
  public static int existsNode(String xml, String xpath, String namespaces) throws SQLException
  {
    if (xml == null || xpath == null) return 0;
    final Map<String, String> prefixes = new HashMap<String, String>();
    if (namespaces != null)
    {
      Matcher m = NAMESPACE.matcher(namespaces);
      while (m.find()) prefixes.put(m.group(1) == null ? "" : m.group(1), m.group(2));
    }
    XPath path = XPathFactory.newInstance().newXPath();
    path.setNamespaceContext(new NamespaceContext()
    {
      public String getNamespaceURI(String prefix)
      {
        return prefixes.containsKey(prefix) ? prefixes.get(prefix) : "";
      }

      public String getPrefix(String uri)
      {
        return null;
      }

      public Iterator<String> getPrefixes(String uri)
      {
        return null;
      }
    });
    try
    {
      return (Boolean) path.evaluate(xpath, parse(xml).getDocumentElement(), XPathConstants.BOOLEAN) ? 1 : 0;
    }
    catch (Exception e)
    {
      throw new SQLException("ORA-31013: Invalid XPATH expression " + xpath + ": " + e.getMessage(), "72000", 31013, e);
    }
  }

  public static int existsNode(String xml, String xpath) throws SQLException
  {
    return existsNode(xml, xpath, null);
  }

  private static Document parse(String xml) throws SQLException
  {
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }
    catch (Exception e)
    {
      throw new SQLException("ORA-31011: XML parsing failed: " + e.getMessage(), "72000", 31011, e);
    }
  }
}
