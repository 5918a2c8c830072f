package edu.mit.ll.wfsri.common.transformer;

/**
 * 
 * POJO used to temporarily hold the table location and spatial column
 * information.
 * 
 *
 */
public class TableNSpatialInfo {

	/**
	 * Feature table name
	 */
	private String tableName;
	
	/**
	 *  Spatial column. Geometry.
	 */
	private String spatialColumnName;
	
	/**
	 * SRS Id. Used in transformation request.
	 */
	private int srsId;

	/**
	 * 
	 * @return Table Name String
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * 
	 * @param tableName
	 *            Table Name String
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * 
	 * @return The column name of the spatial column
	 */
	public String getSpatialColumnName() {
		return spatialColumnName;
	}

	/**
	 * 
	 * @param spatialColumnName
	 *            The column name of the spatial column
	 */
	public void setSpatialColumnName(String spatialColumnName) {
		this.spatialColumnName = spatialColumnName;
	}

	/**
	 * 
	 * @return Spatial reference system id
	 */
	public int getSrsId() {
		return srsId;
	}

	/**
	 * 
	 * @param srsId
	 *            Spatial reference system id
	 */
	public void setSrsId(int srsId) {
		this.srsId = srsId;
	}

}
