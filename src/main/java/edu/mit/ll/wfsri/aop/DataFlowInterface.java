/*
 * Declares what DataFlow offers to callers: read-only size, rate and average-time statistics, the
 * two calls that record a request or response size, and the operations that save, report and reset
 * the collected data.
 */
package edu.mit.ll.wfsri.aop;

public interface DataFlowInterface {

    double getAverageRequestSize();

    double getAverageResponseSize();

    double getRequestDataPerSecond();

    double getResponseDataPerSecond();

    long getRequestMax();

    long getResponseMax();

    long getRequestMin();

    long getResponseMin();

    double getAverageGetCapabilitiesTime();

    double getAverageDescribeFeatureTypeTime();

    double getAverageGetFeatureTime();

    double getAverageTransactionTime();

    double getAverageSubscribeTime();

    double getAverageUnsubscribeTime();

    double getAverageRenewTime();

    double getAveragePauseTime();

    double getAverageResumeTime();

    void addRequest(long requestSize);

    void addResponse(long responseSize);

    void saveData();

    void reportData();

    void reset();
}
