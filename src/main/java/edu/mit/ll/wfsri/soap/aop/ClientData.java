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
import java.util.HashMap;
import java.util.Map;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * This class will store data about the Users using the WFS-RI-SOAP.
 * 
 * This class is set up to allow for JMX to actively manage the
 * collection of data by pausing collections, or generating 
 * reports at will.
 * 
 * This class implements ClientDataInterface, which exposes the collection,
 * report, and save methods, as well as methods to expose certain statistics
 * for further usage.
 */
@ManagedResource(objectName = "edu.mit.ll.wfsri.soap.aop:name=ClientData", 
		description = "Counts the number of WFS Soap Process requests")
public class ClientData implements ClientDataInterface, Serializable {

    /**
     * These paths are set at construction and are serialized with the object. copyData never reads
     * them back, so loading a file does not change where data is saved.
     */
    private String filename;
    private String reportDir;

    /**
     * Per-user maps are keyed by the Username property. The per-user averages divide by the counts
     * in userRequests and userResponses, so a count must exist before a size is added for that
     * user.
     */
    private Map<String, Integer> userRequests;
    private Map<String, Integer> userResponses;

    private int numRequests;
    private int numResponses;
    private Map<String, Long> userRequestSize;
    private Map<String, Double> userAverageRequestSize;
    private Map<String, Long> userResponseSize;
    private Map<String, Double> userAverageResponseSize;
    private long totalRequestSize;
    private double averageRequestSize;
    private long totalResponseSize;
    private double averageResponseSize;

	/**
	 * Constructor for the ClientData class.  This will check for a
	 * file that might be saved there which contains the data for ClientData.
	 * If a file is found, it will import the data so that old information is not
	 * lost.
	 * @param configDir The directory to look for configuration files
	 */
    public ClientData(final String configDir){
    	// For example, configDir "/opt/wfs" gives "/opt/wfs/data/SoapClientData.dat", and reports
    	// go under "/opt/wfs/reports/".
    	filename = configDir + "/data/SoapClientData.dat";
    	reportDir = configDir + "/reports/";
    	// Start from an empty state so the object is usable when the file is missing or cannot be
    	// read.
    	reset();
    	File file = new File(filename);
    	if (file.exists()){
    		try(FileInputStream fis = new FileInputStream(filename);
		        ObjectInputStream in = new ObjectInputStream(fis)){
		        // copyData runs only after a full successful read. On IOException or
		        // ClassNotFoundException the stack trace is printed and the empty state from reset
		        // is kept; the streams are closed either way.
		        ClientData temp = (ClientData)in.readObject();
		        copyData(temp);
    		}catch (IOException e) {
                e.printStackTrace();
            }catch (ClassNotFoundException cnfe) {
                cnfe.printStackTrace();
            }
    	}
    }//constructor
    
	/**
	 * Getter method for the userRequests map
	 * @return The userRequests map
	 */
    public final Map<String, Integer> getUserRequestsMap(){
    	return userRequests;
    }//getUserRequests Map
    
	/**
	 * Fetch the number of requests made by a certain user.
	 * @param user This is the Username of the user in question.
	 * @return The number of requests made by a user
	 */
    @Override
    public final int getNumUserRequests(final String user){
    	// The map value is unboxed, so an unknown user throws NullPointerException instead of
    	// returning 0.
    	return userRequests.get(user);
    }//getNumUserRequests
   
	/**
	 * This method increments the number of requests that a specific user has processed.
	 * @param user The name of the User whos request data needs to change
	 * @param num This is the number of requests that are to be added.
	 */
    public final void addNumUserRequests(final String user, final int num){
    	// An existing count goes up by one, and a user seen for the first time starts at 1.
    	Integer n = userRequests.get(user);
    	if (n != null){
    		userRequests.put(user, n+1);
    	}
    	else{
    		userRequests.put(user, 1);
    	}
    }//addNumUserRequests

	/**
	 * Getter method for the userResponses map
	 * @return The userResponses map
	 */
    public final Map<String, Integer> getUserResponsesMap(){
    	return userResponses;
    }//getUserResponses Map
    
