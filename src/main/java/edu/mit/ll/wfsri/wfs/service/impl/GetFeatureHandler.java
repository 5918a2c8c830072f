package edu.mit.ll.wfsri.wfs.service.impl;

import edu.mit.ll.wfsri.common.DatabaseUtil;
import edu.mit.ll.wfsri.common.GetFeatureUtil;
import edu.mit.ll.wfsri.common.SchemaNTable;
import edu.mit.ll.wfsri.common.WebFeatureServiceUtil;
import edu.mit.ll.wfsri.common.handler.Handler;
import edu.mit.ll.wfsri.common.transformer.FilterTransformer;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import net.opengis.fes.x20.AbstractQueryExpressionType;
import net.opengis.wfs.v2.GetFeatureType;
import net.opengis.wfs.v2.QueryType;
import net.opengis.wfs.v2.ResultTypeType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is responsible for handling GetFeature operations.
 */
public class GetFeatureHandler extends Handler {
    private final static Log logger = LogFactory.getLog(GetFeatureHandler.class);
    private int maxGetFeatureCount = 0;

    public GetFeatureHandler(DataSource datasource) {
        super(datasource);
    }

    /**
     * @param maxGetFeatureCount the most features a query returns; 0 sets no maximum
     */
    public void setMaxGetFeatureCount(int maxGetFeatureCount) {
        this.maxGetFeatureCount = maxGetFeatureCount;
    }

    /**
     * Retrieve Features stored in XMLType tables at the Oracle database.
     * @param schemaNtable contains the name of the schema and tables
     * @param rule an XML Filter predicate; it can be null or empty string.
     * @return a list of the Features in string format
     */
	private ArrayList<String> request(SchemaNTable schemaNtable, String rule) {
        String sql = "SELECT message FROM " + schemaNtable.getSchemaName() + "." +
                schemaNtable.getTableName();

        if ((rule != null) && (!rule.equals(""))) {
            sql += " WHERE " + rule;
        }

        if (logger.isDebugEnabled()) {
        	logger.debug("request(SchemaNTable, String) - SQL: " + sql);
        }

        DatabaseUtil util = new DatabaseUtil(datasource);
        ArrayList<String> features = util.retrieveXmltypesAsStrings(sql);

        return features;
    }
    
    /**
     * Process the GetFeature operation request from the given XML payload. The
     * given XML payload is parsed into a GetFeatureType object to facilitate
     * further processing.  For each of the parameters in the GetFeatureType 
     * object, its value is examined and processed accordingly until a Filter 
     * predicate is determined based on those parameters. The Filter predicate
     * is then used in the query against the Oracle database after which the 
     * the result is processed and assembled into a FeatureCollectionType object.
     * @param xml The GetFeature operation XML payload
     */
    @Override
    public String execute(String xml) {
        GetFeatureUtil util = new GetFeatureUtil(datasource);
        GetFeatureType request = util.extractGetFeature(xml);

        ResultTypeType.Enum resultType = request.getResultType();
        BigInteger maxFeatures = request.getCount();
        if (maxGetFeatureCount > 0 && (maxFeatures == null || maxFeatures.compareTo(BigInteger.valueOf(maxGetFeatureCount)) > 0)) {
            maxFeatures = BigInteger.valueOf(maxGetFeatureCount);
        }
        List<AbstractQueryExpressionType> queries = request.getAbstractQueryExpressionList();

        ArrayList<String> features = new ArrayList<String>();
        String datasetID = null;
        
        for (AbstractQueryExpressionType q : queries) {
            QueryType query = (QueryType) q;
            
            datasetID = util.extractDatasetID(query);

            SchemaNTable schemaNtable = util.extractSchemaNTable(query);

            if (schemaNtable == null) {
                continue;
            }

            String reqrespRule = util.extractRule(query,
                                                  resultType,
                                                  schemaNtable,
                                                  FilterTransformer.QueryMode.ReqRes,
                                                  maxFeatures);

            ArrayList<String> items = request(schemaNtable, reqrespRule);
            features.addAll(items);
        }

        WebFeatureServiceUtil wfsutil = new WebFeatureServiceUtil();
        String response = wfsutil.buildFeatureCollectionType(features,
                                                             resultType,
                                                             datasetID);
        return response;
    }
}
