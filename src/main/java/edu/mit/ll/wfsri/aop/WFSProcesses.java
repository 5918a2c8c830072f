/*
 * Holds nine request counters, one per WFS operation. The advice classes raise them through the
 * add methods, and JMX reads them through the annotated getters. The constructor zeroes them and
 * then, if the data file exists, reads back a serialized copy and takes its counts, so totals
 * carry over a restart. MonTimers calls saveData every 60 seconds, which writes the whole object
 * back to that file, and reportData at each interval boundary, which writes the counts to a dated
 * text file. reset zeroes the counts without touching either file.
 */
package edu.mit.ll.wfsri.aop;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * <p>&lt;br /&gt;Description: Records various metrics on WFS processes that are accessed at a high level to collect metrics.&lt;/br&gt;&lt;br /&gt;</p>
 */
@ManagedResource(
	objectName="edu.mit.ll.wfsri.aop:name=WFSProcesses",
	description="Counts the number of WFS Core Process requests")
public class WFSProcesses implements WFSProcessesInterface, Serializable {

	/**
	 * Full path of the serialized data file. It is serialized along with the counts, but copyData
	 * takes only the counts, so the path built from the constructor argument is kept.
	 */
	private String filename;
	/**
	 * Ends with a slash, so report file names are appended to it directly.
	 */
	private String reportDir;
	private int numGetCapabilities;
	private int numDescribeFeatureType;
	private int numGetFeature;
	private int numTransaction;
	private int numSubscribe;
	private int numUnsubscribe;
	private int numRenew;
	private int numPause;
	private int numResume;

	/**
	 * Sets up the data and report locations and restores previously saved counts.
	 */
	public WFSProcesses(String configDir) {
		// configDir is used as given: "/opt/wfs" gives /opt/wfs/data/CoreWFSProcesses.dat and
		// /opt/wfs/reports/.
		this.filename = configDir + "/data/CoreWFSProcesses.dat";
		this.reportDir = configDir + "/reports/";
		// Zeroes the counters first, so they stay at zero when no file exists or reading it fails.
		this.reset();

		// Try to read in previously saved class data
		File file = new File(filename);
		if(file.exists()) {
			try {
				FileInputStream fis = new FileInputStream(filename);
				ObjectInputStream in = new ObjectInputStream(fis);
				// Any IOException or ClassNotFoundException, such as one from a truncated file, is
				// only printed, and the zeroed counts remain.
				WFSProcesses temp = (WFSProcesses)in.readObject();
				in.close();
				copyData(temp);
			} catch (IOException e) {
				e.printStackTrace();
			} catch(ClassNotFoundException cnfe) {
				cnfe.printStackTrace();
			}
		}
	}


	@Override
	@ManagedAttribute
	public final int getNumGetCapabilities() {
		return numGetCapabilities;
	}

	public final void addNumGetCapabilities(int num) {
		// Adds num as given, so a negative num lowers the count, and int addition wraps past
		// 2147483647.
		this.numGetCapabilities += num;
	}


	@Override
	@ManagedAttribute
	public final int getNumDescribeFeatureType() {
		return numDescribeFeatureType;
	}

	public final void addNumDescribeFeatureType(int num) {
		this.numDescribeFeatureType += num;
	}


	@Override
	@ManagedAttribute
	public final int getNumGetFeature() {
		return numGetFeature;
	}

	public final void addNumGetFeature(int num) {
		this.numGetFeature += num;
	}


	@Override
	@ManagedAttribute
	public final int getNumTransaction() {
		return numTransaction;
	}

	public final void addNumTransaction(int num) {
		this.numTransaction += num;
	}


	@Override
	@ManagedAttribute
	public final int getNumSubscribe() {
		return numSubscribe;
	}

	public final void addNumSubscribe(int num) {
		this.numSubscribe += num;
	}


	@Override
	@ManagedAttribute
	public final int getNumUnsubscribe() {
		return numUnsubscribe;
	}

	public final void addNumUnsubscribe(int num) {
		this.numUnsubscribe += num;
	}


	@Override
	@ManagedAttribute
	public final int getNumRenew() {
		return numRenew;
	}

	public final void addNumRenew(int num) {
		this.numRenew += num;
	}


	@Override
	@ManagedAttribute
	public final int getNumPause() {
		return numPause;
	}

	public final void addNumPause(int num) {
		this.numPause += num;
	}


	@Override
	@ManagedAttribute
	public final int getNumResume() {
		return numResume;
	}

	public final void addNumResume(int num) {
		this.numResume += num;
	}


	@Override
	@ManagedOperation
	public final void saveData() {
		// Serialize all objects to locally stored file
		try {
			// Opens the file without appending, so each save replaces the last one. If the data
			// directory does not exist, the IOException is printed and nothing is saved.
			FileOutputStream fos = new FileOutputStream(filename);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(this);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Copies the data from a WFS proccesses into this WFS processes
	 *
	 * @param wp - the wfs processes data to copy
	 */
	public final void copyData(WFSProcesses wp) {
		// Copies through the getters, counts only; this object's filename and reportDir are left
		// as they are.
		numGetCapabilities = wp.getNumGetCapabilities();
		numDescribeFeatureType = wp.getNumDescribeFeatureType();
		numGetFeature = wp.getNumGetFeature();
		numTransaction = wp.getNumTransaction();
		numSubscribe = wp.getNumSubscribe();
		numUnsubscribe = wp.getNumUnsubscribe();
		numRenew = wp.getNumRenew();
		numPause = wp.getNumPause();
		numResume = wp.getNumResume();
	}


	@Override
	@ManagedOperation
	public final void reportData() {
		// Open up the report file
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
		// The name uses month, day and four-digit year joined by dashes, so two reports on the
		// same day share a name and the later one replaces the earlier, since append is false.
		String reportname = reportDir + "CoreWFSProcessesReport_"+ sdf.format(Calendar.getInstance().getTime())+".txt";
		try {
			FileWriter fstream = new FileWriter(reportname, false);
			BufferedWriter out = new BufferedWriter(fstream);

			// Print out each metric in plain text format
			out.write("Core WFS Processes Metrics\n");
			out.write("Get Capabilities Requests: "+numGetCapabilities+"\n");
			out.write("Describe Feature Type Requests: "+numDescribeFeatureType+"\n");
			out.write("Get Feature Requests: "+numGetFeature+"\n");
			out.write("Transaction Requests: "+numTransaction+"\n");
			out.write("Subscribe Requests: "+numSubscribe+"\n");
			out.write("Unsubscribe Requests: "+numUnsubscribe+"\n");
			out.write("Renew Requests: "+numRenew+"\n");
			out.write("Pause Requests: "+numPause+"\n");
			out.write("Resume Requests: "+numResume+"\n");

			// close the file
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	@Override
	@ManagedOperation
	public final void reset() {
		// Zeroes only the in-memory counts; the data file keeps the old values until the next
		// saveData.
		numGetCapabilities = 0;
		numDescribeFeatureType = 0;
		numGetFeature = 0;
		numTransaction = 0;
		numSubscribe = 0;
		numUnsubscribe = 0;
		numRenew = 0;
		numPause = 0;
		numResume = 0;
	}

}
