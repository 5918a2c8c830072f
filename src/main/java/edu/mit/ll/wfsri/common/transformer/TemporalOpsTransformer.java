package edu.mit.ll.wfsri.common.transformer;

import edu.mit.ll.wfsri.admin.AdministratorConstants;
import edu.mit.ll.wfsri.common.SchemaNTable;

import java.util.HashMap;

import javax.sql.DataSource;

import net.opengis.fes.x20.BinaryTemporalOpType;
import net.opengis.fes.x20.FilterType;
import net.opengis.fes.x20.LiteralType;
import net.opengis.fes.x20.TemporalOpsType;
import net.opengis.gml.v3.AbstractTimeGeometricPrimitiveType;
import net.opengis.gml.v3.TimeInstantDocument;
import net.opengis.gml.v3.TimeInstantType;
import net.opengis.gml.v3.TimePeriodDocument;
import net.opengis.gml.v3.TimePeriodType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;

/***************************************************************************************************
 * This class extends the RuleTransformer class to transform the
 * Filter Encoding Temporal Operators.
 *
 ***************************************************************************************************
 */
public class TemporalOpsTransformer extends RuleTransformer {

	/**
	 * Apache Commons Logger
	 */
	private static final Log logger = LogFactory
			.getLog(ComparisonOpsTransformer.class);

	/**
	 *  GML TimeInstant's Time Position element 
	 */
	private static final String TIMEINSTANT_POSITION = "/gml:timePosition";
	
	/**
	 * GML TimePeriod's Begin element
	 */
	private static final String TIMEPERIOD_BEGIN = "/gml:begin/gml:TimeInstant/gml:timePosition";
	
	/**
	 * GML TimePeriod's beginPosition element 
	 */ 
	private static final String TIMEPERIOD_BEGIN_POSITION = "/gml:beginPosition";
	
	/**
	 * GML TimePeriod's End element 
	 */
	private static final String TIMEPERIOD_END = "/gml:end/gml:TimeInstant/gml:timePosition";
	
	/**
	 * GML TimePeriod's endPosition element 
	 */
	private static final String TIMEPERIOD_END_POSITION = "/gml:endPosition";

	/**
	 * Enum of the valid temporal comparison operators
	 */
	private enum TemporalComparison {
		Before, 
		Equals, 
		After, 
		During
	}
	
	/**
	 *  ValueReference element text
	 */
	private String name = null;
	
	/**
	 * SQL comparison operator after transformation
	 */
	private String operator = null;
	
	/**
	 * Literal from Filter if present
	 */
	private String literal = null;
	
	/**
	 * Right Operand if a masrshalled GML object
	 */
	private AbstractTimeGeometricPrimitiveType rightOperand = null;
	
	/**
	 * Flag to determine the featuretype element type of the FeatureType property
	 */
	private boolean isLOpTimeInstant = false;


	/**
	 * Default Constructor.
	 * 
	 * @param s
	 *            SchemaNTable object. Feature Type to Select
	 * @param d
	 *            Input Data source for the translation
	 */
	public TemporalOpsTransformer(SchemaNTable s, DataSource d) {
		super();
		datasource = d;
		schemaNtable = s;
	}

	/**
	 * 
	 * @see edu.mit.ll.wfsri.common.transformer.RuleTransformer#transform()
	 */
	@Override
	public void transform() {
		FilterType filter = (FilterType) query.getAbstractSelectionClause();
		if (logger.isDebugEnabled()) {
			logger.debug("transform() - Filter: " + filter);
		}
		TemporalOpsType ops = filter.getTemporalOps();
		transform(ops);
	}

