/*
 * Holds one dataset's identifier and the time of its latest data, with plain getters and setters;
 * toString renders both values, one per line, for debug logging.
 */
package edu.mit.ll.wfsri.wfs.transaction.dataset;

import java.util.Calendar;

public class Dataset {

	/**
	 * @uml.property  name="datasetID"
	 */
	private String datasetID;
	/**
	 * @uml.property  name="latestDSTime"
	 */
	private Calendar latestDSTime;
	/**
	 * @uml.property  name="datasetID"
	 */
	public String getDatasetID() {
		return datasetID;
	}
	/**
	 * @uml.property  name="datasetID"
	 */
	public void setDatasetID(String datasetID) {
		this.datasetID = datasetID;
	}
	/**
	 * @uml.property  name="latestDSTime"
	 */
	public Calendar getLatestDSTime() {
		return latestDSTime;
	}
	/**
	 * @uml.property  name="latestDSTime"
	 */
	public void setLatestDSTime(Calendar latestDSTime) {
		this.latestDSTime = latestDSTime;
	}	
	
	public String toString() {
		String s = "Dataset ID = " + this.getDatasetID() + "\n";
		// Requires latestDSTime to be set: a null Calendar makes this call throw
		// NullPointerException.
		s = s + "Latest Dataset Time = " + this.getLatestDSTime().toString() + "\n";
		return s;
	}
}
