package edu.mit.ll.wfsri.wfs.service.impl;

import edu.mit.ll.wfsri.common.DatabaseUtil;
import edu.mit.ll.wfsri.common.exception.WFSException;
import edu.mit.ll.wfsri.common.handler.Handler;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;
import javax.xml.namespace.QName;

import net.opengis.wfs.v2.DescribeFeatureTypeDocument;
import net.opengis.wfs.v2.DescribeFeatureTypeType;
import net.opengis.wfsUtil.x20.DescribeFeatureTypeResponseDocument;
import net.opengis.wfsUtil.x20.DescribeFeatureTypeResponseType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlQName;
import org.apache.xmlbeans.impl.xb.xsdschema.ImportDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument;

/**
 * This class is responsible for handling DescribeFeatureType operations.
 */
public class DescribeFeatureTypeHandler extends Handler {
	private final static Log logger = 
			LogFactory.getLog(DescribeFeatureTypeHandler.class);
	private String wfsUrl = null;
	
	public DescribeFeatureTypeHandler(DataSource datasource) {
		super(datasource);
	}
	
	/**
	 * Set the WFS base URL.
	 * @param wfsUrl WFS base URL (e.g. http://localhost:7001/webfeatureservice/wfs)
	 */
	public void setWfsUrl(String wfsUrl) {
		this.wfsUrl = wfsUrl;
	}
	
	/**
	 * Process the DescribeFeatureType request from XML payload. 
	 * DescribeFeatureType is stored in XMLTypes in the database.
	 * The operation is to query the database for the corresponding
	 * XMLType and return its XML representation.  
	 * @param name Qualified name of the desired DescribeFeatureType
	 * @return the schema parsed from the stored XMLType
	 * @throws WFSException Exception due to system or data errors
	 */
    private SchemaDocument.Schema handleOneFeatureType(QName name)
    	throws WFSException {
		// quotes are doubled so the names stay literals in the SQL
		String key = name.getLocalPart().replace("'", "''");
		String namespace = name.getNamespaceURI().replace("'", "''");
		SchemaDocument.Schema schema = null;		
		
		String query = "SELECT describefeaturetype FROM wfs_featureproducer WHERE " +
		           "featuretypename = '" + key + "' AND " +
				   "namespaceurl = '" + namespace + "'";

		if (logger.isDebugEnabled()) {
			logger.debug("handleOneFeatureType(QName) - Query: " + query);
		}
		
		DatabaseUtil util = new DatabaseUtil(datasource);
		ArrayList<String> results = util.retrieveXmltypesAsStrings(query);

		if (results.size() < 1) {
            if (logger.isErrorEnabled()) {
                logger.error("handleOneFeatureType(QName) - No schema found for Type Name: " + name.getNamespaceURI() + "/" + name.getLocalPart());
            }

            throw new WFSException("no-schema",
                    "OperationProcessingFailed", "TypeName=" + name.getNamespaceURI() + "/" + name.getLocalPart());
        }
		
		try {
			SchemaDocument doc = SchemaDocument.Factory.parse(results.get(0));
			schema = doc.getSchema();
		} catch (XmlException e) {
            if (logger.isErrorEnabled()) {
                logger.error("handleOneFeatureType(QName)", e);
            }

            throw new WFSException("parse-error",
            									"OperationProcessingFailed",
            									"TypeName=" + name.getNamespaceURI() + "/" + name.getLocalPart());
		}
		
		return schema;
	}
    
    private SchemaDocument.Schema handleMultipleFeatureTypes(List<QName> typeNames) {
		SchemaDocument.Schema schema = SchemaDocument.Schema.Factory.newInstance();   
		
		for (QName name : typeNames) {
        	DescribeFeatureTypeDocument doc = DescribeFeatureTypeDocument.Factory.newInstance();
        	DescribeFeatureTypeType desc = doc.addNewDescribeFeatureType(); 
        	XmlQName typename = desc.addNewTypeName();
        	QName qname = new QName(name.getNamespaceURI(), 
        			                name.getLocalPart(), name.getPrefix());
        	typename.setQNameValue(qname);
    	
	        ImportDocument.Import i = schema.addNewImport();
	        i.setNamespace(name.getNamespaceURI());
	        i.setSchemaLocation(wfsUrl + "?REQUEST=describeFeatureType" +
	        			        "&describeFeatureTypeXml=" + URLEncoder.encode(doc.xmlText(), StandardCharsets.UTF_8));
		}
	        
		return schema;
    }

    /**
     * Process the DescribeFeatureType request from XML payload. 
     * If the request is for a single DescribeFeatureType, then 
     * handleOneFeatureType() method is called to retrieve and return the  
     * corresponding DescribeFeatureType object. If the request is for multiple 
     * DescribeFeatureType objects, then for each the DescribeFeatureType object,
     * a DescribeFeatureTypeDocument is generated and the value of its 
     * schemaLocation attribute set accordingly.
     * @param xml The DescribeFeatureType request payload
     */
    @Override
    public String execute(String xml) {
    	DescribeFeatureTypeDocument d = null;
    	try { 
    		d = DescribeFeatureTypeDocument.Factory.parse(xml);
    	} catch (XmlException e) {
            logger.error("execute(String)", e);

    		return formatException("OperationParsingFailed",
    				               "parse-failure",
								   "DescribeFeatureType");			
    	}
    	
        DescribeFeatureTypeType request = d.getDescribeFeatureType();   
        
        List<QName> typeNames  = request.getTypeNameList();
        int numTypes = typeNames.size();
        
        if (numTypes < 1) {
			return formatException("InvalidParameterValue",
						           "invalid-num-of-types",
						           "TypeName size=" + numTypes);
        }
        
       	DescribeFeatureTypeResponseDocument doc = 
       			DescribeFeatureTypeResponseDocument.Factory.newInstance();
       	DescribeFeatureTypeResponseType response = 
       			doc.addNewDescribeFeatureTypeResponse();

        SchemaDocument.Schema schema = null;
        if (numTypes == 1) {
        	try { 
    		    schema = handleOneFeatureType(typeNames.get(0));
        	} catch (WFSException e) {
                return formatException(e.getErrorCode(),
                                       e.getMessage(),
                                       e.getHandle());
        	}
        } else {
        	schema = handleMultipleFeatureTypes(typeNames);
        }
        response.setSchema(schema);

        return doc.xmlText();
    }
}
