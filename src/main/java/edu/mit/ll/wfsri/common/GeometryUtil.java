package edu.mit.ll.wfsri.common;

import edu.mit.ll.wfsri.wfs.transaction.jpub.sdo.SdoElemInfoArray;
import edu.mit.ll.wfsri.wfs.transaction.jpub.sdo.SdoGeometry;
import edu.mit.ll.wfsri.wfs.transaction.jpub.sdo.SdoOrdinateArray;
import edu.mit.ll.wfsri.wfs.transaction.jpub.sdo.SdoPointType;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.util.GML3g;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlObject;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is responsible for reading and manipulating GML geometries.
 */
public class GeometryUtil {
	private static final Log logger = LogFactory.getLog(GeometryUtil.class);
	
	private DataSource datasource = null;
	
	/**
	 * This constructor initializes the datasource value for database access.
	 * 
	 * @param datasource
	 */
	public GeometryUtil(DataSource datasource) {
		this.datasource = datasource;
	}

	/**
	 * This method returns an SDO geometry object based on the given GML
	 * XmlObject. The geometry of the last GML node found is returned; if no
	 * GML node is found a null object is returned.
	 * 
	 * @param xmlObject
	 * @return an SDO geometry object corresponding to the given GML geometry
	 */
	public SdoGeometry createSdoGeometry(XmlObject xmlObject) {
		
		DOMParser parser = new DOMParser();
		SdoGeometry sgeom = null;
		try {
			parser.parse(new ByteArrayInputStream(xmlObject.toString().getBytes()));
		} catch (Exception e) {
			logger.error("createSdoGeometry(XmlObject)", e);
		}
		XMLDocument doc = (XMLDocument) parser.getDocument();
		List<Node> n = new ArrayList<Node>();
		visitForGmlNodes(doc, n);
		for (Node node : n) {
			sgeom = createSdoGeometry(node);
		}
		return sgeom;
	}
	
