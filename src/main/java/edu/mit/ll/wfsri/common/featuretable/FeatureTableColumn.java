package edu.mit.ll.wfsri.common.featuretable;

/**
 * A column of a feature table: the database column, the XSD element or
 * attribute of the Feature Type it holds, their datatypes, and the kind of
 * data it holds (0 other, 1 spatial, 2 temporal, 3 numeric, 4 character; see
 * AdministratorConstants).
 */
public class FeatureTableColumn {

	/** Database column name */
	private String columnName;

	/** SQL datatype of the column, such as VARCHAR2(4000), NUMBER or SDO_GEOMETRY */
	private String xsdSqlDatatype;

	/** Unprefixed XSD datatype of the element or attribute, such as string */
	private String xsdDatatype;

	/**
	 * Path of the element or attribute within the Feature Type. Attribute paths have the form
	 * "path@attr".
	 */
	private String xsdName;

	/** True when the column holds an XSD attribute, false when it holds an element */
	private boolean xsdAttribute;

	/** Kind of data held: 0 other, 1 spatial, 2 temporal, 3 numeric, 4 character */
	private int columnDatatype;

	public FeatureTableColumn() {

		super();
	}

	public String getColumnName() {

		return columnName;
	}

	public void setColumnName(String columnName) {

		this.columnName = columnName;
	}

	public String getXsdSqlDatatype() {

		return xsdSqlDatatype;
	}

	public void setXsdSqlDatatype(String xsdSqlDatatype) {

		this.xsdSqlDatatype = xsdSqlDatatype;
	}

	public String getXsdDatatype() {

		return xsdDatatype;
	}

	public void setXsdDatatype(String xsdDatatype) {

		this.xsdDatatype = xsdDatatype;
	}

	public String getXsdName() {

		return xsdName;
	}

	public void setXsdName(String xsdName) {

		this.xsdName = xsdName;
	}

	public boolean isXsdAttribute() {

		return xsdAttribute;
	}

	public void setXsdAttribute(boolean xsdAttribute) {

		this.xsdAttribute = xsdAttribute;
	}

	public int getColumnDatatype() {

		return columnDatatype;
	}

	public void setColumnDatatype(int columnDatatype) {

		this.columnDatatype = columnDatatype;
	}

	/**
	 * One "Name = value" line per field, each ending with a newline, so subclasses can append
	 * their own lines.
	 */
	@Override
	public String toString() {

		String s = "Column Name = " + this.getColumnName() + "\n";
		s += "SQL Datatype = " + this.getXsdSqlDatatype() + "\n";
		s += "XSD Datatype = " + this.getXsdDatatype() + "\n";
		s += "XSD Name = " + this.getXsdName() + "\n";
		s += "XSD Attribute = " + this.isXsdAttribute() + "\n";
		s += "Column Datatype = " + this.getColumnDatatype() + "\n";

		return s;
	}
}
