/*
 * Builds the select list from the query's projection clauses. Each clause must be a PropertyName.
 * The local parts of their names are joined with commas, so properties a and b give a,b, and no
 * projection gives the empty string. The work happens in the constructor; transform does nothing,
 * and getSQLString returns the same list in either mode.
 */
package edu.mit.ll.wfsri.common.transformer;

import java.util.List;

import net.opengis.wfs.v2.PropertyNameDocument;
import net.opengis.wfs.v2.QueryType;
import net.opengis.wfs.v2.ResultTypeType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;

public class SelectTransformer extends FilterTransformer {

	private static final Log logger = LogFactory.getLog(SelectTransformer.class);

	
	private List<XmlObject> propertyNames = null;
	private String SQLString = "";
	
	@Override
	public void transform() {
	}

	@Override
	public String getSQLString(QueryMode mode) {
		return SQLString;
	}

	public SelectTransformer(QueryType query, ResultTypeType.Enum resultType) {
	    propertyNames = query.getAbstractProjectionClauseList();
	    for (XmlObject p : propertyNames) {
	        PropertyNameDocument.PropertyName pn = (PropertyNameDocument.PropertyName) p;
	        SQLString += pn.getQNameValue().getLocalPart() + ",";
	    }
	    // Cuts the trailing comma left by the loop.
	    if (SQLString.length() > 0) {
	        int i = SQLString.lastIndexOf(",");
	        SQLString = SQLString.substring(0, i);
	    }
	}
}
