/*
 * Translates a Filter Encoding Disjoint operator into an Oracle SDO_GEOM.RELATE call with the
 * DISJOINT mask, matching rows whose RELATE result equals 'DISJOINT'. Like its parent, it takes
 * the table and spatial column from determineTableNSpatialInfo and renders the operand geometry
 * with GeometryUtil. It fills rrString for the feature table and subscString for
 * tab.user_data.geometry. Before rendering, it rewrites a gtype of 3 to 2003 and appends the fixed
 * tolerance.
 */
package edu.mit.ll.wfsri.common.transformer;

import edu.mit.ll.wfsri.common.GeometryUtil;
import edu.mit.ll.wfsri.wfs.transaction.jpub.sdo.SdoGeometry;

import java.math.BigDecimal;
import java.sql.SQLException;

import javax.sql.DataSource;

import net.opengis.fes.x20.BinarySpatialOpType;
import net.opengis.fes.x20.SpatialOpsType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/***************************************************************************************************
 * Special case of Spatial comparison operator, Disjoint. This class is 
 * extended from the SpatialComparisonOpTransformer
 *
 ***************************************************************************************************
 */

public class SpatialDisjointOpTransformer extends SpatialComparisonOpTransformer {
	// Apache Commons Logger
	private static final Log logger = LogFactory
			.getLog(SpatialDisjointOpTransformer.class);


	// Disjoint needs a tolerance.
	/**
	 * Tolerance. 
	 */
	private static double tolerance = 0.005;

	/**
	 * 
	 * @param op
	 *            Translate input SpatialOpsType
	 * @param d
	 *            Input Data source for the translation function
	 */
	public SpatialDisjointOpTransformer(SpatialOpsType op, DataSource d) {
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

		BinarySpatialOpType b = (BinarySpatialOpType) op;
		if (logger.isDebugEnabled())
			logger.debug("transform(): " + b.toString());
		TableNSpatialInfo tNSinfo = determineTableNSpatialInfo(b.getValueReference());
		String property = tNSinfo.getTableName() + "." + tNSinfo.getSpatialColumnName();

		GeometryUtil util = new GeometryUtil(this.datasource);
		SdoGeometry sgeom = util.createSdoGeometry(b);
		logger.debug("transform(): " + sgeom.toString());
		try {
			// Only logs the gtype; an SQLException from the getter is printed and the method
			// carries on.
			logger.debug("transform(): " + sgeom.getSdoGtype().toString());
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		try {
			// A gtype of exactly 3 is replaced in place on sgeom, so the toString calls below
			// render 2003; any other gtype is left as is. If reading the gtype fails, the geometry
			// is used unchanged.
			if (sgeom.getSdoGtype().intValue() == 3) {
				sgeom.setSdoGtype(BigDecimal.valueOf(2003L));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		logger.debug("transform(): " + sgeom.toString());
		String oracleEquivalent = "SDO_GEOM.RELATE";
		// The tolerance is appended as a double, giving for example
		// SDO_GEOM.RELATE(T.GEOM,'DISJOINT', <geom>, 0.005)='DISJOINT'; RELATE returns the mask
		// name when the relation holds.
		rrString = oracleEquivalent + "(" + property + "," + "'DISJOINT', "
				+ sgeom.toString() + ", " + tolerance + ")='DISJOINT'";
		subscString = oracleEquivalent + "(" + "tab.user_data.geometry" + ","
				+ "'DISJOINT', " + sgeom.toString() + ", " + tolerance
				+ ")='DISJOINT'";

		if (logger.isDebugEnabled()) {
			logger.debug("transform:" + sgeom.toString());
			logger.debug("ResultResponse  " + rrString);
			logger.debug("Subscription " + subscString);
		}

	}

}