	/**
	 * Fetch the number of responses made to a certain user.
	 * @param user This is the Username of the user in question.
	 * @return The number of responses made to a user
	 */
    public final int getNumUserResponses(final String user){
    	return userResponses.get(user);
    }//getNumUserResponses
    
	/**
	 * This method increments the number of responses that a specific user has received.
	 * @param user The name of the User whos response data needs to change
	 * @param num This is the number of requests that are to be added.
	 */
    public final void addNumUserResponses(final String user, final int num){
    	Integer n = userResponses.get(user);
    	if (n != null){
    		userResponses.put(user, n+1);
    	}
    	else{
    		userResponses.put(user, 1);
    	}
    }//addNumUserResponses

	/**
	 * Fetch the total number of requests processed by the ClientData class
	 * @return The total number of requests processed
	 */
    @Override
    @ManagedAttribute
    public final int getNumRequests(){
    	return numRequests;
    }//getNumRequests

	/**
	 * Increment the total number of requests processed by the ClientData class
	 * @param num This is the number of requests that have been added
	 */
    public final void addNumRequests(final int num){
    	// This total is the divisor for averageRequestSize in addTotalRequestSize, so it must be
    	// raised before that call.
    	numRequests += num;
    }//addNumRequests

	/**
	 * Fetch the total number of responses processed by the ClientData class
	 * @return The total number of responses processed
	 */
    @ManagedAttribute
    public final int getNumResponses(){
    	return numResponses;
    }//getNumResponses

	/**
	 * Increment the total number of responses processed by the ClientData class
	 * @param num This is the number of responses that have been added
	 */
    public final void addNumResponses(final int num){
    	numResponses += num;
    }//addNumResponses

	/**
	 * Getter method for the userRequestSize map
	 * @return The userRequestSize map
	 */
    public final Map<String, Long> getUserRequestSizeMap(){
    	return userRequestSize;
    }//getUserRequestSize Map
    
	/**
	 * Fetch the total size of requests made by a certain user.
	 * @param user This is the Username of the user in question.
	 * @return The total size of requests made by a user
	 */
    @Override
    public final long getUserRequestSize(final String user){
    	// The value is unboxed, so an unknown user throws NullPointerException.
    	return userRequestSize.get(user);
    }//getUserRequestSize
    
	/**
	 * Getter method for the average user request size map
	 * @return The AverageUserRequestSize map
	 */
    public final Map<String, Double> getAverageUserRequestSizeMap(){
    	return userAverageRequestSize;
    }//getAverageUserRequestSize Map
    
	/**
	 * Fetch the average size of requests made by a certain user.
	 * @param user This is the Username of the user in question.
	 * @return The average size of requests made by a user
	 */
    @Override
    public final Double getAverageUserRequestSize(final String user){
    	// Returns null for an unknown user, since the Double is not unboxed here.
    	return userAverageRequestSize.get(user);
    }//getUserRequestSize
   
	/**
	 * This method increments the size of requests that a specific user has made.
	 * Additionally it updates the average request size for a specific user.
	 * @param user The name of the User who's request data needs to change
	 * @param size The size to be added to the total size of requests for this user.
	 */
    public final void addUserRequestSize(final String user, final long size){
    	// The first size for a user is stored as is, and later sizes add to it.
    	Long s = userRequestSize.get(user);
    	if (s != null){
    		userRequestSize.put(user, size +s);
    	}
    	else{
    		userRequestSize.put(user, size);
    	}
    	// Divides by this user's request count, so addNumUserRequests must run first; with no
    	// count the unboxing throws NullPointerException. For example, 3000 bytes over 4 requests
    	// gives 750.0.
    	userAverageRequestSize.put(user, 
    			(double)(userRequestSize.get(user))/(double)(userRequests.get(user)));
    }//addUserRequestSize

