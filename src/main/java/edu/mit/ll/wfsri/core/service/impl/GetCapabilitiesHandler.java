package edu.mit.ll.wfsri.core.service.impl;

import edu.mit.ll.wfsri.common.DatabaseUtil;
import edu.mit.ll.wfsri.common.handler.Handler;
import edu.mit.ll.wsn.common.WebServicesNotificationUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import net.opengis.ows.x11.OperationsMetadataDocument;
import net.opengis.ows.x11.ServiceProviderDocument;
import net.opengis.wfs.v2.FeatureTypeListType;
import net.opengis.wfs.v2.FeatureTypeType;
import net.opengis.wfs.v2.GetCapabilitiesDocument;
import net.opengis.wfs.v2.GetCapabilitiesType;
import net.opengis.wfs.v2.WFSCapabilitiesDocument;
import net.opengis.wfs.v2.WFSCapabilitiesType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;

/**
 * Retrieves the WFS capabilities document.  The 
 * {@link #execute(java.lang.String) execute()} 
 * method takes a string representation of 
 * {@link net.opengis.wfs.v2.GetCapabilitiesDocument GetCapabilities}
 * and returns the WFS capabilities document, 
 * {@link net.opengis.wfs.v2.WFSCapabilitiesDocument GetCapabilitiesResponse},
 * in string form.
 */
public class GetCapabilitiesHandler extends Handler {
	
	private static final Log logger = LogFactory.getLog(GetCapabilitiesHandler.class);
	
	/**
	 * Shared base document. execute copies it for each request and never edits it directly. It
	 * must be set before execute runs.
	 */
	private WFSCapabilitiesDocument capabilitiesBase = null;
	private String serviceProviderXml = null;
	private String opsMetadataXml = null;
	

	public GetCapabilitiesHandler(DataSource datasource) {
		super(datasource);
	}
	
	/**
	 * Section names are matched with List.contains, so case must match exactly. Only these three
	 * sections are ever removed here.
	 */
	private void removeUnrequestedSections(List<String> requestedSectionsList, WFSCapabilitiesType response) {
		if(!requestedSectionsList.contains("ServiceIdentification") && response.isSetServiceIdentification()){
			response.unsetServiceIdentification();
			if(logger.isDebugEnabled())
				logger.debug("removeUnrequestedSections( List<String>, WFSCapabilitiesType) - Removing ServiceIdentification section");
		}
		if(!requestedSectionsList.contains("ServiceProvider") && response.isSetServiceProvider()){
			response.unsetServiceProvider();
			if(logger.isDebugEnabled())
				logger.debug("removeUnrequestedSections(List<String>, WFSCapabilitiesType) - Removing ServiceProvider section");
		}
		if(!requestedSectionsList.contains("OperationsMetadata") && response.isSetOperationsMetadata()){
			response.unsetOperationsMetadata();
			if(logger.isDebugEnabled())
				logger.debug("removeUnrequestedSections(List<String>, WFSCapabilitiesType) - Removing OperationsMetadata section");
		}		
	}
	
	private void customizeSections(WFSCapabilitiesType response){		
	    
        //Customize ServiceProvider
        if(response.isSetServiceProvider() && ( serviceProviderXml != null && !serviceProviderXml.equals("") ) ) {
            ServiceProviderDocument doc = null;
            try (InputStream input = new FileInputStream(new File(serviceProviderXml))) {
                doc = ServiceProviderDocument.Factory.parse(input);
            } catch(Exception e) {
                // On a read or parse failure the base ServiceProvider section stays in the
                // response.
                logger.error("customizeSections(WFSCapabilitiesType)", e);
                return;
            }
        		
            response.setServiceProvider(doc.getServiceProvider());
        }
	
        //Customize OperationsMetadata
        if(response.isSetOperationsMetadata() && ( opsMetadataXml != null && !opsMetadataXml.equals("") ) ) {
          OperationsMetadataDocument doc = null;
          try (InputStream input = new FileInputStream(new File(opsMetadataXml))) {
              doc = OperationsMetadataDocument.Factory.parse(input);
          } catch(Exception e) {	    	  
        	  logger.error("customizeSections(WFSCapabilitiesType)", e);
        	  return;
          }     		
          response.setOperationsMetadata(doc.getOperationsMetadata());
        }
        	
	}
	
