/*
 * Turns one filter binary comparison into two SQL condition fragments: rrString for
 * request/response queries and subscString for subscription queries. transform() takes the
 * comparison from the query's filter; transform(ComparisonOpsType) does the real work. It reads
 * the property name from the first expression and the literal from the second, then maps the
 * element name to an SQL operator. It then picks a builder. A literal on the left compares two
 * quoted strings. Otherwise the property is looked up as a table column. With no column, it
 * becomes an XMLType.existsNode path test on the message. With a column, the builder depends on
 * its temporal, character or numeric datatype. The name, operator and literal fields carry state
 * from transform to the builders, and every call overwrites them, so one instance can be reused
 * for several comparisons.
 */
package edu.mit.ll.wfsri.common.transformer;

import edu.mit.ll.wfsri.admin.AdministratorConstants;
import edu.mit.ll.wfsri.common.SchemaNTable;

import java.math.BigDecimal;

import javax.sql.DataSource;

import net.opengis.fes.x20.BinaryComparisonOpType;
import net.opengis.fes.x20.ComparisonOpsType;
import net.opengis.fes.x20.FilterType;
import net.opengis.fes.x20.LiteralType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.values.XmlStringImpl;

public class ComparisonOpsTransformer extends RuleTransformer {
	
	private static final Log logger = LogFactory
			.getLog(ComparisonOpsTransformer.class);
	
	//Enumerated Type for Blindly Matching the Property Comparison Constants to specific SQL Operators.
	private enum PropertyComparison {
		PropertyIsEqualTo, PropertyIsNotEqualTo, PropertyIsLessThan, PropertyIsGreaterThan,
		PropertyIsLessThanOrEqualTo, PropertyIsGreaterThanOrEqualTo;
	}
	
	/**
	 * Set by transform(ComparisonOpsType) and read by the build methods, so they hold meaningful
	 * values only after that call.
	 */
	private String name = null;
	private String operator = null;
	private String literal = null;
	
	public ComparisonOpsTransformer(SchemaNTable schemaNtable, DataSource datasource) {
		this.datasource = datasource;
		this.schemaNtable = schemaNtable;
	}
		
	public ComparisonOpsTransformer() {}
	
	@Override
	public void transform() {
		// The query's selection clause must be a FilterType holding a comparison at its top level.
		FilterType filter = (FilterType) query.getAbstractSelectionClause();
		if (logger.isDebugEnabled()) {
			logger.debug("transform() - Filter: " + filter);
		}
		ComparisonOpsType ops = filter.getComparisonOps();
		transform(ops);
	}
	
