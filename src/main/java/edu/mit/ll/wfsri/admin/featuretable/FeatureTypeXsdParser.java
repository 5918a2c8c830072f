package edu.mit.ll.wfsri.admin.featuretable;

import edu.mit.ll.wfsri.common.featuretable.FeatureTable;
import edu.mit.ll.wfsri.common.featuretable.FeatureTableColumn;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds one XsdFeatureTable per element that carries an xdb:defaultTable attribute, with columns
 * taken from that element's complexType.
 */
public class FeatureTypeXsdParser {
	
	private final static Log logger = LogFactory
	.getLog(FeatureTableAdministrator.class);
	
	/**
	 * Resolves only the xs and xdb prefixes used in this class's XPath queries. XPath evaluation
	 * here only maps prefixes to URIs, so the reverse lookups are not supported.
	 */
	private class FeatureTypeXsdNamespaceContext implements NamespaceContext {
		
		public FeatureTypeXsdNamespaceContext() {}

		public String getNamespaceURI(String prefix) {
			
			if( prefix == null ) {
				throw new NullPointerException("Null prefix");
			}
			else if ("xdb".equals(prefix)) {
				return "http://xmlns.oracle.com/xdb";
			}
			else if ("xs".equals(prefix)) {
				return "http://www.w3.org/2001/XMLSchema";
			}
			
			// Any other prefix resolves to the empty string, which means no namespace.
			return "";
		}

		public String getPrefix(String uri) {
			
			throw new UnsupportedOperationException();
		}

		public Iterator<String> getPrefixes(String uri) {
			
			throw new UnsupportedOperationException();
		}
	}

	
	/**
	 * Parses the feature tables declared in an XSD file.
	 * 
	 * @param producername schema name set on every table
	 * @param xsd XSD file to parse
	 * @return the feature tables found, empty if the file could not be parsed
	 */
	public ArrayList<XsdFeatureTable> parse(String producername, File xsd) {
		
		ArrayList<XsdFeatureTable> results = new ArrayList<XsdFeatureTable>();
		
		Document document = parseFile(xsd);
		if( document == null) { return results; }
		
		
		// The schema element carries targetNamespace. Its bound prefix qualifies every column's XSD
		// name; a target namespace bound only as the default namespace is given the prefix tns.
		NamedNodeMap map = document.getDocumentElement().getAttributes();
		Node tns = map.getNamedItem("targetNamespace");
		String nsPrefix = document.lookupPrefix(tns.getNodeValue());
		if (nsPrefix == null) { nsPrefix = "tns"; }

		// Each match becomes one table, in document order.
		String query = "//*[@xdb:defaultTable]"; 
		NodeList elements = extractNodes(document, query);
		
		for( int i=0; i < elements.getLength(); i++ ) {
			
			Node n = elements.item(i);
			XsdFeatureTable table = new XsdFeatureTable();
			table.setSchemaName(producername);

			//Extract the Table and FeatureType Names
			extractTableName( n, table);
			
			//Extract the FeatureType Type Node
			Node featuretypeType = extractFeaturetypeType(n, table);
			
			//Extract the Table Columns
			query = "descendant::*[@xdb:SQLName]";
			NodeList nodes = extractNodes(featuretypeType, query);
			extractTableColumns(nsPrefix, nodes, table);
			
			results.add(table);
		}
		
		return results;
	}
	
	
	private void extractTableName(Node node, FeatureTable table) {
		
		ParserUtil util = new ParserUtil();

		//Extract the XDB Namespace Table Name if it exists
		table.setTableName(util.extractUnprefixedAttrValue(node, "xdb:defaultTable")); 
		table.setXsdName(util.extractUnprefixedAttrValue(node, "name"));
		
		if(logger.isDebugEnabled() ) { 

			logger.debug("extractTableName(Node, FeatureTable) - Table Name: " + table.getTableName());
			logger.debug("extractTableName(Node, FeatureTable) - Feature Type Name: " + table.getXsdName());
		}
	}
	
	
	private Node extractFeaturetypeType(Node node, FeatureTable table) {
		
		//Extract Type attribute
		//Get the prefix and local name for the type attribute
		QName qname = extractAttribute(node, "type");
		// An element that declares its complex type inline has no type attribute: the type is its
		// xs:complexType child, in the target namespace.
		if( qname == null ) {
			qname = new QName(node.getOwnerDocument().getDocumentElement().getAttribute("targetNamespace"), "");
		}
		// The prefix parse gives the column names: the bound one, or tns for the default namespace.
		String prefix = node.lookupPrefix(qname.getNamespaceURI());
		table.setXsdNamespaceURI((prefix == null ? "tns" : prefix) + "='" + qname.getNamespaceURI() + "'");
		String featuretypeType = qname.getLocalPart();
		
		if(logger.isDebugEnabled() ) { 

			logger.debug("extractTableName(Node, FeatureTable) - Feature Type Namespace URI: " + table.getXsdNamespaceURI());
			logger.debug("extractFeaturetypeType(Node) - Feature Type Type to find: " + featuretypeType);
		}
		
		//Find the Feature Type Type Node, an inline one among the element's children
		String query = featuretypeType.equals("") ? "xs:complexType" : "//xs:complexType[@name='" + featuretypeType + "']";
		NodeList complextype = extractNodes(node, query);
		Node result = complextype.item(0);
		
		if(logger.isDebugEnabled() ) { 

			logger.debug("extractFeaturetypeType(Node) - Feature Type Type found: " + result.getAttributes().getNamedItem("name"));
		}
		
		return result;
	}
	
