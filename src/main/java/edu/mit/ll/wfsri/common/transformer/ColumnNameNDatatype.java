package edu.mit.ll.wfsri.common.transformer;

/**
 * 
 * POJO used to temporarily hold the name of a feature table column and its
 * datatype code (1 excluded, 2 temporal, 3 numeric, 4 character).
 * 
 *
 */
public class ColumnNameNDatatype {

	/**
	 * Feature table column name
	 */
	private String name;

	/**
	 * Datatype code of the column. Read directly by the transformers of this
	 * package.
	 */
	int datatype;

	/**
	 * 
	 * @return Column Name String
	 */
	public String getName() {
		return name;
	}

	/**
	 * 
	 * @param name
	 *            Column Name String
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 
	 * @return Datatype code of the column
	 */
	public int getDatatype() {
		return datatype;
	}

	/**
	 * 
	 * @param datatype
	 *            Datatype code of the column
	 */
	public void setDatatype(int datatype) {
		this.datatype = datatype;
	}

}