	/**
	 * Getter method for the userResponseSize map
	 * @return The userResponseSize map
	 */
    public final Map<String, Long> getUserResponseSizeMap(){
    	return userResponseSize;
    }//getUserResponseSize Map
    
	/**
	 * Fetch the total size of responses made to a certain user.
	 * @param user This is the Username of the user in question.
	 * @return The total size of responses made to a user
	 */
    public final long getUserResponseSize(final String user){
    	return userResponseSize.get(user);
    }//getUserResponseSize
    
	/**
	 * Getter method for the average user reaponse size map
	 * @return The AverageUserResponseSize map
	 */
    public final Map<String, Double> getAverageUserResponseSizeMap(){
    	return userAverageResponseSize;
    }//getAverageUserResponseSize Map
    
	/**
	 * Fetch the average size of responses made to a certain user.
	 * @param user This is the Username of the user in question.
	 * @return The average size of responses made to a user
	 */
    public final Double getAverageUserResponseSize(final String user){
    	return userAverageResponseSize.get(user);
    }//getUserResponseSize
   
	/**
	 * This method increments the size of responses that a specific user has received.
	 * Additionally it updates the average response size for a specific user.
	 * @param user The name of the User who's response data needs to change
	 * @param size The size to be added to the total size of responses for this user.
	 */
    public final void addUserResponseSize(final String user, final long size){
    	Long s = userResponseSize.get(user);
    	if (s != null){
    		userResponseSize.put(user, size +s);
    	}
    	else{
    		userResponseSize.put(user, size);
    	}
    	// Divides by this user's response count, so addNumUserResponses must run first. For
    	// example, 900 bytes over 3 responses gives 300.0.
    	userAverageResponseSize.put(user, 
    			(double)(userResponseSize.get(user))/(double)(userResponses.get(user)));
    }//addUserResponseSize

	/**
	 * This method returns the total size of all requests processed
	 * @return The total size of the requests processed by the ClientData
	 */
    @Override
    @ManagedAttribute
    public final long getTotalRequestSize(){
    	return totalRequestSize;
    }//getTotalRequestSize
    
	/**
	 * This method returns the average size of the requests processed
	 * by the ClientData
	 * @return The average size of the requests processed by the ClientData
	 */
    @Override
    @ManagedAttribute
    public final double getAverageRequestSize(){
    	return averageRequestSize;
    }//getAverageRequestSize
    
	/**
	 * This method adds to the total request size.  When the total request
	 * size is altered, the average request size is also updated
	 * @param size The size of the response to be added to the total response size processed.
	 */
    public final void addTotalRequestSize(final long size){
    	totalRequestSize+=size;
    	// Double division, so 5000 bytes over 4 requests gives 1250.0. With numRequests still 0
    	// the result is Infinity, or NaN for 0 bytes, rather than an exception.
    	averageRequestSize = (double)totalRequestSize/(double)numRequests;
    }//addTotalRequestSize

	/**
	 * This method returns the total size of all responses processed
	 * @return The total size of the responses processed by the ClientData
	 */
    @ManagedAttribute
    public final long getTotalResponseSize(){
    	return totalResponseSize;
    }//gettotalResponseSize
    
	/**
	 * This method returns the average size of the responses processed
	 * by the ClientData
	 * @return The average size of the responses processed by the ClientData
	 */
    @ManagedAttribute
    public final double getAverageResponseSize(){
    	return averageResponseSize;
    }//getAverageResponseSize
    
	/**
	 * This method adds to the total response size.  When the total response
	 * size is altered, the average response size is also updated
	 * @param size The size of the response to be added to the total response size processed.
	 */
    public final void addTotalResponseSize(final long size){
    	totalResponseSize+=size;
    	// Same rule for responses: numResponses must already include the response being sized.
    	averageResponseSize = (double)totalResponseSize/(double)numResponses;
    }//addTotalResponseSize
	