	/**
	 * Columns keep document order. hasSpatial is threaded through every column, so only the first
	 * SPATIAL column is kept. A column left without an SQL datatype is dropped.
	 */
	private void extractTableColumns(String nsPrefix, NodeList nodes, XsdFeatureTable table) {
		
		boolean hasSpatial = false;
		
		ParserUtil util = new ParserUtil();
		for(int j=0; j < nodes.getLength(); j++) {
			
			Node m = nodes.item(j);
			
			FeatureTableColumn column = new FeatureTableColumn();
			
			column.setColumnName(util.extractUnprefixedAttrValue(m, "xdb:SQLName"));
			// For example, "ns:speed" when the target namespace prefix is ns.
			column.setXsdName(nsPrefix + ":" + util.extractUnprefixedAttrValue(m, "name"));
			column.setXsdDatatype(util.extractUnprefixedAttrValue(m, "type"));
			
			// getLocalName is only set because the document was parsed namespace aware.
			if( m.getLocalName().equalsIgnoreCase("attribute")) {
				
				column.setXsdAttribute(true);
			}
			
			//Determine the datatype	
			hasSpatial = util.determineSqlDatatype(m, column, hasSpatial);
			
			//Columns without a known SQL datatype are skipped
			if(column.getXsdSqlDatatype() != null ) {
				table.getColumns().add(column);
				
				if(logger.isDebugEnabled() ) { logger.debug("extractTableColumns(Node, FeatureTable) - Table Column: " + column.toString()); }
			}
		}
	}
	
	/**
	 * Extracts nodes matching the XPATH query String.
	 * 
	 * @param node Node to evaluate the query against.
	 * @param query XPATH query String. 
	 * @return NodeList of matching Nodes, or null if the query fails.
	 */
	private NodeList extractNodes(Node node, String query) {
		
		if(logger.isDebugEnabled() ) { logger.debug("extractNodes(Node, String) - Query: " + query); }
		
		XPath xpath = XPathFactory.newInstance().newXPath();
		xpath.setNamespaceContext(new FeatureTypeXsdNamespaceContext());
			
		NodeList results = null;
		try {
			XPathExpression expr = xpath.compile(query);
			results = (NodeList) expr.evaluate(node, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			
			if (logger.isErrorEnabled()) { logger.error("extractNodes(Node, String) - ", e); }
		}
		
		return results;
	}
	
	/**
	 * Returns null when the attribute is absent. A value with no colon gives a QName with an empty
	 * prefix in the default namespace, if there is one.
	 */
	private QName extractAttribute(Node node, String attrName) {
		
		QName qname = null;
		
		NamedNodeMap map = node.getAttributes();
		if( map == null ) { return null; }
		
		Node attr = map.getNamedItem(attrName);
		if( attr == null ) { return null; }
		
		String attrvalue = attr.getNodeValue();
		if( attrvalue == null ) { return null; }
		
		if(  attrvalue.contains(":") ) {
		
			String[] substrings = attrvalue.split(":");
			// "ns:RoadType" gives prefix "ns" and local part "RoadType". The prefix is resolved
			// against the declarations in scope at this node.
			qname = new QName(node.lookupNamespaceURI(substrings[0]), substrings[1], substrings[0]);
		}
		else {
			
			qname = new QName(node.lookupNamespaceURI(null), attrvalue);
		}
		
		return qname;
	}
	
	/**
	 * 
	 * @param xmlDocument file to parse
	 * @return the parsed Document, or null on failure
	 */
	private Document parseFile(File xmlDocument) {
		
		//Get a DocumentBuilderFactory.
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is required by the xs:/xdb: queries and by getLocalName.
		docFactory.setNamespaceAware(true);
		
		//Keep external entities and DTDs out of the parse
		try {
			
			// The three features share one try. If the factory rejects one, the ones after it stay
			// unset and parsing still goes ahead after the warning.
			docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			
			if (logger.isWarnEnabled()) { logger.warn("parseFile(File) - ", e); }
		}
		docFactory.setExpandEntityReferences(false);
		                        
		//Use the factory to get a DocumentBuilder
		DocumentBuilder parser;
		try {
			
			parser = docFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			 
			if (logger.isErrorEnabled()) { logger.error("parseFile(File) - ", e); }
			 
			return null;
		}
		
		try {
			
			// Any parse or I/O failure returns null, which parse() turns into an empty list.
			return parser.parse(xmlDocument);
		} catch (Exception e) {
			 
			if (logger.isErrorEnabled()) { logger.error("parseFile(File) - ", e); }
			
			return null;
		}
	}
}
