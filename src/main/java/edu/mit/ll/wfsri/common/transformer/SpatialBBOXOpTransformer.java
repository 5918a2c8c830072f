/*
 * Turns a Filter Encoding BBOX operator into two Oracle Spatial SDO_ANYINTERACT predicates. One is
 * checked against the feature table's spatial column and goes into rrString; the other is checked
 * against tab.user_data.geometry and goes into subscString. It takes the table, column and SRS id
 * from the inherited determineTableNSpatialInfo and renders the box as an SdoGeometry with
 * GeometryUtil. The op, datasource and the parent's query fields must all be set before
 * transform() runs.
 */
package edu.mit.ll.wfsri.common.transformer;

import edu.mit.ll.wfsri.common.GeometryUtil;
import edu.mit.ll.wfsri.wfs.transaction.jpub.sdo.SdoGeometry;

import javax.sql.DataSource;
import javax.xml.namespace.QName;

import net.opengis.fes.x20.BBOXType;
import net.opengis.fes.x20.SpatialOpsType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.impl.values.XmlStringImpl;

/***************************************************************************************************
 * Spatial Operator BBOX transformation, this class is a specialization of the
 * SpatialComparisonOpTransformer 
 *
 ***************************************************************************************************
 */
public class SpatialBBOXOpTransformer extends SpatialComparisonOpTransformer {
	// Apache Commons Logger
	private static final Log logger = LogFactory
			.getLog(SpatialBBOXOpTransformer.class);


	/**
	 * 
	 * @param op
	 *            Translate input SpatialOpsType
	 * @param d
	 *            Input Data source for the translation function
	 */
	public SpatialBBOXOpTransformer(SpatialOpsType op, DataSource d) {
		super();
		this.op = op;
		this.datasource = d;

	}

	/**
	 * 
	 * @see edu.mit.ll.wfsri.common.transformer.SpatialComparisonOpTransformer#
	 *      transform()
	 */
	@Override
	public void transform() {
		// op must really be a BBOXType, or this cast throws ClassCastException.
		BBOXType b = (BBOXType) op;
		if (logger.isDebugEnabled())
			logger.debug("transform(): " + b.toString());
		XmlStringImpl property = (XmlStringImpl) b.getExpression();
		// With no expression the property name passed on is null, so the lookup falls back to the
		// feature type's default spatial column instead of a named one.
		TableNSpatialInfo tNSinfo = determineTableNSpatialInfo(property == null ? null : property.getStringValue());
		String spatialProperty = tNSinfo.getTableName() + "."
				+ tNSinfo.getSpatialColumnName();

		GeometryUtil util = new GeometryUtil(this.datasource);
		SdoGeometry sgeom = util.createSdoGeometry(b);
		logger.debug("transform(): " + sgeom.toString());
		String oracleEquivalent = "SDO_ANYINTERACT";
		// Both predicates reproject the box into the column's SRS through sdo_cs.transform. For
		// table T, column GEOM and srsId 4326 this yields SDO_ANYINTERACT(T.GEOM,
		// sdo_cs.transform(<box>, 4326))='TRUE'.
		rrString = oracleEquivalent + "(" + spatialProperty
				+ ", sdo_cs.transform(" + sgeom.toString() + ", "
				+ tNSinfo.getSrsId() + "))='TRUE'";
		subscString = oracleEquivalent + "(" + "tab.user_data.geometry"
				+ ", sdo_cs.transform(" + sgeom.toString() + ", "
				+ tNSinfo.getSrsId() + "))='TRUE'";
		if (logger.isDebugEnabled()) {
			logger.debug("transform:" + sgeom.toString());
			logger.debug("result " + rrString);
			logger.debug("result " + subscString);
		}
	}
}
