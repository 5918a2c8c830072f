package edu.mit.ll.wfsri.common;

import edu.mit.ll.wfsri.common.transformer.FilterTransformer;

import java.math.BigInteger;

import javax.sql.DataSource;
import javax.xml.namespace.QName;

import net.opengis.wfs.v2.GetFeatureDocument;
import net.opengis.wfs.v2.GetFeatureType;
import net.opengis.wfs.v2.QueryType;
import net.opengis.wfs.v2.ResultTypeType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * This class is a helper class for processing GetFeature requests.
 */
public class GetFeatureUtil {
	private static final Log logger = LogFactory.getLog(GetFeatureUtil.class);
	
	private DataSource datasource = null;
	
	/**
	 * This constructor initializes the datasource value for database access.
	 * 
	 * @param datasource
	 */
	public GetFeatureUtil(DataSource datasource) {
		this.datasource = datasource;
	}
	
	/**
	 * This method returns a GetFeature object based on the given XML string.   
	 * Using XMLBeans the given XML string is processed and used to create
	 * a GetFeature document object which is then reference to retrieve 
	 * the GetFeature object itself.
	 * 
	 * @param xml
	 * @return the GetFeature object created from the given parameter
	 */
	public GetFeatureType extractGetFeature(String xml) {
		GetFeatureDocument d = null;
		try {
			d = GetFeatureDocument.Factory.parse(xml);
		} catch (XmlException e) {
			logger.error("subscribe(Subscribe, String)", e);
			throw new IllegalArgumentException(e);
		}
		return d.getGetFeature();
	}
	
	/**
	 * This method returns the first type name of the query object provided.
	 * Only the first so-called type name is used. Any others are ignored.
	 * The QName object is returned.
	 * 
	 * @param query
	 * @return the QName of the first type name
	 */
	private QName extractTypeName(QueryType query) {
		QName qname = (QName) query.getTypeNames().get(0);
		return qname;
	}
	
	/**
	 * This method returns the Dataset ID of the first soft-type, i.e., GML type,
	 * of the query object provided. Only the first so-called soft-type is used.
	 * Any others are ignored. The Dataset ID string is returned. If no value is
	 * found or the string is empty, then a value of null is returned.
	 * 
	 * @param query
	 * @return the Dataset ID string
	 */
	public String extractDatasetID(QueryType query) {
		QName qname = extractTypeName(query);
		XmlCursor cursor = query.newCursor();
		cursor.selectPath("declare namespace fes='http://www.opengis.net/fes/2.0'; " +
				".//fes:PropertyIsEqualTo/fes:ValueReference");
		
		if (!cursor.hasNextSelection()) {
			return null;
		}
		
		String gmlName = null;
		while (cursor.hasNextSelection()) {
			cursor.toNextSelection();
			if (cursor.getTextValue().endsWith("gml:name")) {
				cursor.toNextSibling();
				gmlName = cursor.getTextValue();
				break;
			}
		}
		
		if (gmlName == null) {
			return null;
		}
		
		// call the database util to extract the association
		DatabaseUtil util = new DatabaseUtil(datasource);
		String datasetID = util.retrieveDatasetID(qname, gmlName);
		
		if ((datasetID == null) || (datasetID.equals(""))) {
			logger.error("retrieveDatasetID(QueryType) - Unable to locate Dataset ID for Feature Type: "
					+ qname.getLocalPart() + " [Soft Type: " + gmlName + "]");
			return null;
		}
		
		return datasetID;
	}
	
	/**
	 * This method returns the schema name and table name associated with the
	 * Feature Type of this query object. If no values are found, a null object
	 * is returned.
	 * 
	 * @param query
	 * @return a SchemaNTable object corresponding to the first Feature Type
	 * 			in the query
	 */
	public SchemaNTable extractSchemaNTable(QueryType query) {
		
		QName qname = extractTypeName(query);
		
		// call the database util to extract the object
		DatabaseUtil util = new DatabaseUtil(datasource);
		SchemaNTable schemaNtable = util.retrieveSchemaNTable(qname);
		
		if (schemaNtable == null) {
			logger.error("retriveSchemaNTable(QueryType) - Unable to locate Schema and Table for Feature Type: "
					+ qname.getLocalPart());
			return null;
		}
		
		schemaNtable.setQname(qname);
		return schemaNtable;
	}
	
	/**
	 * This method translates the filter object associated with the query object 
	 * provided into a rule string. If no filter object exists, then the rule 
	 * holds only the limit of a request's max features, or is an empty string.
	 * 
	 * @param query
	 * @param resultType - the resultType of the query object
	 * @param schemaNtable - schema and table names
	 * @param queryMode - the query mode of the query object
	 * @param maxFeatures - the max features of the query object
	 * @return the rule from the filter translation
	 */
	public String extractRule(QueryType query, ResultTypeType.Enum resultType, 
			SchemaNTable schemaNtable, FilterTransformer.QueryMode queryMode, BigInteger maxFeatures) {
		// retrieve the geometry filter
		XmlObject selectionClause = query.getAbstractSelectionClause();
		if (selectionClause == null) {
			return (queryMode == FilterTransformer.QueryMode.ReqRes && maxFeatures != null
					&& maxFeatures.signum() > 0) ? "ROWNUM <= " + maxFeatures : "";
		}
		
		// transform the filter and return the result
		FilterTransformer ft = new FilterTransformer(query, resultType, maxFeatures, schemaNtable, datasource);
		ft.transform();
		return ft.getRuleString(queryMode);
	}
}
