/*
 * Picks the rule transformer for a filter spatial operator from its element local name. Equals,
 * Contains, Within, Overlaps, Touches, Crosses and Intersects all use
 * SpatialComparisonOpTransformer, Disjoint uses SpatialDisjointOpTransformer, and BBOX uses
 * SpatialBBOXOpTransformer. DWithin and Beyond throw UnsupportedOperationException. A name outside
 * the enum makes valueOf throw IllegalArgumentException. The caller must set the parent and query
 * on the returned transformer.
 */
package edu.mit.ll.wfsri.common.transformer;

import javax.sql.DataSource;

import net.opengis.fes.x20.SpatialOpsType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OracleSpatialOpsTransformerFactory extends RuleTransformerFactory{
	private static final Log logger = LogFactory
	.getLog(OracleSpatialOpsTransformerFactory.class);
	
	public enum SpatialOperators {
		Equals, Disjoint, Touches, Within, Overlaps, Crosses, Intersects, Contains,
		DWithin, Beyond, BBOX
	}
	
	public static RuleTransformer createTransformer(SpatialOpsType t, DataSource datasource) {
		RuleTransformer transformer = null;
		String op = t.getDomNode().getLocalName();
		switch (SpatialOperators.valueOf(op)) {
		case Equals:
			transformer = new SpatialComparisonOpTransformer(t, datasource);
			break;
		case Disjoint:
			transformer = new SpatialDisjointOpTransformer(t, datasource);
			break;
		case Contains:
			transformer = new SpatialComparisonOpTransformer(t, datasource);
			break;
		case Within:
			transformer = new SpatialComparisonOpTransformer(t, datasource);
			break;
		case Overlaps:
			transformer = new SpatialComparisonOpTransformer(t, datasource);
			break;
		case Touches:
			transformer = new SpatialComparisonOpTransformer(t, datasource);
			break;
		case Crosses:
			transformer = new SpatialComparisonOpTransformer(t, datasource);
			break;
		case Intersects:
			transformer = new SpatialComparisonOpTransformer(t, datasource);
			break;
		case BBOX:
			transformer = new SpatialBBOXOpTransformer(t, datasource);
			break;
		default:
			if(logger.isDebugEnabled())
				logger.debug("Default");
			throw new UnsupportedOperationException("Spatial operator " + op + " is not supported");
		}
		if (logger.isDebugEnabled()) {
			logger.debug("createTransformer: " + t.getDomNode().getLocalName());
		}
		return transformer;
	}
}
