/*
 * Turns a filter logic operator into parenthesized SQL fragments for both query modes. For AND/OR,
 * the child comparisons, spatial operators and nested logic operators are each transformed and
 * joined by the operator. Comparisons come first, then spatial operators, then nested logic,
 * recursing through new LogicTransformer instances. NOT is accepted only over a single comparison.
 * Each call of transform(LogicOpsType) wraps its result in parentheses, and the top-level
 * transform() removes that outer pair from the subscription string only.
 */
package edu.mit.ll.wfsri.common.transformer;

import edu.mit.ll.wfsri.common.SchemaNTable;

import java.util.List;

import javax.sql.DataSource;

import net.opengis.fes.x20.BinaryLogicOpType;
import net.opengis.fes.x20.ComparisonOpsType;
import net.opengis.fes.x20.FilterType;
import net.opengis.fes.x20.LogicOpsType;
import net.opengis.fes.x20.SpatialOpsType;
import net.opengis.fes.x20.UnaryLogicOpType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogicTransformer extends RuleTransformer {
	private static final Log logger = LogFactory
		.getLog(LogicTransformer.class);
	
	/**
	 * Children of the most recent binary operator, refreshed by each transform(LogicOpsType) call.
	 */
	List<ComparisonOpsType> comps; 
	List<SpatialOpsType> spatials;
	List<LogicOpsType> logics;

	public LogicTransformer(SchemaNTable schemaNtable, DataSource datasource) {
		this.schemaNtable = schemaNtable;
		this.datasource = datasource;
    }
    
    /**
     * Carries the namespace string down to nested logic transformers.
     */
    public LogicTransformer(SchemaNTable schemaNtable, DataSource datasource,
        String namespaces) {
        this.schemaNtable = schemaNtable;
        this.datasource = datasource;
        this.namespaces = namespaces;
    }
	
	@Override
	public void transform() {
		FilterType filter = (FilterType) query.getAbstractSelectionClause();
		if (logger.isDebugEnabled()) {
			logger.debug("transform() - Filter: " + filter);
		}
		LogicOpsType ops = filter.getLogicOps();
		transform(ops);
		// transform(ops) wraps both strings in parentheses. The subscription string then loses its
		// outer pair, so (A = 1 AND B = 2) becomes A = 1 AND B = 2, while the request string keeps
		// it.
		subscString = getSubscribeString();
		rrString = getRequestString();
		subscString = subscString.substring(1, subscString.length() - 1);
		logger.debug(subscString);
	}

	public void transform(LogicOpsType ops) {
		if (ops instanceof BinaryLogicOpType)
		{
			BinaryLogicOpType op = (BinaryLogicOpType) ops;
			comps = op.getComparisonOpsList();
			spatials = op.getSpatialOpsList();
			logics = op.getLogicOpsList();
			// Temporal children are rejected before any output is built.
			if (op.getTemporalOpsList().size() > 0) {
				throw new UnsupportedOperationException("Temporal operators are not supported");
			}
			// Stays empty if the element is neither AND nor OR.
			String operator = "";
			//Case-insensitive match just for safety.
			if (op.getDomNode().getLocalName().equalsIgnoreCase("AND"))
				operator = " AND ";
			else if (op.getDomNode().getLocalName().equalsIgnoreCase("OR"))
				operator = " OR ";
			if (comps.size() > 0) {
				// One instance serves all comparisons, because each transform call overwrites its
				// state and the result is appended right away.
				ComparisonOpsTransformer t = new ComparisonOpsTransformer(schemaNtable, datasource);
				t.setParent(getParent());
				t.setQuery(query);
				for(ComparisonOpsType c : comps) {
					t.transform(c);
					// Each child is appended with a trailing operator, which is trimmed once all
					// children are added.
					rrString += t.getRequestString() + operator;
					subscString += t.getSubscribeString() + operator;
				}
			}
			for(SpatialOpsType spatial : spatials) {	
				RuleTransformer t = OracleSpatialOpsTransformerFactory.createTransformer(spatial, datasource);
				t.setParent(getParent());
				t.setQuery(query);
				t.transform();
				rrString += t.getRequestString() + operator;
				subscString += t.getSubscribeString() + operator;
			}
			// With no nested logic, the last trailing operator is cut. For example, A = 1 AND B =
			// 2 AND  becomes A = 1 AND B = 2.
			if (logics.size() == 0) {
				int sindex = subscString.lastIndexOf(operator);
				int rindex = rrString.lastIndexOf(operator);
				subscString = subscString.substring(0, sindex);
				rrString = rrString.substring(0, rindex);
			}
			else {
				for (LogicOpsType l : logics) {
				    // Each nested operator gets its own instance with empty strings, so its
				    // parenthesized result can be appended here.
				    LogicTransformer lt = new LogicTransformer(schemaNtable, datasource, namespaces);
					lt.setParent(getParent());
					lt.setQuery(query);
					lt.transform(l);
					rrString += lt.getRequestString() + operator;
					subscString += lt.getSubscribeString() + operator;
                }
				subscString = subscString.substring(0, subscString.lastIndexOf(operator));
				rrString = rrString.substring(0, rrString.lastIndexOf(operator));
			}
		}
		else {
			UnaryLogicOpType op = (UnaryLogicOpType) ops;
			// Only NOT over a comparison is handled; anything else throws.
			if(op.getDomNode().getLocalName().equalsIgnoreCase("NOT") && op.isSetComparisonOps()){
				ComparisonOpsTransformer t = new ComparisonOpsTransformer(schemaNtable, datasource);
				t.setParent(getParent());
				t.setQuery(query);
				ComparisonOpsType o = op.getComparisonOps();
				t.transform(o);
				subscString = "NOT (" + t.getSubscribeString() + ")";
				rrString = "NOT (" + t.getRequestString() + ")";
				logger.debug(subscString);
			}
			else {
				throw new UnsupportedOperationException("Not over anything but a comparison is not supported");
			}
		}
		// Parentheses keep the precedence of this group when it is nested in an outer AND/OR.
		subscString = "(" + getSubscribeString() + ")";
		rrString = "(" + getRequestString() + ")";
	}
}
