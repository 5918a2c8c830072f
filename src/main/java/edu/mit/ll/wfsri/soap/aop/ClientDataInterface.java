/*
 * Declares the per-user and overall request counts and sizes, plus the save, report and reset
 * operations that ClientData implements.
 */
package edu.mit.ll.wfsri.soap.aop;

public interface ClientDataInterface {
	
	public int getNumUserRequests(final String user);
	public int getNumRequests();
	public long getUserRequestSize(final String user);
	public Double getAverageUserRequestSize(final String user);
	public long getTotalRequestSize();
	public double getAverageRequestSize();
	void saveData();
	void reportData();
	void reset();
	
}
