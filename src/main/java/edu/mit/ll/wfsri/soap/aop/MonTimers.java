package edu.mit.ll.wfsri.soap.aop;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is for creating timers for the monitoring.  
 * It will constantly be running a timer to auto-save a data file for the 
 * purpose of initializing after a shutdown or crash.  
 * 
 * Additionally it will schedule the times to write reports
 */
public class MonTimers {
	ClientData clientData;
	DataFlow dataFlow;
	private Timer cdReportTimer, dfReportTimer;
	private Timer cdSaveTimer, dfSaveTimer;
	private String interval;
	
	/**
	 * Constructor for the MonTimers class
	 * @param cd This is the ClientData instance that the timers will be created to modify.
	 * @param df This is the DataFlow instance that the timers will be created to modify.
	 * @param in This is the time interval that all of the reports will be generated
	 *            in order to maintain time parity between modules 
	 */
	public MonTimers (ClientData cd, DataFlow df, String in){
		clientData = cd;
		dataFlow = df;
		interval = in;
		Date now = new Date();
		// Taken first, so that an unknown interval is refused before any timer starts
		Date time = getNextInterval().getTime();
        // Each Timer runs its own background thread. Saves start immediately and repeat every
        // 60000 ms, which is one minute.
        cdSaveTimer = new Timer();
        cdSaveTimer.schedule(new TimerTask() {
			@Override
			public void run() {
	    		clientData.saveData();				
			}
		}, now, 60000);
        dfSaveTimer = new Timer();
        dfSaveTimer.schedule(new TimerTask() {
			@Override
			public void run() {
	    		dataFlow.saveData();				
			}
		}, now, 60000);
        //run the report data when they are supposed to
        // Both reports get the same first time so the two modules report in step. Each is one-shot
        // and reschedules itself after it runs.
        cdReportTimer = new Timer();
        cdReportTimer.schedule(new TimerTask(){
          @Override
          public void run(){
      		runCDReportData();
          }
        }, time);
        dfReportTimer = new Timer();
        dfReportTimer.schedule(new TimerTask(){
          @Override
          public void run(){
        	runDFReportData();
          }
        }, time);
	}//constructor
	
	/**
	* This method is used to run the ClientData.reportData method and 
	* create a new Timer for the next report generation.
	**/
	private void runCDReportData() {
		//call method on clientData
		clientData.reportData();
		//schedule a new report generation
		Date time = getNextInterval().getTime();
        // Cancelling from within the timer's own task is allowed: the running task finishes, and a
        // fresh Timer takes the next run.
        cdReportTimer.cancel();
        cdReportTimer = new Timer();
        cdReportTimer.schedule(new TimerTask(){
          @Override
          public void run(){
        	//recall this method to regenerate the timer
      		runCDReportData();
          }
        }, time);
	}//runCDReportData
	
	/**
	* This method is used to run the DataFlow.reportData method and 
	* create a new Timer for the next report generation.
	**/
	private void runDFReportData() {
		//call method on dataFlow
		dataFlow.reportData();
		//schedule a new report generation
		Date time = getNextInterval().getTime();
        // Same reschedule pattern as the ClientData report.
        dfReportTimer.cancel();
        dfReportTimer = new Timer();
        dfReportTimer.schedule(new TimerTask(){
          @Override
          public void run(){
        	//recall this method to regenerate the timer
        	runDFReportData();
          }
        }, time);
	}//runDFReportData
	
	/**
	* This method cancels the save and report timers, so that their threads
	* end when the application is stopped.
	**/
	public void stop() {
		cdSaveTimer.cancel();
		dfSaveTimer.cancel();
		cdReportTimer.cancel();
		dfReportTimer.cancel();
	}//stop
	
	/**
	* Method to generate the date object to represent the next time to generate
	* the report based off of the interval of this object as defined in the 
	* constructor.
	* @return The date that the report should be generated
	**/
	private Calendar getNextInterval(){
		// Interval names are matched case-sensitively. Any other value throws, since a report time
		// of now would reschedule itself at once, over and over.
		Calendar cal = GregorianCalendar.getInstance();
	    if (interval.equals("daily")) {
	      cal.set(Calendar.MILLISECOND, 0);
	      cal.set(Calendar.SECOND, 0);
	      cal.set(Calendar.MINUTE, 0);
	      cal.set(Calendar.HOUR_OF_DAY, 0);
	      // Midnight today plus one day, which is the next midnight, also on a daylight-saving day
	      // of 23 or 25 hours.
	      cal.add(Calendar.DAY_OF_MONTH,1);
	    } else if (interval.equals("weekly")) {
	      cal.set(Calendar.MILLISECOND, 0);
	      cal.set(Calendar.SECOND, 0);
	      cal.set(Calendar.MINUTE, 0);
	      cal.set(Calendar.HOUR_OF_DAY, 0);
	      // Moves to the start of the current week by the locale's first day, then one week on.
	      // For example, with Sunday first, a Wednesday gives the next Sunday at midnight.
	      cal.set(Calendar.DAY_OF_WEEK,cal.getFirstDayOfWeek());
	      cal.add(Calendar.WEEK_OF_YEAR,1);
	    } else if (interval.equals("monthly")) {
	      cal.set(Calendar.MILLISECOND, 0);
	      cal.set(Calendar.SECOND, 0);
	      cal.set(Calendar.MINUTE, 0);
	      cal.set(Calendar.HOUR_OF_DAY, 0);
	      // The day is set to 1 before adding a month, so Jan 31 gives Feb 1 rather than a clamped
	      // month-end date.
	      cal.set(Calendar.DAY_OF_MONTH, 1);
	      cal.add(Calendar.MONTH,1);
	    } else if (interval.equals("quarterly")) {
	      cal.set(Calendar.MILLISECOND, 0);
	      cal.set(Calendar.SECOND, 0);
	      cal.set(Calendar.MINUTE, 0);
	      cal.set(Calendar.HOUR_OF_DAY, 0);
	      cal.set(Calendar.DAY_OF_MONTH, 1);
	      // Both MONTH and these constants are zero-based. For example, May 15 gives Jul 1, and
	      // any date from October on gives Jan 1 of the next year.
	      if (cal.get(Calendar.MONTH)<Calendar.APRIL){
	    	  cal.set(Calendar.MONTH, Calendar.APRIL);
	      }
	      else if (cal.get(Calendar.MONTH)<Calendar.JULY){
	    	  cal.set(Calendar.MONTH, Calendar.JULY);
	      }
	      else if (cal.get(Calendar.MONTH)<Calendar.OCTOBER){
	    	  cal.set(Calendar.MONTH, Calendar.OCTOBER);
	      }
	      else {
	    	  cal.set(Calendar.MONTH, Calendar.JANUARY);
	    	  cal.add(Calendar.YEAR, 1);
	      }
	    } else if (interval.equals("yearly")) {
	    	cal.set(Calendar.MILLISECOND, 0);
		    cal.set(Calendar.SECOND, 0);
		    cal.set(Calendar.MINUTE, 0);
		    cal.set(Calendar.HOUR_OF_DAY, 0);
		    // Jan 1 of the next year at midnight.
		    cal.set(Calendar.DAY_OF_YEAR, 1);
		    cal.add(Calendar.YEAR,1);
		} else {
			throw new IllegalArgumentException("Unknown report interval: " + interval);
		}
		return cal;
	}//getNextInterval
	
}//MonTimers