	/**
	 * This method processes the temporal operators in the filter.
	 * 
	 * @param ops the temporal operator to process
	 */
	public void transform(TemporalOpsType ops) {
		if (logger.isDebugEnabled()) {
			logger.debug("transform(TemporalOpsType) - Comparison: " + ops);
		}

		String op = ops.getDomNode().getLocalName();
		BinaryTemporalOpType b = (BinaryTemporalOpType) ops;
		name = b.getValueReference();
		if (b.isSetExpression()) {
			LiteralType e = (LiteralType) b.getExpression();
			literal = e.getDomNode().getFirstChild().getNodeValue();
		}

		if (!validateOperands(op, b)) {
			return;
		}

		HashMap<String, ColumnNameNDatatype> cNds = new HashMap<String, ColumnNameNDatatype>();
		if (!determineFeatureTableColumn(op, cNds)) {
			return;
		}

		operator = determineOperator(op);

		if (cNds.isEmpty()) {
			buildXQueryComparisonString(op);
		} else {
			buildTemporalComparisonString(op, cNds);
		}

		if (logger.isDebugEnabled()) {
			logger
					.debug("transform(TemporalOpsType) - Request/Response String: "
							+ rrString);
			logger.debug("transform(TemporalOpsType) - Subscription String: "
					+ subscString);
		}
	}

	/**
	 * @param op
	 *            Filter Temporal operation
	 * @param b
	 *            The BinaryTemporalOpType holding the operands
	 */
	private boolean validateOperands(String op, BinaryTemporalOpType b) {

		TemporalComparison comparison = null;
		try {
			comparison = TemporalComparison.valueOf(op);
		} catch (IllegalArgumentException e) {
			throw new UnsupportedOperationException("Temporal operator " + op + " is not supported");
		}
		switch (comparison) {

			case Before :
			case Equals :
			case After :

				if (!isTimeElementType(name, "TimeInstant")) {
					logger
							.error("transform(TemporalOpsType) - The ValueReference must be a GML TimeInstant.");
					return false;
				}

				rightOperand = parseTimeInstant(b);
				if (literal == null && rightOperand == null) {
					logger
							.error("transform(TemporalOpsType) - The Right Operand must be a Filter Literal or a GML TimeInstant.");

					return false;
				} 

				break;

			case During :

				isLOpTimeInstant = isTimeElementType(name, "TimeInstant");
				if (!isLOpTimeInstant && !isTimeElementType(name, "TimePeriod")) {
					logger
							.error("transform(TemporalOpsType) - The ValueReference must be a GML TimeInstant or a GML TimePeriod.");
					return false;
				}

				rightOperand = parseTimePeriod(b);
				if (rightOperand == null) {
					logger
							.error("transform(TemporalOpsType) - The Right Operand must be a GML TimePeriod.");
					return false;
				}

				break;

			default :
				logger
						.error("determineOperator(String) - Temporal Operator: "
								+ op + ", is currently not supported.");
				return false;
		}

		return true;
	}

	/**
	 * Checks to see if the property's element type equals the String passed in
	 * as an argument.
	 * 
	 * @param name
	 *            The ValueReference property of the TemporalOpsType
	 * @param timeElmType
	 *            The element to check against
	 */
	private boolean isTimeElementType(String name, String timeElmType) {
		String[] elms = name.split("/");
		String last = elms[elms.length - 1];
		String[] parts = last.split(":");
		String s = null;
		if (parts.length == 1) {
			s = parts[0];
		} else {
			s = parts[1];
		}
		if (logger.isDebugEnabled()) {
			logger.debug("isTimeElement(String, String) - ValueReference is "
					+ timeElmType + ": " + s.equals(timeElmType));
		}

		return s.equals(timeElmType);
	}

	/**
	 * Parses the XML string within the BinaryTemporalOpType and return the
	 * unmarshalled object represented by the XML string
	 * 
	 * @param b
	 *            One of the many temporal operators that contains an right and
	 *            left operand
	 */
	private TimeInstantType parseTimeInstant(BinaryTemporalOpType b) {

		XmlCursor cursor = b.newCursor();
		cursor.toLastChild();

		TimeInstantDocument d = null;
		try {
			d = TimeInstantDocument.Factory.parse(cursor.xmlText());
		} catch (XmlException e) {
			logger.error("parseTimeInstant(BinaryTemporalOpType) - ", e);
			return null;
		}

		return d.getTimeInstant();
	}

	/**
	 * Parses the XML string within the BinaryTemporalOpType and return the
	 * unmarshalled object represented by the XML string
	 * 
	 * @param b
	 *            One of the many temporal operators that contains an right and
	 *            left operand
	 * 
	 */
	private TimePeriodType parseTimePeriod(BinaryTemporalOpType b) {

		XmlCursor cursor = b.newCursor();
		cursor.toLastChild();

		TimePeriodDocument d = null;
		try {
			d = TimePeriodDocument.Factory.parse(cursor.xmlText());
		} catch (XmlException e) {
			logger.error("parseTimePeriod(BinaryTemporalOpType) - ", e);
			return null;
		}

		return d.getTimePeriod();
	}

