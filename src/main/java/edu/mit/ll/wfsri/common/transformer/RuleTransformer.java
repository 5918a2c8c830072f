/*
 * Base for transformers that build a where-clause condition in two forms: rrString for
 * request/response and subscString for subscription. Subclasses fill both in transform.
 * getSQLString picks a form by QueryMode, and addLimit adds a row limit to the request form only.
 */
package edu.mit.ll.wfsri.common.transformer;

import edu.mit.ll.wfsri.common.SchemaNTable;

import java.math.BigInteger;

import javax.sql.DataSource;

import net.opengis.wfs.v2.QueryType;

import org.apache.xmlbeans.XmlObject;

public abstract class RuleTransformer extends FilterTransformer{
    
    QueryType query;
    XmlObject op;
    DataSource datasource;
    SchemaNTable schemaNtable;
    String namespaces;
    /**
     * Both strings start empty so LogicTransformer can append child results to them.
     */
    String rrString = "";
    String subscString = "";
    FilterTransformer parent;
    
    public abstract void transform();

    protected String getSubscribeString() {
        return subscString;
    }

    protected String getRequestString() {
        return rrString;
    }

    /**
     * Adds a limit only when maxFeatures is at least 1; for example, 10 appends AND ROWNUM <= 10.
     * Null or values below 1 add nothing, and the subscription string is never changed.
     */
    public void addLimit(BigInteger maxFeatures) {
        if((maxFeatures != null) && (maxFeatures.compareTo(BigInteger.ONE) != -1)) {
            rrString += " AND ROWNUM <= " + maxFeatures;
        }
    }
    
    /**
     * ReqRes returns the request string; any other mode returns the subscription string.
     */
    @Override
    public String getSQLString(QueryMode mode) {
        if (mode.equals(QueryMode.ReqRes)) {
            return getRequestString();
        } else if (mode.equals(QueryMode.Subscribe)) {
            return getSubscribeString();
        } else {
            return getSubscribeString();
        }
    }
    
    public FilterTransformer getParent() {
        return parent;
    }
    
    public void setParent(FilterTransformer t) {
        parent = t;
    }
    
    public void setQuery(QueryType q) {
        query = q;
    }
    
}
