/*
 * Chooses the top-level rule transformer from the query's filter. Comparison, spatial and logic
 * operators are checked in that order, and the first one present wins. A filter with none of these
 * throws UnsupportedOperationException. The parent and query are set by the caller.
 */
package edu.mit.ll.wfsri.common.transformer;

import edu.mit.ll.wfsri.common.SchemaNTable;

import javax.sql.DataSource;

import net.opengis.fes.x20.FilterType;
import net.opengis.wfs.v2.QueryType;

public class RuleTransformerFactory {
	public static RuleTransformer createTransformer(QueryType query, SchemaNTable schemaNtable,
			DataSource datasource) {	    
		FilterType filter = (FilterType) query.getAbstractSelectionClause();
		RuleTransformer transformer = null;
		
		if (filter.isSetComparisonOps()) {
			transformer = new ComparisonOpsTransformer(schemaNtable, datasource);
		}
		else if (filter.isSetSpatialOps()) {
		    transformer = OracleSpatialOpsTransformerFactory
	    	    .createTransformer(filter.getSpatialOps(), datasource);
		}
		else if (filter.isSetLogicOps()) {
			transformer = new LogicTransformer(schemaNtable, datasource);
		}
		else {
			throw new UnsupportedOperationException("Filters other than comparison, spatial and logic operators are not supported");
		}
		
		return transformer;
	}
}
