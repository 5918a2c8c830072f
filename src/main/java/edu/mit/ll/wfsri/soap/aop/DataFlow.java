package edu.mit.ll.wfsri.soap.aop;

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
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * The purpose of this class is to track the amount of data flowing into
 * and out of the core.  This will allow for identification of trends 
 * or spikes in the load of data.  This class will also be designed to
 * allow for the same JXM capabilities as the other monitoring.
 * This class implements DataFlowInterface which allows a user to access
 * the useful data that is collected, as well as manage the collection
 * of data through JMX
 * @see edu.mit.ll.wfsri.soap.aop.DataFlowInterface
 */
@ManagedResource(objectName = "edu.mit.ll.wfsri.soap.aop:name=SoapDataFlow", 
		description = "Track the amount of data flowing into the wfsri-soap")
public class DataFlow implements DataFlowInterface, Serializable{

	/**
	 * Semaphore objects for requests and responses
	 */
    private static Semaphore MUTEX = new Semaphore(1);
    /**
     * Both semaphores are static, so one permit is shared by all DataFlow instances. Requests and
     * responses lock separately and do not block each other.
     */
    private static Semaphore MUTEX2 = new Semaphore(1);
    private static final int DEPTH = 2;
    
    /**
     * This is the length in seconds of the window of samples
     * that are kept for measuring.
     */
    private static final int TIME = 600;
    
    /**
     * This is a modification factor to convert between seconds
     * and milliseconds.  TIME is stored in seconds, but date.getTime()
     * measures time in milliseconds.  This value allows for conversion
     */
    private static final int SECONDS_TO_MILLISECONDS = 1000;
    
    /**
     * This is the index which stores the data value
     */
    private static final int DATA = 0;
    
    /**
     * This is the index which stores the time stamp
     */
    private static final int TIME_STAMP = 1;

    /**
     * Each entry is {size, timestamp in ms}, indexed by DATA and TIME_STAMP and kept in arrival
     * order, so the oldest entry is always first.
     */
    private LinkedList<Long[]> requests; //Linked list of requests
    private LinkedList<Long[]> responses; //Linked list of responses
	private long requestSum; //Sum of requests
	private long responseSum; //Sum of responses
    private int numRequests; //Number of requests
    private int numResponses; //Number of responses
    private String filename; //filename for data
    private String reportDir; //directory for SOAP Data Flow reports
    private double averageRequestSize;
    private double averageResponseSize;
    private double requestDataPerSecond;
    private double responseDataPerSecond;
    /**
     * Max and min use -1 for "no sample yet". They are never trimmed with the window, so they
     * cover everything since the last reset.
     */
    private long requestMax;
    private long responseMax;
    private long requestMin;
    private long responseMin;

	/**
	 * Getter method for requests
	 * @return requests
	 */
    public final LinkedList<Long[]> getRequests(){
    	return requests;
    }
    
	/**
	 * Getter method for responses
	 * @return responses
	 */
    public final LinkedList<Long[]> getResponses(){
    	return responses;
    }
    
	/**
	 * Getter method for requestSum
	 * @return requestSum
	 */
    public final long getRequestSum(){
    	return requestSum;
    }
    
	/**
	 * Getter method for responseSum
	 * @return responseSum
	 */
    public final long getResponseSum(){
    	return responseSum;
    }
    
	/**
	 * Getter method for numRequests
	 * @return numRequests
	 */
    public final int getNumRequests(){
    	return numRequests;
    }
    
	/**
	 * Getter method for numResponses
	 * @return numResponses
	 */
    public final int getNumResponses(){
    	return numResponses;
    }
	
	/**
	 * This constructor initializes all of the values of the 
	 * DataFlow, and checks for a data file.  If one is found,
	 * The data for the module will be importer from the file.
	 * @param configDir the directory that the configuration files 
	 * are stored in
	 */
    public DataFlow(String configDir){
    	filename = configDir + "/data/SoapDataFlow.dat";
    	reportDir = configDir + "/reports/";
    	reset();
    	File file = new File(filename);
    	// Start from the reset state when the file is missing or unreadable. copyData runs only
    	// after a full successful read.
    	if (file.exists()){
    		try{
		    	FileInputStream fis = new FileInputStream(filename);
		        ObjectInputStream in = new ObjectInputStream(fis);
		        DataFlow temp = (DataFlow)in.readObject();
		        in.close();
		        copyData(temp);
    		}catch (IOException e) {
                e.printStackTrace();
            }catch (ClassNotFoundException cnfe) {
                cnfe.printStackTrace();
            }
    	}
    }//constructor

