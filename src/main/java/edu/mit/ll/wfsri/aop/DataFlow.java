/*
 * Gathers traffic and timing statistics for the core and exposes them as JMX attributes and
 * operations through Spring's annotations. Request and response sizes enter through addRequest and
 * addResponse, which keep a sliding 600-second window of size/timestamp pairs and recompute the
 * windowed sum, count, average and rate, while max and min run since the last reset. Per-operation
 * durations in seconds arrive through the add...Time methods as running totals and counts whose
 * mean is recomputed on each call. The constructor resets everything and then restores a snapshot
 * serialized by saveData, if one exists; reportData writes a dated text summary.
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
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * Serializable so that saveData can write the whole instance and the constructor can read it back;
 * the static semaphores are not part of that serialized state.
 */
@ManagedResource(objectName = "edu.mit.ll.wfsri.aop:name=CoreDataFlow", description = "Track the amount of data flowing into the wfsri-core")
public class DataFlow implements DataFlowInterface, Serializable {

    /**
     * Guards the request window and the fields derived from it. It is static, so every DataFlow
     * instance in the JVM shares this one permit.
     */
    private static Semaphore MUTEX = new Semaphore(1);
    /**
     * Guards the response window separately, so a request and a response can be recorded at the
     * same time without waiting on each other.
     */
    private static Semaphore MUTEX2 = new Semaphore(1);
    /**
     * Multiplier of the window length: 60 * 2 * 5 gives TIME = 600.
     */
    private static final int DEPTH = 2;
    /**
     * Used both as the trimming window (times 1000 gives 600,000 ms) and as the fixed divisor of
     * the data-per-second rates.
     */
    private static final int TIME = 60 * DEPTH * 5; //in seconds
    private static final int SECONDS_TO_MILLISECONDS = 1000;
    private static final int DATA = 0; // Index of data element in array.
    private static final int TIME_STAMP = 1; // Index of timestamp in array.
    /**
     * Two-element {size, epoch milliseconds} entries in arrival order, oldest first, trimmed so
     * that every entry lies within TIME seconds of the newest one.
     */
    private LinkedList<Long[]> requests;
    /**
     * Same layout and trimming rule as requests, for response sizes.
     */
    private LinkedList<Long[]> responses;
    /**
     * Sum of the sizes currently held in the requests window, not of all requests ever seen; the
     * trimming loop subtracts what it drops.
     */
    private long requestSum;
    private long responseSum;
    /**
     * After each completed add, this equals requests.size(), since every append and every removal
     * adjusts it by one.
     */
    private int numRequests;
    private int numResponses;
    /**
     * Path of the serialized snapshot, built from the config directory. copyData never overwrites
     * it, so a loaded snapshot keeps this instance's paths.
     */
    private String filename;
    private String reportDir;
    private double averageRequestSize;
    private double averageResponseSize;
    private double requestDataPerSecond;
    private double responseDataPerSecond;
    /**
     * Largest and smallest sizes since the last reset, over all entries rather than only the
     * window; -1 marks that nothing has been recorded yet.
     */
    private long requestMax;
    private long responseMax;
    private long requestMin;
    private long responseMin;
    /**
     * Per-operation timing triples (average, total, count) follow. Totals are in the seconds
     * passed by callers, and each average is recomputed as total / count on every add.
     */
    private double averageGetCapabilitiesTime;
    private double totalGetCapabilitiesTime;
    private long numGetCapabiltiesTime;
    private double averageDescribeFeatureTypeTime;
    private double totalDescribeFeatureTypeTime;
    private long numDescribeFeatureTypeTime;
    private double averageGetFeatureTime;
    private double totalGetFeatureTime;
    private long numGetFeatureTime;
    private double averageTransactionTime;
    private double totalTransactionTime;
    private long numTransactionTime;
    private double averageSubscribeTime;
    private double totalSubscribeTime;
    private long numSubscribeTime;
    private double averageUnsubscribeTime;
    private double totalUnsubscribeTime;
    private long numUnsubscribeTime;
    private double averageRenewTime;
    private double totalRenewTime;
    private long numRenewTime;
    private double averagePauseTime;
    private double totalPauseTime;
    private long numPauseTime;
    private double averageResumeTime;
    private double totalResumeTime;
    private long numResumeTime;
    