	public void transform(ComparisonOpsType ops) {
		if (logger.isDebugEnabled()) {
			logger.debug("transform(ComparisonOpsType) - Comparison: " + ops);
		}
		// The element's local name, such as PropertyIsLessThan, selects the SQL operator below.
		String op = ops.getDomNode().getLocalName();
		BinaryComparisonOpType b = (BinaryComparisonOpType) ops;
		// For either expression type, the text of the element's first child node is taken as the
		// property name.
		XmlObject expr = (XmlObject) b.getExpressionList().get(0);
        if (expr instanceof XmlStringImpl)
            name = ((XmlStringImpl) expr).getDomNode().getFirstChild()
            		.getNodeValue();
        else
            name = ((LiteralType)expr).getDomNode().getFirstChild().getNodeValue();
		// The second expression must be a Literal; its text is the value compared against.
		LiteralType e2 = (LiteralType) b.getExpressionList().get(1);
		literal = e2.getDomNode().getFirstChild().getNodeValue();
		operator = determineOperator(op);
		// When no operator is found, the method returns before any builder runs, so rrString and
		// subscString keep whatever they held before.
		if (operator == null) {
			return;
		}
		// A literal on the left side needs no column lookup, because both sides are compared as
		// quoted strings.
		if(expr instanceof LiteralType) {
			buildFunctionComparisonString();
		}
		else {
			TransformerDatabaseUtil util = new TransformerDatabaseUtil(datasource);
			// Maps the property name to a column of schemaNtable. A null result means no mapped
			// column, which sends the comparison to the XML path form.
			ColumnNameNDatatype cNd = util.retrieveColumnNameNDatatype(schemaNtable, name);
			if (cNd == null) {
				buildXQueryComparisonString();
			}
			else if(cNd.getDatatype() == AdministratorConstants.TEMPORAL) {
				buildTemporalComparisonString(cNd.getName());
			}
			else if(cNd.getDatatype() == AdministratorConstants.CHARACTER) {
				buildCharacterComparisonString(cNd.getName());
			}
			else if(cNd.getDatatype() == AdministratorConstants.NUMERIC) {
				buildNumericComparisonString(cNd.getName());
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("transform(ComparisonOpsType) - Request/Response String: " + rrString);
			logger.debug("transform(ComparisonOpsType) - Subscription String: " + subscString);
		}
	}

	private void buildFunctionComparisonString() {
		// The same text serves both modes. Example: name a'b, operator = and literal x give
		// ('a''b' = 'x').
		String comparison = "('" + escapeQuotes(name) + "' " + operator + " '" + escapeQuotes(literal) + "')";
		rrString = comparison;
		subscString = comparison;
		if (logger.isDebugEnabled()) {
			logger.debug("buildFunctionComparisonString() - Req/Resp: " + rrString);
			logger.debug("buildFunctionComparisonString() - Subscr: " + subscString);
		}
	}
	
	/**
	 * Maps the comparison element name through the enum. For example, PropertyIsLessThanOrEqualTo
	 * gives "<=" and PropertyIsNotEqualTo gives "!=".
	 */
	private String determineOperator(String op) {
		String operator = null;
		switch(PropertyComparison.valueOf(op)) {
			case PropertyIsEqualTo:
				operator = "=";
				break;
			case PropertyIsNotEqualTo:
				operator = "!=";
				break;
			case PropertyIsLessThan:
				operator = "<";
				break;
			case PropertyIsGreaterThan:
				operator = ">";
				break;
			case PropertyIsLessThanOrEqualTo:
				operator = "<=";
				break;
			case PropertyIsGreaterThanOrEqualTo:
				operator = ">=";
				break;
			default:
				if (logger.isErrorEnabled()) {
					logger.error("determineOperator(String) - This Comparison Operator is" +
							" currently not supported.");
				}
		}
		return operator;
	}

	/**
	 * Doubles each single quote so the value stays inside an SQL single-quoted literal; for
	 * example, it's becomes it''s. Null passes through as null.
	 */
	private static String escapeQuotes(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

	/**
	 * Normalizes the literal through BigDecimal so it is emitted as an unquoted plain number. For
	 * example, " 1e3 " becomes 1000. Text that is not a number throws NumberFormatException.
	 */
	private static String numericLiteral(String value) {
		return new BigDecimal(value.trim()).toPlainString();
	}
	
	/**
	 * The literal must match the to_timestamp pattern: a T between date and time, six fractional
	 * second digits and a trailing Z.
	 */
	private void buildTemporalComparisonString(String colname) {
		String comparison = colname + " " + operator + " to_timestamp ('"
				+ escapeQuotes(literal) + "', 'YYYY-MM-DD\"T\"HH24:MI:SS.FF6\"Z\"')";
		if (logger.isDebugEnabled()) {
			logger.debug("buildTemporalComparisonString(String) - Comparison: " + comparison);
		}
		rrString = comparison;
		// The subscription form reads the same column through the tab.user_data prefix instead of
		// directly.
		subscString = "tab.user_data." + comparison;
	}
	
	
	/**
	 * The request form compares the column to a single-quoted SQL literal. The subscription form
	 * puts an XPath predicate with a double-quoted literal inside existsNode. Because existsNode's
	 * arguments are themselves single-quoted SQL strings, the name and namespaces are escaped too.
	 * Example: column STATUS, name status, = and ok give STATUS = 'ok' and
	 * existsNode(tab.user_data.message,'status = "ok"',namespaces)=1.
	 */
	private void buildCharacterComparisonString(String colname) {
		String rrComparison = " " + operator + " '" + escapeQuotes(literal) + "'";
		String subscComparison = " " + operator + " \"" + escapeQuotes(literal) + "\"";
		rrString = colname + rrComparison;
		subscString = "XMLType.existsNode(tab.user_data.message,'" + escapeQuotes(name) + 
			subscComparison + "','" + escapeQuotes(getParent().getNameT().namespaces) +
			"')=1";
		if (logger.isDebugEnabled()) {
			logger.debug("buildCharacterComparisonString(String) - Req/Resp: " + rrString);
			logger.debug("buildCharacterComparisonString(String) - Subscr: " + subscString);
		}
	}
	
	
	/**
	 * Same shape as the character form, but the literal is unquoted in both strings. For example,
	 * column AMT, > and 5.0 give AMT > 5.0.
	 */
	private void buildNumericComparisonString(String colname) {
		String comparison = " " + operator + " " + numericLiteral(literal);
		rrString = colname + comparison;
		subscString = "XMLType.existsNode(tab.user_data.message,'" + escapeQuotes(name) + 
		comparison + "','" + escapeQuotes(getParent().getNameT().namespaces) +
		"')=1";
		if (logger.isDebugEnabled()) {
			logger.debug("buildNumericComparisonString(String) - Req/Resp: " + rrString);
			logger.debug("buildNumericComparisonString(String) - Subscr: " + subscString);
		}
	}
	
	
	private void buildXQueryComparisonString() {
		// Escaping the whole assembled expression doubles any single quote in the name or the
		// literal. This keeps them from ending the existsNode string argument.
		String comparison = escapeQuotes(name + " " + operator + " \"" + literal + "\"");
		String namespaces = escapeQuotes(getParent().getNameT().namespaces);
		subscString = "XMLType.existsNode(tab.user_data.message,'" + 
		comparison + "','" + namespaces +
		"')=1";
		// The request form tests the message column directly, while the subscription form reaches
		// it through tab.user_data.
		rrString = "XMLType.existsNode(message,'" + 
		comparison + "','" + namespaces +
		"')=1";
		if (logger.isDebugEnabled()) {
			logger.debug("buildXQueryComparisonString(String) - Req/Resp: " + rrString);
			logger.debug("buildXQueryComparisonString(String) - Subscr: " + subscString);
		}
	}

}