	/**
	 * Getter method for averageRequestSize
	 * @return averageRequestSize
	 */
    @Override
    @ManagedAttribute
    public final double getAverageRequestSize(){
    	return averageRequestSize;
    }
    
	/**
	 * Getter method for averageResponseSize
	 * @return averageResponseSize
	 */
    @Override
    @ManagedAttribute
    public final double getAverageResponseSize(){
    	return averageResponseSize;
    }
    
	/**
	 * Getter method for requestDataPerSecond
	 * @return requestDataPerSecond
	 */
    @Override
    @ManagedAttribute
    public final double getRequestDataPerSecond(){
    	return requestDataPerSecond;
    }
    
	/**
	 * Getter method for responseDataPerSecond
	 * @return responseDataPerSecond
	 */
    @Override
    @ManagedAttribute
    public final double getResponseDataPerSecond(){
    	return responseDataPerSecond; 
    }
    
	/**
	 * Getter method for requestMax
	 * @return requestMax
	 */
    @Override
    @ManagedAttribute
    public final long getRequestMax(){
    	return requestMax;
    }
    
	/**
	 * Getter method for responseMax
	 * @return responseMax
	 */
    @Override
    @ManagedAttribute
    public final long getResponseMax(){
    	return responseMax;
    }
    
	/**
	 * Getter method for requestMin
	 * @return requestMin
	 */
    @Override
    @ManagedAttribute
    public final long getRequestMin(){
    	return requestMin;
    }
    
	/**
	 * Getter method for responseMin
	 * @return responseMin
	 */
    @Override
    @ManagedAttribute
    public final long getResponseMin(){
    	return responseMin;
    }

	/**
	 * Add to the collection of request data
	 * @param requestSize the size of the request to add
	 */
    @Override
    public final void addRequest(long requestSize){
    	try {
        // If the thread is interrupted while waiting, the sample is dropped. No permit was taken,
        // so none is released.
        MUTEX.acquire( );
	    }catch ( final InterruptedException e ) {
	        e.printStackTrace();
	        return;
	    }
    	// The -1 sentinel is replaced by the first sample.
    	if (requestMax == -1 || requestSize > requestMax)
    		requestMax = requestSize;
    	if (requestMin == -1 || requestSize < requestMin)
    		requestMin = requestSize;
    	Long[] temp = new Long[2];
    	temp[DATA] = requestSize;
    	temp[TIME_STAMP] = new Date().getTime();
    	requests.add(temp);
    	requestSum += requestSize;
    	numRequests++;
    	// Drops entries older than the newest by more than TIME*SECONDS_TO_MILLISECONDS = 600,000
    	// ms. For example, a newest stamp of 1,000,000 removes anything stamped before 400,000.
    	// The new entry is never removed, so numRequests is at least 1 below.
    	while (requests.getFirst()[TIME_STAMP] < 
    			requests.getLast()[TIME_STAMP] - (TIME*SECONDS_TO_MILLISECONDS)){
    		requestSum -= requests.getFirst()[DATA];
    		requests.removeFirst();
    		numRequests--;
    	}
		// Over the window, so 1000 bytes in 3 requests gives 333.33.
		averageRequestSize = (double) requestSum / numRequests;
		// The rate is taken over the full 600-second window even when the samples span less. For
		// example, 1,200,000 bytes gives 2000.0.
		requestDataPerSecond = (double) requestSum / TIME;
		MUTEX.release();
    }//addRequest

