/*
 * Builds the parts of an SQL query from a WFS query. Its four sub-transformers produce the select
 * list, the from list, the namespace declarations and the where-clause rule. The where-clause rule
 * comes in a request/response form and a subscription form. Callers construct it with the query,
 * run transform() once, and then read strings by QueryMode. Subclasses extend it for the shared
 * getSQLString/transform shape and use the empty constructor.
 */
package edu.mit.ll.wfsri.common.transformer;

import edu.mit.ll.wfsri.common.SchemaNTable;

import java.math.BigInteger;

import javax.sql.DataSource;

import net.opengis.wfs.v2.QueryType;
import net.opengis.wfs.v2.ResultTypeType;

public class FilterTransformer {
    /**
     * ReqRes selects the request/response string and Subscribe the subscription string from each
     * part.
     */
    public enum QueryMode {ReqRes, Subscribe};
    
    private SelectTransformer selectT;
    private FromTransformer fromT;
    private RuleTransformer ruleT;
    private NamespaceTransformer nameT;

    private BigInteger maxFeatures;

    public FilterTransformer() {
    }
    
    public FilterTransformer(QueryType query, ResultTypeType.Enum resultType, BigInteger maxFeatures, SchemaNTable schemaNtable,
            DataSource datasource) {
        selectT = new SelectTransformer(query, resultType);
        fromT = new FromTransformer(query.getTypeNames());
        
        ruleT = RuleTransformerFactory.createTransformer(query,schemaNtable,datasource);
        // The rule transformer reads namespaces through its parent's getNameT, so the parent link
        // must be set before transform.
        ruleT.setParent(this);
        nameT = new NamespaceTransformer(query);
        
        ruleT.setQuery(query);
        this.maxFeatures = maxFeatures;
    }

    /**
     * Order matters. Namespaces are built first because the rule builders read them, and the limit
     * is added after the rule because transform assigns the request string that addLimit appends
     * to.
     */
    public void transform() {
        nameT.transform();
        selectT.transform();
        fromT.transform();
        ruleT.transform();
        ruleT.addLimit(maxFeatures);
    }
    
    /**
     * Returns the same rule string as getRuleString.
     */
    public String getSQLString(QueryMode mode) {
        return ruleT.getSQLString(mode);
    }

    public String getSelectString(QueryMode mode) {
        return selectT.getSQLString(mode);
    }
    
    public String getFromString(QueryMode mode) {
        return fromT.getSQLString(mode);
    }
    
    public String getRuleString(QueryMode mode) {
        return ruleT.getSQLString(mode);
    }
    
    public NamespaceTransformer getNameT() {
        return nameT;
    }
    
    public FromTransformer getFromT() {
        return fromT;
    }
}