    /**
     * Returns the live window list itself, not a copy; copyData takes over a loaded instance's
     * history through this.
     */
    public final LinkedList<Long[]> getRequests() {
        return requests;
    }

    
    public final LinkedList<Long[]> getResponses() {
        return responses;
    }

    
    public final long getRequestSum() {
        return requestSum;
    }

    
    public final long getResponseSum() {
        return responseSum;
    }

    
    public final int getNumRequests() {
        return numRequests;
    }

    public final int getNumResponses() {
        return numResponses;
    }

    
    /**
     * Builds the file paths under configDir, resets all statistics, then tries to restore a
     * snapshot. If the file is absent, or reading it throws an IOException or
     * ClassNotFoundException, the instance keeps the reset state and the error is only printed.
     */
    public DataFlow(final String configDir) {
        filename = configDir + "/data/CoreDataFlow.dat";
        reportDir = configDir + "/reports/";
        // Must come first, because it creates the lists and sets the -1 sentinels that addRequest
        // and addResponse rely on.
        reset();
        File file = new File(filename);
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(filename);
                ObjectInputStream in = new ObjectInputStream(fis);
                // The snapshot is a whole DataFlow written by saveData. Its fields are copied into
                // this instance instead of replacing it.
                DataFlow temp = (DataFlow) in.readObject();
                in.close();
                copyData(temp);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
            }
        }
    }

    
    @Override
    @ManagedAttribute
    public final double getAverageRequestSize() {
        return averageRequestSize;
    }

    
    @Override
    @ManagedAttribute
    public final double getAverageResponseSize() {
        return averageResponseSize;
    }

    
    @Override
    @ManagedAttribute
    public final double getRequestDataPerSecond() {
        return requestDataPerSecond;
    }

    
    @Override
    @ManagedAttribute
    public final double getResponseDataPerSecond() {
        return responseDataPerSecond;
    }

    
    @Override
    @ManagedAttribute
    public final long getRequestMax() {
        return requestMax;
    }

    
    @Override
    @ManagedAttribute
    public final long getResponseMax() {
        return responseMax;
    }

    
    @Override
    @ManagedAttribute
    public final long getRequestMin() {
        return requestMin;
    }

    
    @Override
    @ManagedAttribute
    public final long getResponseMin() {
        return responseMin;
    }

    
    @Override
    @ManagedAttribute
    public final double getAverageGetCapabilitiesTime() {
        return averageGetCapabilitiesTime;
    }
    

    
    public final double getTotalGetCapabilitiesTime() {
        return totalGetCapabilitiesTime;
    }
    

    
    public final long getNumGetCapabiltiesTime() {
        return numGetCapabiltiesTime;
    }
    

    
    /**
     * Running mean over every time recorded since the last reset: adding 2.0 and then 4.0 gives
     * total 6.0, count 2, average 3.0. The count rises before the division, so the division never
     * sees zero. Neither semaphore is taken here.
     */
    public final void addGetCapabilitiesTime(final double time) {
        totalGetCapabilitiesTime += time;
        numGetCapabiltiesTime++;
        averageGetCapabilitiesTime = totalGetCapabilitiesTime / numGetCapabiltiesTime;
    }

    
    @Override
    @ManagedAttribute
    public final double getAverageDescribeFeatureTypeTime() {
        return averageDescribeFeatureTypeTime;
    }
    

    
    public final double getTotalDescribeFeatureTypeTime() {
        return totalDescribeFeatureTypeTime;
    }
    

    
    public final long getNumDescribeFeatureTypeTime() {
        return numDescribeFeatureTypeTime;
    }
    

    
    /**
     * Same running-mean update as addGetCapabilitiesTime, for DescribeFeatureType times.
     */
    public final void addDescribeFeatureTypeTime(final double time) {
        totalDescribeFeatureTypeTime += time;
        numDescribeFeatureTypeTime++;
        averageDescribeFeatureTypeTime = totalDescribeFeatureTypeTime / numDescribeFeatureTypeTime;
    }

    
    @Override
    @ManagedAttribute
    public final double getAverageGetFeatureTime() {
        return averageGetFeatureTime;
    }
    

    
    public final double getTotalGetFeatureTime() {
        return totalGetFeatureTime;
    }
    

    
    public final long getNumGetFeatureTime() {
        return numGetFeatureTime;
    }
    

    
    /**
     * Same running-mean update as addGetCapabilitiesTime, for GetFeature times.
     */
    public final void addGetFeatureTime(final double time) {
        totalGetFeatureTime += time;
        numGetFeatureTime++;
        averageGetFeatureTime = totalGetFeatureTime / numGetFeatureTime;
    }

    
    @Override
    @ManagedAttribute
    public final double getAverageTransactionTime() {
        return averageTransactionTime;
    }
    

    
    public final double getTotalTransactionTime() {
        return totalTransactionTime;
    }
    

    
    public final long getNumTransactionTime() {
        return numTransactionTime;
    }
    

    
    /**
     * Same running-mean update, for Transaction times.
     */
    public final void addTransactionTime(final double time) {
        totalTransactionTime += time;
        numTransactionTime++;
        averageTransactionTime = totalTransactionTime / numTransactionTime;
    }

    
    @Override
    @ManagedAttribute
    public final double getAverageSubscribeTime() {
        return averageSubscribeTime;
    }
    

    
    public final double getTotalSubscribeTime() {
        return totalSubscribeTime;
    }
    

    
    public final long getNumSubscribeTime() {
        return numSubscribeTime;
    }
    

    
    /**
     * Same running-mean update, for Subscribe times.
     */
    public final void addSubscribeTime(final double time) {
        totalSubscribeTime += time;
        numSubscribeTime ++;
        averageSubscribeTime =  totalSubscribeTime/numSubscribeTime;
    }

    
    @Override
    @ManagedAttribute
    public final double getAverageUnsubscribeTime() {
        return averageUnsubscribeTime;
    }
    

    
    public final double getTotalUnsubscribeTime() {
        return totalUnsubscribeTime;
    }
    

    
    public final long getNumUnsubscribeTime() {
        return numUnsubscribeTime;
    }
    

    
    /**
     * Same running-mean update, for Unsubscribe times.
     */
    public final void addUnsubscribeTime(final double time) {
        totalUnsubscribeTime += time;
        numUnsubscribeTime ++;
        averageUnsubscribeTime =  totalUnsubscribeTime/numUnsubscribeTime;
    }

    
    @Override
    @ManagedAttribute
    public final double getAverageRenewTime() {
        return averageRenewTime;
    }
    

    
    public final double getTotalRenewTime() {
        return totalRenewTime;
    }
    

    
    public final long getNumRenewTime() {
        return numRenewTime;
    }
    

    
    /**
     * Same running-mean update, for Renew times.
     */
    public final void addRenewTime(final double time) {
        totalRenewTime += time;
        numRenewTime ++;
        averageRenewTime =  totalRenewTime/numRenewTime;
    }

    
    @Override
    @ManagedAttribute
    public final double getAveragePauseTime() {
        return averagePauseTime;
    }
    

    
    public final double getTotalPauseTime() {
        return totalPauseTime;
    }
    

    
    public final long getNumPauseTime() {
        return numPauseTime;
    }
    

    
    /**
     * Same running-mean update, for Pause times.
     */
    public final void addPauseTime(final double time) {
        totalPauseTime += time;
        numPauseTime ++;
        averagePauseTime =  totalPauseTime/numPauseTime;
    }

    
    @Override
    @ManagedAttribute
    public final double getAverageResumeTime() {
        return averageResumeTime;
    }
    

    
    public final double getTotalResumeTime() {
        return totalResumeTime;
    }
    

    
    public final long getNumResumeTime() {
        return numResumeTime;
    }
    

    
    /**
     * Same running-mean update, for Resume times.
     */
    public final void addResumeTime(final double time) {
        totalResumeTime += time;
        numResumeTime ++;
        averageResumeTime =  totalResumeTime/numResumeTime;
    }

    
    /**
     * Records one request size with the current time, updates the all-time max and min, appends to
     * the window and drops entries older than TIME seconds before the newest, then recomputes the
     * windowed average and rate. If the wait for MUTEX is interrupted, the stack trace is printed
     * and the size is not recorded at all.
     */
    @Override
    public final void addRequest(final long requestSize) {

        try {
            MUTEX.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }

        // Because -1 means nothing has been recorded since the reset, the first size always
        // becomes both max and min.
        if (requestMax == -1 || requestSize > requestMax) {
            requestMax = requestSize;
        }

        if (requestMin == -1 || requestSize < requestMin) {
            requestMin = requestSize;
        }

        Long[] temp = new Long[2];
        temp[DATA] = requestSize;
        // Timestamp in epoch milliseconds. The trimming below measures from the newest entry,
        // which is this one.
        temp[TIME_STAMP] = new Date().getTime();
        requests.add(temp);

        // Sum and count rise before trimming, and the loop subtracts each dropped entry, so both
        // match the window's contents afterwards.
        requestSum += requestSize;
        numRequests++;
        // Drop entries older than the time window.
        while (requests.getFirst()[TIME_STAMP] < requests.getLast()[TIME_STAMP] - (TIME * SECONDS_TO_MILLISECONDS)) {
            // With entries at 0 and 700,000 ms, the cutoff is 700,000 - 600,000 = 100,000, so the
            // entry at 0 is removed. The newest entry never falls below its own cutoff, so the
            // loop always stops with at least one entry left and getFirst never meets an empty
            // list.
            requestSum -= requests.getFirst()[DATA];
            requests.removeFirst();
            numRequests--;
        }

        // A sum of 10 over 3 entries gives 3.33. The rate divides the window sum by the full 600
        // seconds even when less history is held, so 1,200 in the window gives 2.0.
        averageRequestSize = (double) requestSum / numRequests;
        requestDataPerSecond = (double) requestSum / TIME;
        
        // Reached only on the normal path; the interrupted path returned before it held the
        // permit.
        MUTEX.release();

    }

    
    /**
     * Mirror of addRequest for response sizes, using MUTEX2 and the responses window, so recording
     * a response never waits on a request.
     */
    @Override
    public final void addResponse(final long responseSize) {

        try {
            MUTEX2.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }

        if (responseMax == -1 || responseSize > responseMax) {
            responseMax = responseSize;
        }

        if (responseMin == -1 || responseSize < responseMin) {
            responseMin = responseSize;
        }

        Long[] temp = new Long[2];
        temp[DATA] = responseSize;
        temp[TIME_STAMP] = new Date().getTime();
        responses.add(temp);

        responseSum += responseSize;
        numResponses++;
        // Drop entries older than the time window.
        while (responses.getFirst()[TIME_STAMP] < responses.getLast()[TIME_STAMP] - (TIME * SECONDS_TO_MILLISECONDS)) {
            responseSum -= responses.getFirst()[DATA];
            responses.removeFirst();
            numResponses--;
        }

        // As for requests; at least one entry remains after trimming, so numResponses is never
        // zero here.
        averageResponseSize = (double) responseSum / numResponses;
        responseDataPerSecond = (double) responseSum / TIME;
        MUTEX2.release();

    }

    
    /**
     * Serializes this whole object, window lists included, over the snapshot file and replaces any
     * earlier one. An IOException is printed and otherwise ignored. The static semaphores are not
     * written, and neither of them is taken while writing.
     */
    @Override
    @ManagedOperation
    public final void saveData() {
        try {
            FileOutputStream fos = new FileOutputStream(filename);
            ObjectOutputStream out = new ObjectOutputStream(fos);
            out.writeObject(this);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    
    /**
     * Copies every statistic from df into this instance and takes df's window lists themselves
     * rather than copies. filename and reportDir stay as they are. The constructor calls it after
     * reading a snapshot, and it takes no locks.
     */
    public final void copyData(final DataFlow df) {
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
        averageGetCapabilitiesTime = df.getAverageGetCapabilitiesTime();
        totalGetCapabilitiesTime = df.getTotalGetCapabilitiesTime();
        numGetCapabiltiesTime = df.getNumGetCapabiltiesTime();
        averageDescribeFeatureTypeTime = df.getAverageDescribeFeatureTypeTime();
        totalDescribeFeatureTypeTime = df.getTotalDescribeFeatureTypeTime();
        numDescribeFeatureTypeTime = df.getNumDescribeFeatureTypeTime();
        averageGetFeatureTime = df.getAverageGetFeatureTime();
        totalGetFeatureTime = df.getTotalGetFeatureTime();
        numGetFeatureTime = df.getNumGetFeatureTime();
        averageTransactionTime = df.getAverageTransactionTime();
        totalTransactionTime = df.getTotalTransactionTime();
        numTransactionTime = df.getNumTransactionTime();
        averageSubscribeTime = df.getAverageSubscribeTime();
        totalSubscribeTime = df.getTotalSubscribeTime();
        numSubscribeTime = df.getNumSubscribeTime();
        averageUnsubscribeTime = df.getAverageUnsubscribeTime();
        totalUnsubscribeTime = df.getTotalUnsubscribeTime();
        numUnsubscribeTime = df.getNumUnsubscribeTime();
        averageRenewTime = df.getAverageRenewTime();
        totalRenewTime = df.getTotalRenewTime();
        numRenewTime = df.getNumRenewTime();
        averagePauseTime = df.getAveragePauseTime();
        totalPauseTime = df.getTotalPauseTime();
        numPauseTime = df.getNumPauseTime();
        averageResumeTime = df.getAverageResumeTime();
        totalResumeTime = df.getTotalResumeTime();
        numResumeTime = df.getNumResumeTime();

    }

    
    /**
     * Writes a plain-text summary of the current values to reportDir. The file is named by today's
     * date in MM-dd-yyyy form and opened with append false, so a second report on the same day
     * overwrites the first. Max and min print as -1 when nothing has been recorded. An IOException
     * is printed and otherwise ignored.
     */
    @Override
    @ManagedOperation
    public final void reportData() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
        String reportname = reportDir + "CoreDataFlowReport_" + sdf.format(Calendar.getInstance().getTime()) + ".txt";
        try {
            FileWriter fstream = new FileWriter(reportname, false);
            BufferedWriter out = new BufferedWriter(fstream);
            out.write("Core Data Flow Metrics\n");
            out.write("Average Request Size: " + averageRequestSize + "\n");
            out.write("Request Data per Second: " + requestDataPerSecond + "\n");
            out.write("Maximum Request Size: " + requestMax + "\n");
            out.write("Minimum Request Size: " + requestMin + "\n");
            out.write("Average Response Size: " + averageResponseSize + "\n");
            out.write("Response Data per Second: " + responseDataPerSecond + "\n");
            out.write("Maximum Response Size: " + responseMax + "\n");
            out.write("Minimum Response Size: " + responseMin + "\n");
            out.write("\nCore Average Request Times:\n");
            out.write("Get Capabilities: " + averageGetCapabilitiesTime + " seconds\n");
            out.write("Describe Feature Type: " + averageDescribeFeatureTypeTime + " seconds\n");
            out.write("Get Feature: " + averageGetFeatureTime + " seconds\n");
            out.write("Transaction: " + averageTransactionTime + " seconds\n");
            out.write("Subscribe: " + averageSubscribeTime + " seconds\n");
            out.write("Unsubscribe: " + averageUnsubscribeTime + " seconds\n");
            out.write("Renew: " + averageRenewTime + " seconds\n");
            out.write("Pause: " + averagePauseTime + " seconds\n");
            out.write("Resume: " + averageResumeTime + " seconds\n");
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    
    @Override
    @ManagedOperation
    public final void reset() {
        // Every statistic returns to zero, and max/min go back to the -1 sentinel. The constructor
        // calls this before loading any saved file. Both window locks are held, so no add is part
        // way through the lists this replaces.
        MUTEX.acquireUninterruptibly();
        // The permits are taken in the order MUTEX then MUTEX2 and released in reverse. Unlike the
        // wait in the add methods, this wait cannot be cut short by an interrupt, so a reset
        // always completes.
        MUTEX2.acquireUninterruptibly();
        requests = new LinkedList<Long[]>();
        requestSum = 0;
        numRequests = 0;
        averageRequestSize = 0;
        requestDataPerSecond = 0;
        requestMax = -1;
        requestMin = -1;
        responses = new LinkedList<Long[]>();
        responseSum = 0;
        numResponses = 0;
        averageResponseSize = 0;
        responseDataPerSecond = 0;
        responseMax = -1;
        responseMin = -1;
        // The timing counters are cleared under the same locks, although the add...Time methods
        // take neither of them.
        totalGetCapabilitiesTime = 0;
        numGetCapabiltiesTime = 0;
        averageGetCapabilitiesTime = 0;
        totalDescribeFeatureTypeTime = 0;
        numDescribeFeatureTypeTime = 0;
        averageDescribeFeatureTypeTime = 0;
        totalGetFeatureTime = 0;
        numGetFeatureTime = 0;
        averageGetFeatureTime = 0;
        totalTransactionTime = 0;
        numTransactionTime = 0;
        averageTransactionTime = 0;
        totalSubscribeTime = 0;
        numSubscribeTime = 0;
        averageSubscribeTime = 0;
        totalUnsubscribeTime = 0;
        numUnsubscribeTime = 0;
        averageUnsubscribeTime = 0;
        totalRenewTime = 0;
        numRenewTime = 0;
        averageRenewTime = 0;
        totalPauseTime = 0;
        numPauseTime = 0;
        averagePauseTime = 0;
        totalResumeTime = 0;
        numResumeTime = 0;
        averageResumeTime = 0;
        MUTEX2.release();
        MUTEX.release();
    }
}
