/*
 * Translates a Filter Encoding binary spatial operator into an Oracle Spatial predicate string.
 * transform() finds the target feature table and spatial column through determineTableNSpatialInfo
 * and builds the literal geometry with GeometryUtil. It then picks the Oracle operator from the
 * element's local name. It writes one predicate against the table column to rrString and one
 * against tab.user_data.geometry to subscString. The BBOX and Disjoint subclasses override
 * transform() but share determineTableNSpatialInfo, and every variant relies on op, datasource and
 * query being set first.
 */
package edu.mit.ll.wfsri.common.transformer;

import edu.mit.ll.wfsri.common.GeometryUtil;
import edu.mit.ll.wfsri.wfs.transaction.jpub.sdo.SdoGeometry;

import javax.sql.DataSource;
import javax.xml.namespace.QName;

import net.opengis.fes.x20.BinarySpatialOpType;
import net.opengis.fes.x20.SpatialOpsType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/***************************************************************************************************
 * Spatial Comparison Operator generic transformation.
 *
 ***************************************************************************************************
 */
public class SpatialComparisonOpTransformer extends RuleTransformer {
	// Apache Commons Logger
	private static final Log logger = LogFactory
			.getLog(SpatialComparisonOpTransformer.class);


	/**
	 * Operator avaiable on server SDO_EQUAL, SDO_CONTAINS, SDO_INSIDE,
	 * SDO_OVERLAPS, SDO_TOUCH
	 */
	String operator;

	/**
	 * Default Constructor
	 */
	public SpatialComparisonOpTransformer() {
		super();

	}

	/**
	 * 
	 * @param t
	 *            Translate input SpatialOpsType
	 * @param d
	 *            Input Data source for the translation function
	 */
	public SpatialComparisonOpTransformer(SpatialOpsType t, DataSource d) {
		// Stores the operator and data source in the inherited fields and does no other work;
		// transform() reads both later.
		super();
		op = t;
		datasource = d;

	}

	/**
	 * 
	 * @see edu.mit.ll.wfsri.common.transformer.RuleTransformer#transform()
	 */
	@Override
	public void transform() {

		// op must carry a ValueReference and a geometry operand. A null ValueReference sends the
		// lookup to the feature type's default spatial column.
		BinarySpatialOpType b = (BinarySpatialOpType) op;
		if (logger.isDebugEnabled())
			logger.debug("transform(): " + b.toString());
		TableNSpatialInfo tNSinfo = determineTableNSpatialInfo(b.getValueReference());
		String property = tNSinfo.getTableName() + "." + tNSinfo.getSpatialColumnName();

		GeometryUtil util = new GeometryUtil(this.datasource);
		SdoGeometry sgeom = util.createSdoGeometry(b);

		// Unlike the BBOX variant, the geometry is not passed through sdo_cs.transform, so it is
		// compared in whatever SRS GeometryUtil produced. An Intersects over T.GEOM gives
		// SDO_ANYINTERACT(T.GEOM,<geom>)='TRUE'.
		rrString = getOracleEquivalent() + "(" + property + ","
				+ sgeom.toString() + ")='TRUE'";
		subscString = getOracleEquivalent() + "(" + "tab.user_data.geometry"
				+ "," + sgeom.toString() + ")='TRUE'";
		if (logger.isDebugEnabled()) {
			logger.debug("transform:" + sgeom.toString());
			logger.debug("ResultResponseString " + rrString);
			logger.debug("Subscription string " + subscString);
		}

	}

	/**
	 * 
	 * @return Based on GML operator, find equivalent Oracle operator
	 *         (Case-sentitive)
	 */
	private String getOracleEquivalent() {
		// The element's local name must match a SpatialOperators constant exactly, since
		// Enum.valueOf is case-sensitive and throws IllegalArgumentException for unknown names.
		// For example, Within maps to SDO_INSIDE and Crosses maps to SDO_OVERLAPBDYDISJOINT.
		switch (OracleSpatialOpsTransformerFactory.SpatialOperators.valueOf(op.getDomNode().getLocalName())) {
			case Equals:
				return "SDO_EQUAL";
			case Contains:
				return "SDO_CONTAINS";
			case Within:
				return "SDO_INSIDE";
			case Overlaps:
				return "SDO_OVERLAPS";
			case Touches:
				return "SDO_TOUCH";
			case Crosses:
				return "SDO_OVERLAPBDYDISJOINT";
			case Intersects:
				return "SDO_ANYINTERACT";
			default:
				logger.error("Spatial Comparison Operator not implemented.");
				return null;
		}
	}

	/**
	 * Helper function identifies the correct feature table column to use for
	 * the spatial property specified in spatialProperty
	 * 
	 * @param spatialProperty
	 * @return
	 */
	protected TableNSpatialInfo determineTableNSpatialInfo(
			String spatialProperty) {
		// Only the first type name of the query is used, so a query naming several feature types
		// resolves against the first one; query must already be set.
		QName qname = (QName) query.getTypeNames().get(0);
		String namespaceUri = qname.getNamespaceURI();
		String featureTypeName = qname.getLocalPart();
		TransformerDatabaseUtil util = new TransformerDatabaseUtil(datasource);
		TableNSpatialInfo tNSinfo = null;

		// A null property selects by namespace and feature type alone; otherwise the property
		// narrows the lookup to the column bound to that path.
		if (spatialProperty == null) {
			tNSinfo = util.selectTableNSpatialInfo(namespaceUri,
					featureTypeName);
		} else {
			tNSinfo = util.selectTableNSpatialInfo(namespaceUri,
					featureTypeName, spatialProperty);
		}
		return tNSinfo;
	}
}