	/**
	 * Add to the collection of response data
	 * @param responseSize the size of the response to add
	 */
    @Override
    public final void addResponse(long responseSize){
    	try {
            MUTEX2.acquire( );
    	    }catch ( final InterruptedException e ) {
    	        e.printStackTrace();
    	        return;
    	    }
    	if (responseMax == -1 || responseSize > responseMax)
    		responseMax = responseSize;
    	if (responseMin == -1 || responseSize < responseMin)
    		responseMin = responseSize;
    	Long[] temp = new Long[2];
    	temp[DATA] = responseSize;
    	temp[TIME_STAMP] = new Date().getTime();
    	responses.add(temp);
    	responseSum += responseSize;
    	numResponses++;
    	// Same 600-second trim as for requests; the new entry stays, so numResponses is at least
    	// 1.
    	while (responses.getFirst()[TIME_STAMP] < 
    			responses.getLast()[TIME_STAMP] - (TIME*SECONDS_TO_MILLISECONDS)){
    		responseSum -= responses.getFirst()[DATA];
    		responses.removeFirst();
    		numResponses--;
    	}
    	averageResponseSize = (double) responseSum / numResponses;
    	responseDataPerSecond = (double) responseSum / TIME;
    	MUTEX2.release();
    }//addResponse
	
	/**
	 * This method is called in order to persist data to the filesystem.
	 */
    @Override
    @ManagedOperation
    public final void saveData(){
    	try{
	    	FileOutputStream fos = new FileOutputStream(filename);
	        ObjectOutputStream out = new ObjectOutputStream(fos);
	        // The sample lists are saved with their timestamps, so after a restart the next add
	        // trims them against the new newest stamp.
	        out.writeObject(this);
	        out.close();
    	}catch (IOException e) {
            e.printStackTrace();
        } 
    }//saveData
    
    /**
	 * This method takes imported data and copies it into the data of the
	 * active module
	 * @param df DataFlow object that is being imported from the filesystem
	 */
    public final void copyData(final DataFlow df){
    	// The lists are taken over as the same objects df holds, not copied.
    	requests = df.getRequests();
    	numRequests = df.getNumRequests();
    	requestSum = df.getRequestSum();
    	averageRequestSize = df.getAverageRequestSize();
    	requestDataPerSecond = df.getRequestDataPerSecond();
    	requestMax = df.getRequestMax();
    	requestMin = df.getRequestMin();
    	responses = df.getResponses();
    	numResponses = df.getNumResponses();
    	responseSum = df.getResponseSum();
    	averageResponseSize = df.getAverageResponseSize();
    	responseDataPerSecond = df.getResponseDataPerSecond();
    	responseMax = df.getResponseMax();
    	responseMin = df.getResponseMin();
    }

    /**
     * This method is called in order to report this modules data to
     * a text based log
     */
    @Override
    @ManagedOperation
    public final void reportData(){
    	SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
    	String reportname = reportDir + "SoapDataFlowReport_" + 
    						sdf.format(Calendar.getInstance().getTime()) + ".txt";
    	try { 
    	    FileWriter fstream = new FileWriter(reportname, false);
    	    BufferedWriter out = new BufferedWriter(fstream);
    	    out.write("Core Data Flow Metrics\n");
    	    out.write("Average Request Size: " + averageRequestSize + "\n");
    	    out.write("Request Data per Second: " + requestDataPerSecond + "\n");
    	    // Before any sample, max and min print as -1.
    	    out.write("Maximum Request Size: " + requestMax + "\n");
    	    out.write("Minimum Request Size: " + requestMin + "\n");
    	    out.write("Average Response Size: " + averageResponseSize + "\n");
    	    out.write("Response Data per Second: " + responseDataPerSecond + "\n");
    	    out.write("Maximum Response Size: " + responseMax + "\n");
    	    out.write("Minimum Response Size: " + responseMin + "\n");
    	    out.close();
    	}catch (IOException e) {
            e.printStackTrace();
    	}    	
    }//reportData
    
    /**
     * This method sets all of the initial values for variables used in
     * this class.
     */
    @Override
    @ManagedOperation
    public final void reset(){
    	// Both window locks are held, so no add is part way through the lists this replaces.
    	MUTEX.acquireUninterruptibly();
    	MUTEX2.acquireUninterruptibly();
    	requests = new LinkedList<Long[]>();
    	requestSum = 0;
    	numRequests = 0;
    	averageRequestSize = 0.0;
    	requestDataPerSecond = 0.0;
    	// -1 marks "no sample"; the first add replaces it.
    	requestMax = -1;
    	requestMin = -1;
    	responses = new LinkedList<Long[]>();
    	responseSum = 0;
    	numResponses = 0;
    	averageResponseSize = 0.0;
    	responseDataPerSecond = 0.0;
    	responseMax = -1;
    	responseMin = -1;
    	MUTEX2.release();
    	MUTEX.release();
    }//reset
    	
    
	
}//DataFlow
