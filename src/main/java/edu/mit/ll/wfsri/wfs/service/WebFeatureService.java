package edu.mit.ll.wfsri.wfs.service;

/**
 * The interface provides access to various supported operations of the WFS.
 */
public interface WebFeatureService 
{
	/**
	 * Process the given DescribeFeatureType operation request.
	 * @param describeFeatureTypeXml DescribeFeatureType XML request
	 * @return DescribeFeatureType response or Exception response (in XML format)
	 */
	public String describeFeatureType(String describeFeatureTypeXml);
	
	/**
	 * Process the given GetFeature operation request.
	 * @param getFeatureXml GetFeature XML request
	 * @return FeatureCollection response or Exception response (in XML format)
	 */
	public String getFeature(String getFeatureXml);

	/**
	 * Process the given Transaction operation request.
	 * @param transactionXml Transaction XML request
	 * @return Transaction response or Exception response (in XML format)
	 */
	public String transaction(String transactionXml);
}
