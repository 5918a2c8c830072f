package edu.mit.ll.wfsri.common;

import javax.xml.namespace.QName;

/**
 * 
 * POJO used to hold the database schema and table that store a Feature
 * Type, together with the qualified name of that Feature Type.
 * 
 *
 */
public class SchemaNTable {

	/**
	 * Database schema (the producer) owning the feature table
	 */
	private String schemaName;

	/**
	 * Feature table name
	 */
	private String tableName;

	/**
	 * Qualified name of the Feature Type stored in the table
	 */
	private QName qname;

	/**
	 * 
	 * @return Schema Name String
	 */
	public String getSchemaName() {
		return schemaName;
	}

	/**
	 * 
	 * @param schemaName
	 *            Schema Name String
	 */
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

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
	 * @return Qualified name of the Feature Type
	 */
	public QName getQname() {
		return qname;
	}

	/**
	 * 
	 * @param qname
	 *            Qualified name of the Feature Type
	 */
	public void setQname(QName qname) {
		this.qname = qname;
	}

}
