package edu.mit.ll.wfsri.common.featuretable;

/**
 * A feature table: the database table (schema and table name) that stores the
 * instances of one Feature Type, the name and namespace(s) of that Feature Type
 * in its XSD, and the queue its features are published to. Subclasses add the
 * SRID and their own kind of column list.
 */
public class FeatureTable {

	/** Database schema (the producer) owning the table */
	private String schemaName;

	/** Table name */
	private String tableName;

	/** Name of the Feature Type in its XSD */
	private String xsdName;

	/**
	 * Namespace declarations of the Feature Type, as space-separated prefix='uri' pairs.
	 */
	private String xsdNamespaceURI;

	/** Queue the features of this table are published to */
	private String queueName;

	public FeatureTable() {

		super();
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

	public String getXsdName() {

		return xsdName;
	}

	public void setXsdName(String xsdName) {

		this.xsdName = xsdName;
	}

	public String getXsdNamespaceURI() {

		return xsdNamespaceURI;
	}

	public void setXsdNamespaceURI(String xsdNamespaceURI) {

		this.xsdNamespaceURI = xsdNamespaceURI;
	}

	public String getQueueName() {

		return queueName;
	}

	public void setQueueName(String queueName) {

		this.queueName = queueName;
	}

	/**
	 * One "Name = value" line per field, each ending with a newline, so subclasses can append
	 * their own lines.
	 */
	@Override
	public String toString() {

		String s = "Schema Name = " + this.getSchemaName() + "\n";
		s += "Table Name = " + this.getTableName() + "\n";
		s += "XSD Name = " + this.getXsdName() + "\n";
		s += "XSD Namespace URI = " + this.getXsdNamespaceURI() + "\n";
		s += "Queue Name = " + this.getQueueName() + "\n";

		return s;
	}
}