	private void addCurrentFeatureTypeList(WFSCapabilitiesType response){
		DatabaseUtil util = new DatabaseUtil(datasource);
		// Reads the featuredesc of every producer row. Rows whose XML fails to parse are logged
		// and skipped, not fatal.
		ArrayList<String> results = util.retrieveXmltypesAsStrings("SELECT featuredesc FROM wfs_featureproducer");
		if(logger.isDebugEnabled())
			logger.debug("addCurrentFeatureTypeList(WFSCapabilitiesType) - Results size: " + results.size());
		// With no rows, no FeatureTypeList element is added at all.
		if(results.size() > 0)	{
			FeatureTypeListType features = response.addNewFeatureTypeList();
			for(int i = 0; i < results.size(); i++){				
				FeatureTypeType f = null;
				String xml = results.get(i);
				try {
					f = FeatureTypeType.Factory.parse(xml);
				} catch (XmlException e) {
					if(logger.isErrorEnabled())
						logger.error("addCurrentFeatureTypeList(WFSCapabilitiesType)", e);
					continue; //skip this one.
				}
				
				//Copy the FeatureType into the list through cursors
				XmlCursor listcursor = features.newCursor();
				// Moves from the list's start tag to just inside it, so the copy lands as a child
				// of the list.
				listcursor.toNextToken();
				XmlCursor fttcursor = f.newCursor();
				// Moves from the fragment's document start onto the FeatureType element itself, so
				// the whole element is copied.
				fttcursor.toNextToken();
				fttcursor.copyXml(listcursor); //adds the newFeatureTypes to the old list
				if(logger.isDebugEnabled())
					logger.debug("addCurrentFeatureTypeList(WFSCapabilitiesType) - Added Feature Type: " + f.xmlText());
			}
		}
	}


	/**
	 * Executes the logic of the operation.  Validates the base
	 * WFS capabilities document, checks the requested service,
	 * removes any unrequested sections, customizes the configured
	 * sections and adds the current feature type list.
	 * 
	 * @param xml a string representation of the XML file to work on
	 * 
	 * @return a string representation of the WFS document 
	 */
	@Override
	public String execute(String xml) {
	 
	    WebServicesNotificationUtil util = new WebServicesNotificationUtil();
	    // A null result means the base document is valid. Any messages point to a configuration
	    // error, not to the request.
	    ArrayList<String> errMsgs = util.validateXml(capabilitiesBase);
	    if(errMsgs!=null){//capabilities xml used as a look up resource is invalid (config file error)
	      if(logger.isDebugEnabled())
	        logger.error("execute(String) - Base GetCapabilities XML is invalid.");
	      return formatException("OperationProcessingFailed", errMsgs, "GetCapabilities");	
	    }
	    
	    GetCapabilitiesDocument d = null;
		try {
			d = GetCapabilitiesDocument.Factory.parse(xml);
		} catch (XmlException e) {
			if(logger.isDebugEnabled())
				logger.error("getCapabilities(String)", e);
			return formatException("OperationParsingFailed", "parse-failure", "GetCapabilities");
		}
		GetCapabilitiesType request = d.getGetCapabilities();
		
        // A missing or empty service value is accepted. Any other value must be WFS, compared
        // ignoring case.
        if(request.getService()!=null && !request.getService().equals("")){
  		  if(!request.getService().equalsIgnoreCase("WFS")){
  			  logger.error("getCapabilities(String) - Unsupported service: " + request.getService());
  			  return formatException("InvalidParameterValue", "unsupported-service", ("service="+request.getService()));
  		  }
        }
		
		// Works on a copy so that one request's section removal cannot change what later requests
		// see.
		WFSCapabilitiesDocument response = (WFSCapabilitiesDocument)capabilitiesBase.copy();
		WFSCapabilitiesType t = response.getWFSCapabilities();
		// Without a Sections element every section is kept.
		if(request.isSetSections()){
			
			//removesSections that aren't requested
			List<String> requestedSectionsList = request.getSections().getSectionList();
			removeUnrequestedSections(requestedSectionsList, t);
		}
		
		//Customize some of the service sections from the configured XML files
		customizeSections(t);
		
		/*
		 * remove the current dummy node, and set it to a 
		 * list of featuretypes in the wfs_featureproducer table. If none, then
		 * the element stays removed.
		 */
		if(t.isSetFeatureTypeList()){
			// Whatever FeatureTypeList the base document holds is always discarded and rebuilt
			// from the database.
			t.unsetFeatureTypeList();
		}		
		addCurrentFeatureTypeList(t);
		
		return response.xmlText();		
	}

	/**
	 * Sets the capabilities base document.
	 * 
	 * @param capabilitiesBase the capabilities document used as base
	 */
	public void setCapabilitiesBase(WFSCapabilitiesDocument capabilitiesBase)
	{
		this.capabilitiesBase = capabilitiesBase;
	}
	
	/**
	 * @param serviceProviderXml the serviceProviderXml to set
	 */
	public void setServiceProviderXml(String serviceProviderXml)
	{
		this.serviceProviderXml = serviceProviderXml;
	}
	
	/**
	 * @param opsMetadataXml the opsMetadataXml to set
	 */
	public void setOpsMetadataXml(String opsMetadataXml)
	{
		this.opsMetadataXml = opsMetadataXml;
	}
	
}
