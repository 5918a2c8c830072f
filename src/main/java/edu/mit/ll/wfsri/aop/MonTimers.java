package edu.mit.ll.wfsri.aop;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer class that schedules when the monitored metrics
 * should be reported and saved.
 */
public class MonTimers {

  WFSProcesses wfsProcesses;
  DataFlow dataFlow;

  private Timer wpReportTimer;
  private Timer dfReportTimer;
  private Timer wpSaveTimer;
  private Timer dfSaveTimer;

  private String interval;


  /**
   * Constructor for the set of timers used with the wfs monitoring.
   * Sets up the timer controllers.
   *
   * @param wp The WFSProcesses class that needs to be updated.
   * @param df The Dataflow class that needs to be updated.
   * @param interval A String with the report interval: daily, weekly, monthly, quarterly or yearly
   */
  public MonTimers(WFSProcesses wp, DataFlow df, String interval) {
    wfsProcesses = wp;
    dataFlow = df;
    this.interval = interval;
    Date now = new Date();
    // Taken first, so that an unknown interval is refused before any timer starts
    Date time = getNextInterval().getTime();
    // Sets up timer for saving wfs metrics
    wpSaveTimer = new Timer();
    // Saving runs once at construction time and then every 60000 ms (one minute), on this timer's
    // own thread.
    wpSaveTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        wfsProcesses.saveData();
      }
    }, now, 60000);

    // Sets up timer for saving dataflow metrics
    dfSaveTimer = new Timer();
    // Runs on the same one-minute cycle as the WFS save, but on a separate thread.
    dfSaveTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        dataFlow.saveData();
      }
    }, now, 60000);

    // Both report timers share one first run time, the next interval boundary. They are one-shot,
    // and each run schedules its own successor.
    // Sets up timer for reporting wfs metrics
    wpReportTimer = new Timer();
    wpReportTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        runWPReportData();
      }
    }, time);

    // Sets up timer for reporting dataflow metrics
    dfReportTimer = new Timer();
    dfReportTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        runDFReportData();
      }
    }, time);
  }


  /**
   * Reports first, then reschedules from the boundary computed after reporting. Cancelling the
   * Timer inside its own task only stops later tasks, so this run still finishes; the new Timer
   * starts a new thread.
   */
  private void runWPReportData() {
    wfsProcesses.reportData();

    // Sets up the next interval days, weeks, etc. to report metrics
    Date time = getNextInterval().getTime();
    // Cancels the initial timer so that a new one can be created
    wpReportTimer.cancel();
    // Sets up timer for reporting wfs metrics
    wpReportTimer = new Timer();
    wpReportTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        runWPReportData();
      }
    }, time);
  }


  private void runDFReportData() {
    dataFlow.reportData();

    Date time = getNextInterval().getTime();
    // Cancels the initial timer so that a new one can be created
    dfReportTimer.cancel();
    // Sets up timer for reporting dataflow metrics
    dfReportTimer = new Timer();
    dfReportTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        runDFReportData();
      }
    }, time);
  }


  /**
   * Cancels the save and report timers, so that their threads end when the application stops.
   */
  public void stop() {
    wpSaveTimer.cancel();
    dfSaveTimer.cancel();
    wpReportTimer.cancel();
    dfReportTimer.cancel();
  }


  /**
   * Returns the start of the next period in the default time zone. Any other interval name throws
   * IllegalArgumentException, since a report time of now would reschedule itself at once, over and
   * over; a null interval throws too.
   */
  private Calendar getNextInterval() {
    Calendar cal = GregorianCalendar.getInstance();
    if(interval.equals("daily")) {
      cal.set(Calendar.MILLISECOND, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.HOUR_OF_DAY, 0);
      // Goes to midnight today, then adds one day, so a call at 15:30 gives the coming midnight,
      // also on a daylight-saving day of 23 or 25 hours.
      cal.add(Calendar.DAY_OF_MONTH, 1);
    }
    else if(interval.equals("weekly")) {
      cal.set(Calendar.MILLISECOND, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.HOUR_OF_DAY, 0);
      // Goes back to the locale's first day of the current week, then forward one week.
      cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
      cal.add(Calendar.WEEK_OF_YEAR, 1);
    }
    else if(interval.equals("monthly")) {
      cal.set(Calendar.MILLISECOND, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.HOUR_OF_DAY, 0);
      cal.set(Calendar.DAY_OF_MONTH, 1);
      cal.add(Calendar.MONTH, 1);
    }
    else if(interval.equals("quarterly")) {
      cal.set(Calendar.MILLISECOND, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.HOUR_OF_DAY, 0);
      cal.set(Calendar.DAY_OF_MONTH, 1);
      // Month constants are zero-based. This takes the next of April, July or October, e.g. March
      // gives April 1 and April gives July 1. From October onward it gives January 1 of the next
      // year, the same quarters as the SOAP module's timers.
      if(cal.get(Calendar.MONTH) < Calendar.APRIL)
        cal.set(Calendar.MONTH, Calendar.APRIL);
      else if(cal.get(Calendar.MONTH) < Calendar.JULY)
        cal.set(Calendar.MONTH, Calendar.JULY);
      else if(cal.get(Calendar.MONTH) < Calendar.OCTOBER)
        cal.set(Calendar.MONTH, Calendar.OCTOBER);
      else {
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        cal.add(Calendar.YEAR, 1);
      }
    }
    else if(interval.equals("yearly")) {
      cal.set(Calendar.MILLISECOND, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.HOUR_OF_DAY, 0);
      // Goes to January 1 of this year, then forward one year.
      cal.set(Calendar.DAY_OF_YEAR, 1);
      cal.add(Calendar.YEAR, 1);
    }
    else {
      throw new IllegalArgumentException("Unknown report interval: " + interval);
    }

    return cal;
  }

}
