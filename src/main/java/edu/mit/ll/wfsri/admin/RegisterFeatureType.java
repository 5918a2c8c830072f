/*
 * Holds the settings for registering one feature type. The object is filled either through setters
 * after the no-argument constructor or from a properties file by the two-argument constructor.
 * Loading looks up the producer id through ProducerAdministrator using the schemaName property,
 * resolves the two description file names against the classpath into File objects, and copies the
 * remaining string properties across. The loader never touches the alias, the two XMLType
 * descriptions, columnInfo or srsNsAlias, so only callers set those.
 */
package edu.mit.ll.wfsri.admin;

import java.io.File;
import java.net.URI;

import javax.sql.DataSource;

import oracle.xdb.XMLType;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RegisterFeatureType {
	
	private static final Log logger = LogFactory.getLog(ProducerAdministrator.class);
	
	/**
	 * Set from the schemaName lookup, so it is -1 when that name is unknown or the query fails.
	 */
	private int producerId;
	private String featuretypeName;
	private String featuretypeURL;
	private String featuretypeAlias;
	private File featuretypeDescFile;
	private File describeFeaturetypeFile;
	/**
	 * Neither XMLType field is filled from the properties file; both stay null until a setter is
	 * called.
	 */
	private XMLType featuretypeDesc;
	private XMLType describeFeaturetype;
	private String schemaLocation;
	private String schemaName;
	private String tableName;
	private String pKeyCol;
	private String[] columnInfo;
	private String pSpatialCol;
	private String featureMemberNS;
	private String featureMemberName;
	private String srsNS;
	private String srsNsAlias;
	/**
	 * Holds the mandatoryColumns property split into its separate values.
	 */
	private String[] mandatoryColInfo;
	/**
	 * True only when the gmlVersion property is exactly "GML31".
	 */
	private boolean gml31;
	/**
	 * The loader always resets both flags to false, so only the setters can turn them on.
	 */
	private boolean reuse;
	private boolean sharer; 

	public int getProducerId() {
		return producerId;
	}

	public void setProducerId(int producerId) {
		this.producerId = producerId;
	}

	public String getFeaturetypeName() {
		return featuretypeName;
	}

	public void setFeaturetypeName(String featuretypeName) {
		this.featuretypeName = featuretypeName;
	}

	public String getFeaturetypeURL() {
		return featuretypeURL;
	}

	public void setFeaturetypeURL(String featuretypeURL) {
		this.featuretypeURL = featuretypeURL;
	}	

	public String getFeaturetypeAlias() {
		return featuretypeAlias;
	}

	public void setFeaturetypeAlias(String featuretypeAlias) {
		this.featuretypeAlias = featuretypeAlias;
	}

	public File getFeaturetypeDescFile() {
		return featuretypeDescFile;
	}

	public void setFeaturetypeDescFile(File featuretypeDescFile) {
		this.featuretypeDescFile = featuretypeDescFile;
	}

	public File getDescribeFeaturetypeFile() {
		return describeFeaturetypeFile;
	}

	public void setDescribeFeaturetypeFile(File describeFeaturetypeFile) {
		this.describeFeaturetypeFile = describeFeaturetypeFile;
	}

	public XMLType getFeaturetypeDesc() {
		return featuretypeDesc;
	}

	public void setFeaturetypeDesc(XMLType featuretypeDesc) {
		this.featuretypeDesc = featuretypeDesc;
	}

	public XMLType getDescribeFeaturetype() {
		return describeFeaturetype;
	}

	public void setDescribeFeaturetype(XMLType describeFeaturetype) {
		this.describeFeaturetype = describeFeaturetype;
	}

	public String getSchemaLocation() {
		return schemaLocation;
	}

	public void setSchemaLocation(String schemaLocation) {
		this.schemaLocation = schemaLocation;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getpKeyCol() {
		return pKeyCol;
	}

	public void setpKeyCol(String pKeyCol) {
		this.pKeyCol = pKeyCol;
	}

	/**
	 * Returns the stored array itself, so changes a caller makes to it are seen by this object.
	 */
	public String[] getColumnInfo() {
		return columnInfo;
	}

	public void setColumnInfo(String[] columnInfo) {
		this.columnInfo = columnInfo;
	}

	public String getpSpatialCol() {
		return pSpatialCol;
	}

	public void setpSpatialCol(String pSpatialCol) {
		this.pSpatialCol = pSpatialCol;
	}

	public String getFeatureMemberNS() {
		return featureMemberNS;
	}

	public void setFeatureMemberNS(String featureMemberNS) {
		this.featureMemberNS = featureMemberNS;
	}

	public String getFeatureMemberName() {
		return featureMemberName;
	}

	public void setFeatureMemberName(String featureMemberName) {
		this.featureMemberName = featureMemberName;
	}

	public String getSrsNS() {
		return srsNS;
	}

	public void setSrsNS(String srsNS) {
		this.srsNS = srsNS;
	}

	public String getSrsNsAlias() {
		return srsNsAlias;
	}

	public void setSrsNsAlias(String srsNsAlias) {
		this.srsNsAlias = srsNsAlias;
	}

	public String[] getMandatoryColInfo() {
		return mandatoryColInfo;
	}

	public void setMandatoryColInfo(String[] mandatoryColInfo) {
		this.mandatoryColInfo = mandatoryColInfo;
	}

	public boolean isGml31() {
		return gml31;
	}

	public void setGml31(boolean gml31) {
		this.gml31 = gml31;
	}

	public boolean isReuse() {
		return reuse;
	}

	public void setReuse(boolean reuse) {
		this.reuse = reuse;
	}

	public boolean isSharer() {
		return sharer;
	}

	public void setSharer(boolean sharer) {
		this.sharer = sharer;
	}

	/**
	 * Loads the named properties file and fills this object from it, using the datasource for the
	 * producer lookup. A ConfigurationException is caught and logged here rather than thrown to
	 * the caller.
	 */
	public RegisterFeatureType(String ftFile, DataSource datasource){
		PropertiesConfiguration properties = null;		
			
		try {properties = new PropertiesConfiguration(ftFile);}
		
		catch (ConfigurationException e) {
			logger.error("RegisterFeatureType(String, DataSource)", e);			
		}
		
		loadRegisterFeatureType(properties, datasource);
	}
	
	/**
	 * Leaves every field at its default so the caller can fill it through setters.
	 */
	public RegisterFeatureType(){}
	
	/**
	 * Fills the fields of this instance in place. A property missing from the file comes back from
	 * getString as null and is stored as null.
	 */
	private RegisterFeatureType loadRegisterFeatureType(PropertiesConfiguration properties, DataSource datasource){
		// Retrieve the producer id dynamically from the properties file's 
		// schema name property and the datasource object.
		ProducerAdministrator pAdmin = new ProducerAdministrator(datasource);
		// The id is found by matching the schemaName property, upper-cased, against wfs_producer;
		// the file itself carries no producer id.
		int producerID = pAdmin.retrieveProducerId(properties.getString("schemaName"));		
		
		if (logger.isDebugEnabled()){
			logger.debug("loadRegisterFeatureType(PropertiesConfiguration, DataSource) - Producer ID: " + producerID);
		}
		
		// Resolve the description files listed in the properties file from the classpath.
		String fullFeaturetypeDescFile = properties.getString("featuretypeDescFile");
		
		if (logger.isDebugEnabled()){
			logger.debug("loadRegisterFeatureType(PropertiesConfiguration, DataSource) - Featuretype Desc File: " +
					fullFeaturetypeDescFile);			
		}
		
		// getResource returns null when the name is not on the classpath, which throws
		// NullPointerException here. The URL's path is percent-encoded (a space becomes %20), so it
		// is decoded as a URI's; it names a real file only when the resource lies in a directory
		// rather than inside a jar.
		File featuretypeDescFile = new File( URI.create(getClass().getClassLoader().getResource(fullFeaturetypeDescFile).toString()).getSchemeSpecificPart() );	

		String fullDescribeFeaturetypeFile = properties.getString("describeFeatureTypeFile");
		
		if (logger.isDebugEnabled()){
			logger.debug("loadRegisterFeatureType(PropertiesConfiguration, DataSource) - Describe Featuretype File: " +
					fullDescribeFeaturetypeFile);
		}
		// Resolved the same way as the description file above, so the same classpath and directory
		// conditions apply.
		File describeFeaturetypeFile = new File(URI.create(getClass().getClassLoader().getResource(fullDescribeFeaturetypeFile).toString()).getSchemeSpecificPart());
						
		// Fields are assigned only after both classpath lookups have succeeded, so an exception
		// above leaves every field unset.
		this.setProducerId(producerID);		
		this.setFeaturetypeURL(properties.getString("featuretypeURL"));
		this.setSrsNS(properties.getString("srsNS"));
		this.setpKeyCol(properties.getString("pKeyCol"));
		this.setTableName(properties.getString("tableName"));
		this.setpSpatialCol(properties.getString("pSpatialCol"));
		this.setSchemaName(properties.getString("schemaName"));
		this.setFeaturetypeName(properties.getString("featuretypeName"));
		this.setFeaturetypeDescFile(featuretypeDescFile);
		this.setDescribeFeaturetypeFile(describeFeaturetypeFile);
		this.setSchemaLocation(properties.getString("schemaLocation"));
		this.setFeatureMemberNS(properties.getString("featureMemberNS"));
		this.setFeatureMemberName(properties.getString("featureMemberName"));
		// getStringArray splits the value on the configuration's list delimiter, a comma by
		// default, so "ID,NAME" gives ["ID", "NAME"]; an absent key gives an empty array.
		this.setMandatoryColInfo(properties.getStringArray("mandatoryColumns"));	
		
		// getProperty returns the raw value, so any other text, a different case such as "gml31",
		// or a missing key leaves gml31 false.
		if (!"GML31".equals(properties.getProperty("gmlVersion"))){
			this.setGml31(false);
		} else {
			this.setGml31(true);
		}
		
		// These properties are not loaded from the file; leave them at false.
		this.setReuse(false);
		this.setSharer(false);
				
		if (logger.isDebugEnabled()){
			logger.debug("loadRegisterFeatureType(PropertiesConfiguration, DataSource) - Featuretype URL: " +
					this.getFeaturetypeURL());
			logger.debug("loadRegisterFeatureType(PropertiesConfiguration, DataSource) - Srs Namespace: " +
					this.getSrsNS());
			logger.debug("loadRegisterFeatureType(PropertiesConfiguration, DataSource) - Primary Key Column: " +
					this.getpKeyCol());
			logger.debug("loadRegisterFeatureType(PropertiesConfiguration, DataSource) - Table Name: " +
					this.getTableName());
			logger.debug("loadRegisterFeatureType(PropertiesConfiguration, DataSource) - Primary Spatial Column: " +
					this.getpSpatialCol());
			logger.debug("loadRegisterFeatureType(PropertiesConfiguration, DataSource) - Schema Name: " +
					this.getSchemaName());
			logger.debug("loadRegisterFeatureType(PropertiesConfiguration, DataSource) - Featuretype Name: " +
					this.getFeaturetypeName());
			logger.debug("loadRegisterFeatureType(PropertiesConfiguration, DataSource) - Schema Location: " +
					this.getSchemaLocation());
			logger.debug("loadRegisterFeatureType(PropertiesConfiguration, DataSource) - Feature Member Namespace: " +
					this.getFeatureMemberNS());
			logger.debug("loadRegisterFeatureType(PropertiesConfiguration, DataSource) - Feature Member Name: " +
					this.getFeatureMemberName());
			// No null check is needed here because getStringArray returns an empty array for a
			// missing key, in which case nothing is logged.
			for (int i = 0; i < this.getMandatoryColInfo().length; i++)
				logger.debug("loadRegisterFeatureType(PropertiesConfiguration, DataSource) - Mandatory Column: " +
						this.getMandatoryColInfo()[i]);
			
		}
		// The constructor discards this return value; the loaded state is already in the fields
		// set above.
		return this;
	}
}