    /**
     * Overwrites the data file with this whole object, including all maps and totals. An
     * IOException is printed and not rethrown.
     */
    @Override
    @ManagedOperation
    public final void saveData(){
    	try{
	    	FileOutputStream fos = new FileOutputStream(filename);
	        ObjectOutputStream out = new ObjectOutputStream(fos);
	        out.writeObject(this);
	        out.close();
    	}catch (IOException e) {
            e.printStackTrace();
        } 
    }//saveData
    
	/**
	 * This method takes imported data and copies it into the data of the
	 * active module.
	 * @param cd This is the ClientData object that was imported.
	 */
    public final void copyData(final ClientData cd){
    	// The maps are taken over as the same objects cd holds, not copied. filename and reportDir
    	// keep this instance's values.
    	averageRequestSize = cd.getAverageRequestSize();
    	numRequests = cd.getNumRequests();
    	totalRequestSize = cd.getTotalRequestSize();
    	userRequests = cd.getUserRequestsMap();
    	userRequestSize = cd.getUserRequestSizeMap();
    	userAverageRequestSize = cd.getAverageUserRequestSizeMap();
    	averageResponseSize = cd.getAverageResponseSize();
    	numResponses = cd.getNumResponses();
    	totalResponseSize = cd.getTotalResponseSize();
    	userResponses = cd.getUserResponsesMap();
    	userResponseSize = cd.getUserResponseSizeMap();
    	userAverageResponseSize = cd.getAverageUserResponseSizeMap();
    }//copyData
    
    @Override
    @ManagedOperation
    public final void reportData(){
    	SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
    	// One report name per calendar day, so a second report on the same date overwrites the
    	// first because the writer does not append.
    	String reportname = reportDir + "SoapClientDataReport_"
    						+ sdf.format(Calendar.getInstance().getTime()) + ".txt";
    	try { 
    	    FileWriter fstream = new FileWriter(reportname, false);
    	    BufferedWriter out = new BufferedWriter(fstream);
    	    out.write("Client Data Metrics\n");
    	    // Seven columns, each left-justified and padded to 20 characters between bars. Longer
    	    // values are not cut.
    	    String format = "|%1$-20s|%2$-20s|%3$-20s|%4$-20s|%5$-20s|%6$-20s|%7$-20s|\n";
    	    out.write(String.format(format, "Client", "Total Num Requests", 
    	    		"Tot Bytes Requested", "Avg Bytes per Req", 
    	    		"Total Num Responses", "Tot Bytes Responded", "Avg Bytes per Resp") + "\n");
    	    // Rows come from the userRequests keys only, so a user with responses but no recorded
    	    // request is left out. Missing values print as "null".
    	    for (String user : userRequests.keySet()){
    	    	out.write(String.format(format, user, userRequests.get(user), userRequestSize.get(user), userAverageRequestSize.get(user), 
    	    			userResponses.get(user), userResponseSize.get(user), userAverageResponseSize.get(user)));
    	    }
    	    // The totals use the global counters, which also include exchanges that threw and so
    	    // never reached the per-user maps.
    	    out.write("\n"+String.format(format, "Totals", Integer.valueOf(numRequests), totalRequestSize, averageRequestSize, 
    	    		Integer.valueOf(numResponses), Long.valueOf(totalResponseSize), Double.valueOf(averageResponseSize)));
    	    // Close the output stream
    	    out.close();
    	}catch (IOException e) {
            e.printStackTrace();
    	}
    }//reportData
    
    /**
     * New maps are installed instead of clearing, so maps handed out earlier through the getters
     * keep their old contents.
     */
    @Override
    @ManagedOperation
    public final void reset(){
    	numRequests = 0;
    	totalRequestSize = 0;
    	averageRequestSize = 0.0;
    	userRequests = new HashMap<String, Integer>();
    	userRequestSize = new HashMap<String, Long>();
    	userAverageRequestSize = new HashMap<String, Double>();
    	
    	numResponses = 0;
    	totalResponseSize = 0;
    	averageResponseSize = 0.0;
    	userResponses = new HashMap<String, Integer>();
    	userResponseSize = new HashMap<String, Long>();
    	userAverageResponseSize = new HashMap<String, Double>();
    }//reset

}//ClientData