	/**
	 * Determines the feature table columns to use for comparison.
	 * 
	 * @param op
	 *            Temporal operator
	 * @param cNds
	 *            Will be filled with the feature table column, along with its
	 *            datatype, to use for comparison. If left empty, an XQuery
	 *            expression for comparison will be built if necessary
	 */
	private boolean determineFeatureTableColumn(String op,
			HashMap<String, ColumnNameNDatatype> cNds) {

		switch (TemporalComparison.valueOf(op)) {
			case Before :
			case Equals :
			case After :
				return determineTimeInstantColumn(cNds);

			default :
				if (isLOpTimeInstant) {
					return determineTimeInstantColumn(cNds);
				} else {
					TransformerDatabaseUtil util = new TransformerDatabaseUtil(
							datasource);

					ColumnNameNDatatype begin = util
							.retrieveColumnNameNDatatype(schemaNtable, name
									+ TIMEPERIOD_BEGIN);
					if (begin == null) {
						begin = util.retrieveColumnNameNDatatype(schemaNtable,
								name + TIMEPERIOD_BEGIN_POSITION);
					}

					ColumnNameNDatatype end = util.retrieveColumnNameNDatatype(
							schemaNtable, name + TIMEPERIOD_END);
					if (end == null) {
						end = util.retrieveColumnNameNDatatype(schemaNtable,
								name + TIMEPERIOD_END_POSITION);
					}

					if (begin == null && end == null) {
						return true;
					} else {
						if ((begin != null && begin.datatype != AdministratorConstants.TEMPORAL)
								|| (end != null && end.datatype != AdministratorConstants.TEMPORAL)) {
							return false;
						}

						if (begin != null) {
							cNds.put("begin", begin);
						}

						if (end != null) {
							cNds.put("end", end);
						}

						return true;
					}
				}
		}
	}

