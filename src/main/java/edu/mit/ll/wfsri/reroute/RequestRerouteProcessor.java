/*
 * Decides whether a GetFeature request must be relayed to a parent node by setting the exchange
 * property RouteToParent. The flag becomes true only when the exchange carries Username and
 * Password and the first query's first type name matches no row of the local wfs_featuretype
 * table. Those rows are cached in featureTypes, loaded once in the constructor and again each
 * minute by a Timer thread, which swaps in a whole new list. When disabled, no cache or timer is
 * created and the flag is always false.
 */
package edu.mit.ll.wfsri.reroute;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.sql.DataSource;
import javax.xml.namespace.QName;

import net.opengis.wfs.v2.GetFeatureDocument;
import net.opengis.wfs.v2.QueryType;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;

public class RequestRerouteProcessor implements Processor {
	private static final Log logger = LogFactory.getLog(RequestRerouteProcessor.class);
	
	private static final String FEATURE_TYPE = "FeatureType";
	private static final String NAMESPACE_URL = "NamespaceUrl";
	private static final String ROUTE_TO_PARENT = "RouteToParent";
	
	private DataSource dataSource;
	
	/**
	 * Each map holds one table row under the FeatureType and NamespaceUrl keys; stays null when
	 * the processor is disabled.
	 */
	private List<HashMap<String, String>> featureTypes;
	
	private Timer loadTimer;
	
	// Allows for enabling/disabling this feature.
	// When disabled, processing becomes a simple no-op.
    private boolean enabled;
    
    public RequestRerouteProcessor(DataSource dataSource, boolean enabled) {
    	this.dataSource = dataSource;
    	this.enabled = enabled;
    	
    	if (!enabled) {
    		return;
    	}
    	

    	featureTypes = new ArrayList<HashMap<String, String>>();
    	loadFeatureTypes();
    	
    	Date now = new Date();
    	// reload the feature types every minute
    	loadTimer = new Timer();
    	loadTimer.schedule(new TimerTask() {
    		public void run() {
    			loadFeatureTypes();
    		}
    	}, now, 1000*60);
    }

	public void process(Exchange exchange) throws Exception {
		// Initialize
		exchange.setProperty(ROUTE_TO_PARENT, false);
		
		// The flag was already set false, so every early return below leaves it defined.
		if (!enabled) {
			return;
		}
		
		// Requests lacking either credential are never rerouted.
		String username = (String) exchange.getProperty("Username");
    	if (username == null) {
    		return;
    	}
    	
    	String password = (String) exchange.getProperty("Password");
    	if (password == null) {
    		return;
    	}
    	
    	String req = exchange.getIn().getBody(String.class);
		
    	GetFeatureDocument doc = null;
		try {
	    	doc = GetFeatureDocument.Factory.parse(req);
		} catch (XmlException xmle) {
			xmle.printStackTrace();
			throw new Exception("Could not parse GetFeature document");
		}
		
    	// Only the first query and its first type name are checked; an empty list throws
    	// IndexOutOfBoundsException.
    	QueryType query = (QueryType) doc.getGetFeature().getAbstractQueryExpressionList().get(0);
    	QName qname = (QName) query.getTypeNames().get(0);
    	
    	// A match needs both parts: type roads in namespace urn:a matches a row (roads, urn:a) but
    	// not (roads, urn:b).
    	for (HashMap<String, String> f : featureTypes) {
    		if (f.get(FEATURE_TYPE).equals(qname.getLocalPart()) && 
    			f.get(NAMESPACE_URL).equals(qname.getNamespaceURI())) {
    			return;
    		}
    	}
    	
    	logger.info("FeatureType not found");
    	exchange.setProperty(ROUTE_TO_PARENT, true);

	}
	
	private void loadFeatureTypes() {
		
		String sql = "SELECT featuretypename, namespaceurl FROM wfs_featuretype";
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		
		// Rows go into a fresh list that is assigned only after the whole result is read, so on
		// SQLException the previous cache stays in use.
		List<HashMap<String, String>> tempFeatureTypes = new ArrayList<HashMap<String, String>>();
		try {
			conn = dataSource.getConnection();
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sql);
			int featureTypeColumn = rset.findColumn("featuretypename");
			int namespaceUrlColumn = rset.findColumn("namespaceurl");
			while (rset.next()) {
				HashMap<String, String> featureType = new HashMap<String, String>();
				featureType.put(FEATURE_TYPE, rset.getString(featureTypeColumn));
				featureType.put(NAMESPACE_URL, rset.getString(namespaceUrlColumn));
				tempFeatureTypes.add(featureType);
			}
			featureTypes = tempFeatureTypes;
		} catch (SQLException e) {
			if (logger.isErrorEnabled()) {
				logger.error("selectXmltypeAsString(String)", e);
			}
		} finally {
			// Each close has its own try, so a failure closing one resource still lets the others
			// close.
			try {
				if (rset != null) {
					rset.close();
				}
			} catch (SQLException e) {
				if (logger.isErrorEnabled()) {
					logger.error("selectXmltypesAsStrings(String)", e);
				}
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				if (logger.isErrorEnabled()) {
					logger.error("selectXmltypesAsStrings(String)", e);
				}
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				if (logger.isErrorEnabled()) {
					logger.error("selectXmltypesAsStrings(String)", e);
				}
			}
		}
	}
}
