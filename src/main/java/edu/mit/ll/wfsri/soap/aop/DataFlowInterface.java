package edu.mit.ll.wfsri.soap.aop;

/**
 * Interface for the DataFlow class that allows access
 * to certain statistics, as well as manage the collection
 * of data through JMX
 */
public interface DataFlowInterface {
	/**
	 * Window statistics from DataFlow plus the add methods and JMX operations; the counters and
	 * the raw sample lists are only on the class.
	 */
	public double getAverageRequestSize();
	public double getAverageResponseSize();
	public double getRequestDataPerSecond();
	public double getResponseDataPerSecond();
	public long getRequestMax();
	public long getResponseMax();
	public long getRequestMin();
	public long getResponseMin();
	public void addRequest(long requestSize);
	public void addResponse(long responseSize);
	public void saveData();
	public void reportData();
	public void reset();
}