	/**
	 * Determines if the ValueReference property is of an element type
	 * TimeInstant and if so, puts the corresponding feature table column into
	 * cNds.
	 * 
	 * @param cNds
	 *            If left empty, an XQuery expression for comparison will be
	 *            build if necessary
	 * 
	 */
	private boolean determineTimeInstantColumn(
			HashMap<String, ColumnNameNDatatype> cNds) {
		TransformerDatabaseUtil util = new TransformerDatabaseUtil(datasource);
		ColumnNameNDatatype cNd = util.retrieveColumnNameNDatatype(
				schemaNtable, name + TIMEINSTANT_POSITION);
		if (cNd == null) {
			return true;
		} else {
			if (cNd.datatype == AdministratorConstants.TEMPORAL) {
				cNds.put("pos", cNd);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Based on the temporal operator, determines and returns the SQL
	 * equivalent
	 * 
	 * @param op
	 *            Temporal operator
	 */
	private String determineOperator(String op) {
		String operator = null;
		switch (TemporalComparison.valueOf(op)) {
			case Before :
				operator = "<";
				break;
			case Equals :
				operator = "=";
				break;
			case After :
				operator = ">";
				break;
			default :
				operator = "";

		}
		return operator;
	}

	/**
	 * Builds and sets the request/response and subscription filter clause for
	 * the Temporal Comparison operation using the corresponding feature table
	 * column
	 * 
	 * @param op
	 *            Temporal operator
	 */
	private void buildTemporalComparisonString(String op,
			HashMap<String, ColumnNameNDatatype> cNds) {
		String comparison = null;

		switch (TemporalComparison.valueOf(op)) {
			case During :
				TimePeriodType ro = (TimePeriodType) rightOperand;

				String roBegin = " to_timestamp ('"
						+ escapeQuotes(ro.getBegin() != null ? ro.getBegin()
								.getTimeInstant().getTimePosition()
								.getStringValue() : ro.getBeginPosition()
								.getStringValue())
						+ "', 'YYYY-MM-DD\"T\"HH24:MI:SS.FF6\"Z\"')";

				String roEnd = " to_timestamp ('"
						+ escapeQuotes(ro.getEnd() != null ? ro.getEnd().getTimeInstant()
								.getTimePosition().getStringValue() : ro
								.getEndPosition().getStringValue())
						+ "', 'YYYY-MM-DD\"T\"HH24:MI:SS.FF6\"Z\"')";

				if (isLOpTimeInstant) {
					comparison = cNds.get("pos").getName() + " > " + roBegin;
					comparison += " AND " + cNds.get("pos").getName() + " < "
							+ roEnd;
				} else {
					comparison = cNds.get("begin").getName() + " > " + roBegin;
					comparison += " AND " + cNds.get("end").getName() + " < "
							+ roEnd;
				}
				break;
		}

		// Single instant comparison for the operators without a period
		if (comparison == null) {
			comparison = cNds.get("pos").getName() + " " + operator
					+ " to_timestamp ('"
					+ escapeQuotes(literal != null ? literal : ((TimeInstantType) rightOperand)
							.getTimePosition().getStringValue())
					+ "', 'YYYY-MM-DD\"T\"HH24:MI:SS.FF6\"Z\"')";
		}

		if (logger.isDebugEnabled()) {
			logger
					.debug("buildTemporalComparisonString(String) - Comparison: "
							+ comparison);
		}

		rrString = comparison;
		subscString = "tab.user_data." + comparison;
	}

	/**
	 * Builds and sets the Request/Response and subscription filter clause for
	 * the Temporal Comparison operation using the ValueReference property
	 * element in an XQuery expression
	 * 
	 * @param op
	 *            Temporal operator
	 */
	private void buildXQueryComparisonString(String op) {
		String comparison = null;

		switch (TemporalComparison.valueOf(op)) {
			case During :
				TimePeriodType ro = (TimePeriodType) rightOperand;

				String roBegin = " to_timestamp ('"
						+ (ro.getBegin() != null ? ro.getBegin()
								.getTimeInstant().getTimePosition()
								.getStringValue() : ro.getBeginPosition()
								.getStringValue())
						+ "', 'YYYY-MM-DD\"T\"HH24:MI:SS.FF6\"Z\"')";

				String roEnd = " to_timestamp ('"
						+ (ro.getEnd() != null ? ro.getEnd().getTimeInstant()
								.getTimePosition().getStringValue() : ro
								.getEndPosition().getStringValue())
						+ "', 'YYYY-MM-DD\"T\"HH24:MI:SS.FF6\"Z\"')";

				if (isLOpTimeInstant) {
					comparison = name + TIMEINSTANT_POSITION + " > "
							+ roBegin;
					comparison += " AND " + name + TIMEINSTANT_POSITION
							+ " < " + roEnd;
				} else {
					comparison = "(" + name + TIMEPERIOD_BEGIN + " > "
							+ roBegin;
					comparison += " AND " + name + TIMEPERIOD_END + " < "
							+ roEnd + ")";
					comparison += " OR (" + name + TIMEPERIOD_BEGIN_POSITION
							+ " > " + roBegin;
					comparison += " AND " + name + TIMEPERIOD_END_POSITION
							+ " < " + roEnd + ")";
				}
				break;
		}

		// Single instant comparison for the operators without a period
		if (comparison == null) {
			comparison = name
					+ TIMEINSTANT_POSITION
					+ " "
					+ operator
					+ " \""
					+ (literal != null ? literal
							: ((TimeInstantType) rightOperand).getTimePosition()
									.getStringValue()) + "\"";
		}

		String quotedComparison = escapeQuotes(comparison);
		subscString = "XMLType.existsNode(tab.user_data.message,'"
				+ quotedComparison + "','" + getParent().getNameT().namespaces
				+ "')=1";
		rrString = "XMLType.existsNode(message,'" + quotedComparison + "','"
				+ getParent().getNameT().namespaces + "')=1";

		if (logger.isDebugEnabled()) {
			logger
					.debug("buildXQueryComparisonString(String) - Req/Resp: "
							+ rrString);
			logger.debug("buildXQueryComparisonString(String) - Subscr: "
					+ subscString);
		}
	}

	/**
	 * Doubles single quotes so the value stays inside an SQL string literal.
	 * 
	 * @param value
	 *            Text to place within single quotes
	 */
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