	/**
	 * This method returns an SDO geometry object based on the given GML
	 * DOM Node. This method transforms the GML node into an SDO_GEOMETRY
	 * binary format (JGeometry) and then imports that into the final JPUB object.
	 * 
	 * @param n
	 * @return an SDO geometry object corresponding to the given GML geometry
	 */
	public SdoGeometry createSdoGeometry(Node n) {
		JGeometry geom = null;
		
		// set the SRSname as the value from the DB associated with the SRS string
		Node srsname = n.getAttributes().getNamedItem("srsName");
		if (srsname != null) {
			String srsStr = srsname.getNodeValue();

			int srsId = selectSRSId(srsStr);
			srsname.setNodeValue("SDO:" + String.valueOf(srsId));
		}
		
		Node srsdim = n.getAttributes().getNamedItem("srsDimension");
		String srsDimVal = null;
		if (srsdim != null) {
			srsDimVal = srsdim.getNodeValue();
		}
		try {
			// convert GML node into a JGeometry object
			geom = GML3g.fromNodeToGeometry(n);
		} catch (Exception e) {
			logger.error("createSdoGeometry(Node)", e);
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		// without srsDimension the geometry's own dimension is used
		if (srsDimVal != null && geom.getDimensions() == Integer.parseInt(srsDimVal)) {
			srsDimVal = null;
		}
		// import the JGeometry object into the JPUB object
		SdoGeometry sgeom = createSdoGeometry(geom, srsDimVal);
		return sgeom;
	}

	/**
	 * This method returns an SDO geometry object created based on the given
	 * JGeometry object.
	 * 
	 * @param geom
	 * @param srsDimVal 
	 * @return an SDO geometry object corresponding to the given JGeometry object
	 */
	private SdoGeometry createSdoGeometry(JGeometry geom, String srsDimVal) {
		SdoGeometry sgeom = new SdoGeometry();
		try {
			// set the SDO values converting ints to strings too bigdeciamls
			if (srsDimVal == null) {
				sgeom.setSdoGtype(new BigDecimal(Integer.toString(geom.getDimensions())+"00"+Integer.toString(geom.getType())));
			} else {
				sgeom.setSdoGtype(new BigDecimal(srsDimVal+"00"+Integer.toString(geom.getType())));
			}
			
			sgeom.setSdoSrid(new BigDecimal(Integer.toString(geom.getSRID())));
			double[] point_values = geom.getPoint();
			if (point_values != null) {
				SdoPointType point = createSdoPoint(point_values);
				sgeom.setSdoPoint(point);
			}
			
			int[] intArray = geom.getElemInfo();
			if (intArray != null) {
				SdoElemInfoArray elemInfos = createSdoElemInfo(intArray);
				sgeom.setSdoElemInfo(elemInfos);
			}
			
			double[] dblArray = geom.getOrdinatesArray();
			if (dblArray != null) {
				SdoOrdinateArray ordinates = createSdoOrdinates(dblArray);
				sgeom.setSdoOrdinates(ordinates);
			}
		} catch (SQLException e) {
			logger.error("createSdoGeometry(JGeometry)", e);
		}
		
		return sgeom;
	}
	
	/**
	 * This method returns an SDO point object created based on the given
	 * double array parameter.
	 * 
	 * @param point_values
	 * @return an SDO point object corresponding to the given double array
	 */
	private SdoPointType createSdoPoint(double[] point_values) {
		SdoPointType point = new SdoPointType();
		
		try {
			if (point_values.length > 0) point.setX(BigDecimal.valueOf(point_values[0]));
			if (point_values.length > 1) point.setY(BigDecimal.valueOf(point_values[1]));
			if (point_values.length > 2) point.setZ(BigDecimal.valueOf(point_values[2]));
		} catch (SQLException e) {
			logger.error("createSdoPoint(double[])", e);
		}
		
		return point;
	}
	
	/**
	 * This method returns an SDO element info object created based on the given
	 * integer array parameter.
	 * 
	 * @param intArray
	 * @return an SDO element info object correspondign to the given integer array
	 */
	private SdoElemInfoArray createSdoElemInfo(int[] intArray) {
		BigDecimal[] decArray = new BigDecimal[intArray.length];
		for (int i = 0; i < intArray.length; i++) {
			decArray[i] = new BigDecimal(Integer.toString(intArray[i]));
		}
		
		SdoElemInfoArray elemInfos = new SdoElemInfoArray();
		try {
			elemInfos.setArray(decArray);
		} catch (SQLException e) {
			logger.error("createSdoElemInfo(int[])", e);
		}
		
		return elemInfos;
	}
	
	/**
	 * This method returns an SDO ordinate object created based on the given
	 * double array parameter.
	 * 
	 * @param dblArray
	 * @return an SDO ordinate object converted from the given double array
	 */
	private SdoOrdinateArray createSdoOrdinates(double[] dblArray) {
		BigDecimal[] decArray = new BigDecimal[dblArray.length];
		for (int i = 0; i < dblArray.length; i++) {
			decArray[i] = BigDecimal.valueOf(dblArray[i]);
		}
		
		SdoOrdinateArray ordinates = new SdoOrdinateArray();
		try {
			ordinates.setArray(decArray);
		} catch (SQLException e) {
			logger.error("createSdoOrdinates(double[])", e);
		}
		
		return ordinates;
	}
	
	/**
	 * This method collects the GML nodes below the top node.
	 * 
	 * @param node
	 * @param nodeList
	 */
	private void visitForGmlNodes(Node node, List<Node> nodeList) {
		// a GML node is collected and its children are not visited
		if (node.getNamespaceURI() != null && node.getNamespaceURI().equalsIgnoreCase("http://www.opengis.net/gml/3.2")) {
			logger.debug(node.getNodeName());
			nodeList.add(node);
			return;
		}
		
		NodeList list = node.getChildNodes();

		for (int i = 0; i < list.getLength(); i++) {
			Node childNode = list.item(i);
			visitForGmlNodes(childNode, nodeList);
		}
	}
	
	/**
	 * This method returns the SRID associated with the SRS name.
	 * 
	 * @param srsname
	 * @return the SRID as an integer
	 */
	public int selectSRSId(String srsname) {
		JdbcTemplate jdbctemplate = new JdbcTemplate(datasource);
		String query = "SELECT sdo_srid FROM mdsys.srsnamespace_table " +
				"WHERE srsnamespace = ?";
		if (logger.isDebugEnabled()) {
			logger.debug("selectSRSId(String) - Query: " + query);
		}
		int srid = 0;
		try {
			srid = jdbctemplate.queryForInt(query, new Object[] { srsname });
		} catch (DataAccessException e) {
			if (logger.isErrorEnabled()) {
				logger.error("selectSRSId(String)", e);
			}
			return srid;
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("selectSRSId(String) - srsname: " + srsname);
		}

		return srid;
	}
	
}
