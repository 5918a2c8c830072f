package edu.mit.ll.wfsri.admin.featuretable;

import edu.mit.ll.wfsri.admin.AdministratorConstants;
import edu.mit.ll.wfsri.common.featuretable.FeatureTableColumn;

import java.util.HashMap;
import java.util.Hashtable;

import oracle.xml.parser.schema.XSDException;
import oracle.xml.parser.schema.XSDSimpleType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ParserUtil {
	
	private final static Log logger = LogFactory
	.getLog(ParserUtil.class);
	
	/**
	 * Loaded once per instance. Looked up by the unprefixed XSD type name, such as "string".
	 */
	private Hashtable<String, XSDSimpleType> typesTable = null;
	
	public ParserUtil() {
		
		try {
			
			typesTable = XSDSimpleType.getBuiltInDatatypes();
		} catch (XSDException e) {

			if (logger.isErrorEnabled()) { logger.error("ParserUtil() - ", e); }
		}
	}
	
	/**
	 * 
	 * @param node schema node of the column
	 * @param column column to set the datatypes on
	 * @param hasSpatial whether a spatial column was already found
	 * @return whether a spatial column has been found
	 */
	public boolean determineSqlDatatype(Node node, FeatureTableColumn column, boolean hasSpatial) {

		XSDSimpleType simpletype = typesTable.get(column.getXsdDatatype());
		
		if( simpletype != null) {
			
			int datatype = simpletype.getBasicType();

			column.setXsdSqlDatatype(mapOracleDatatype(datatype));
			
			determineColumnDatatype(column);
		}
		else {

			// An absent attribute yields "" rather than null, which still fails the SPATIAL test.
			String sqlType = extractUnprefixedAttrValue(node, "xdb:SQLType");
			
			//Only one spatial column is allowed per table
			if (sqlType != null && sqlType.equalsIgnoreCase("SPATIAL") && !hasSpatial) {
				
				column.setXsdSqlDatatype("SDO_GEOMETRY");
				column.setColumnDatatype(AdministratorConstants.SPATIAL);
				hasSpatial = true;
			}
			else {
				
				if( logger.isErrorEnabled() ) {
					
					if( hasSpatial )
						logger.error("determineSqlDatatype( Node, FeatureTableColumn, boolean) - Multiple Spatial columns are not supported.");
					else
						logger.error("determineSqlDatatype( Node, FeatureTableColumn, boolean) - Unknown SQL Datatype: " + sqlType);
				}
			}
		}
		
		return hasSpatial;
	}
	
	/**
	 * Same mapping without a node. A column counts as spatial when its column datatype is already
	 * SPATIAL, the code the node variant gives SDO_GEOMETRY.
	 */
	public boolean determineSqlDatatype(FeatureTableColumn column, boolean hasSpatial) {

		XSDSimpleType simpletype = typesTable.get(column.getXsdDatatype());
		
		if( simpletype != null) {
			
			int datatype = simpletype.getBasicType();

			column.setXsdSqlDatatype(mapOracleDatatype(datatype));
			
			determineColumnDatatype(column);
		}
		else {

			//Only one spatial column is allowed per table
			if (column.getColumnDatatype() == AdministratorConstants.SPATIAL && !hasSpatial) {
				
				column.setXsdSqlDatatype("SDO_GEOMETRY");
				hasSpatial = true;
			}
			else {
				
				if( logger.isErrorEnabled() ) {
					
					if( hasSpatial )
						logger.error("determineSqlDatatype( Node, FeatureTableColumn, boolean) - Multiple Spatial columns are not supported.");
					else
						logger.error("determineSqlDatatype( Node, FeatureTableColumn, boolean) - Unknown SQL Datatype: " + column.getXsdDatatype());
				}
			}
		}
		
		return hasSpatial;
	}
	
	/**
	 * 
	 * @param column column whose column datatype is set from its SQL datatype
	 */
	public void determineColumnDatatype(FeatureTableColumn column) {
		
		if (column.getXsdSqlDatatype().equals("TIMESTAMP") || column.getXsdSqlDatatype().equals("DATE")) {
			
			column
					.setColumnDatatype(AdministratorConstants.TEMPORAL);
		}
		else if (column.getXsdSqlDatatype().equals("NUMBER")) {
			
			column.setColumnDatatype(AdministratorConstants.NUMERIC);
		}
		else if (column.getXsdSqlDatatype().startsWith("VARCHAR")) {
			
			column.setColumnDatatype(AdministratorConstants.CHARACTER);
		}
	}
	
	/**
	 * 
	 * @param datatype basic type code of an XSD simple type
	 * @return the Oracle SQL datatype, or null if unknown
	 */
	public String mapOracleDatatype(int datatype) {

		HashMap<String, String> map = new HashMap<String, String>();

		//Keys are the basic type codes of the XSD simple types
		map.put("1", "VARCHAR2(4000)");
		map.put("5", "NUMBER");
		map.put("0", "VARCHAR2(4000)");
		map.put("3", "NUMBER");
		map.put("4", "NUMBER");
		map.put("2", "RAW");
		map.put("7", "TIMESTAMP");
		map.put("8", "TIMESTAMP");
		map.put("9", "DATE");
		map.put("11", "DATE");
		map.put("12", "DATE");
		map.put("14","DATE");
		map.put("10","DATE");
		map.put("13","DATE");
		map.put("18", "XDB.XDB$QNAME");
		map.put("6", "VARCHAR2(4000)");
		map.put("15", "RAW");
		map.put("16", "RAW");
		map.put("17", "VARCHAR2(4000)");
		map.put("19", "VARCHAR2(4000)");

		// Keys are decimal strings, so code 7 looks up "7" and gives "TIMESTAMP".
		return map.get(String.valueOf(datatype));
	}
	
	/**
	 * Never returns null: no attributes, no such attribute or no value all give "". The name is
	 * matched as written, so "xdb:SQLName" only matches where the document uses the xdb prefix.
	 * Only the part after the first colon is kept, so "xs:string" gives "string".
	 */
	public String extractUnprefixedAttrValue(Node node, String attrName) {
		
		NamedNodeMap map = node.getAttributes();
		if( map == null ) { return ""; }
		
		Node attr = map.getNamedItem(attrName);
		if( attr == null ) { return ""; }
		
		String attrvalue = attr.getNodeValue();
		if( attrvalue == null ) { return ""; }
		
		//Strip the namespace prefix
		if( attrvalue.contains(":") ) {
		
			String[] substrings = attrvalue.split(":");
			return substrings[1];
		}
		else {
			
			return attrvalue;
		}
	}
}
