package edu.mit.ll.wfsri.admin.featuretable;

/**
 * Holds one wfs_adminfeature row: a producer's feature table with its primary key and spatial
 * columns.
 */
public class DBSchema {

	private String schemaName;

	private String tableName;

	private String primaryKey;

	private String spatialColumn;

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

	public String getPrimaryKey() {

		return primaryKey;
	}

	public void setPrimaryKey(String primaryKey) {

		this.primaryKey = primaryKey;
	}

	public String getSpatialColumn() {

		return spatialColumn;
	}

	public void setSpatialColumn(String spatialColumn) {

		this.spatialColumn = spatialColumn;
	}

	/**
	 * One "Name = value" line per field, each ending with a newline.
	 */
	@Override
	public String toString() {

		String s = "Schema Name = " + this.getSchemaName() + "\n";
		s += "Table Name = " + this.getTableName() + "\n";
		s += "Primary Key = " + this.getPrimaryKey() + "\n";
		s += "Spatial Column = " + this.getSpatialColumn() + "\n";

		return s;
	}
}
