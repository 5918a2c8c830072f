/*
 * Spring AOP advice that feeds GetCapabilities traffic into a shared DataFlow. before counts the
 * call with WFSProcesses and records the UTF-8 byte length of the first argument as a request;
 * afterReturning records the byte length of the returned string as a response. setStartTime and
 * setStopTime match a start to a stop by Camel exchange id and pass the elapsed seconds to
 * addGetCapabilitiesTime. When enabled is false, every method returns immediately. Both
 * collaborators are injected through setters and must be present before enabled advice runs.
 */
package edu.mit.ll.wfsri.aop;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.camel.Exchange;
import org.springframework.aop.AfterReturningAdvice;
import org.springframework.aop.MethodBeforeAdvice;

public class GetCapabilitiesAdvice implements MethodBeforeAdvice, AfterReturningAdvice {

    /**
     * Set only by the constructor.
     */
    private boolean enabled;
    /**
     * Static, so all instances share one map, made once and safe for concurrent exchanges.
     */
    private static Map<String, Date> idStartTime = new ConcurrentHashMap<String, Date>();
    private WFSProcesses wfsprocesses;
    private DataFlow dataflow;

    
    public GetCapabilitiesAdvice(final boolean enabled) {
        this.enabled = enabled;
    }

    
    public final void before(final Method method,
            final Object[] args,
            final Object target) throws Throwable {
        if (!this.enabled) {
            return;
        }

        this.wfsprocesses.addNumGetCapabilities(1);

        // Expects the first argument to be a String. A byte count, not a character count: 'é' adds
        // 2. Zero-length input is not recorded, so it never lowers the minimum.
        int length = ((String) args[0]).getBytes("UTF-8").length;
        if (length > 0) {
            dataflow.addRequest(length);
        }

    }

    
    public final void afterReturning(final Object returnValue,
            final Method method,
            final Object[] args,
            final Object target) throws Throwable {
        if (!this.enabled) {
            return;
        }

        int length = ((String) returnValue).getBytes("UTF-8").length;
        if (length > 0) {
            dataflow.addResponse(length);
        }
    }

    public final void setStartTime(final Exchange exchange) {
        if (!this.enabled) {
            return;
        }
        String id = exchange.getExchangeId();
        // Each exchange id keeps one start time until setStopTime removes it.
        idStartTime.put(id, new Date());
    }

    public final void setStopTime(final Exchange exchange) {
        if (!this.enabled) {
            return;
        }
        String id = exchange.getExchangeId();
        Date startTime = idStartTime.get(id);
        Date stopTime = new Date();
        // Converts milliseconds to seconds, so a 250 ms gap is 0.25.
        double time = (stopTime.getTime() - startTime.getTime()) / 1000.0;
        dataflow.addGetCapabilitiesTime(time);
        // Removing the entry stops the map from keeping completed exchanges.
        idStartTime.remove(id);
    }

    /**
     * @param processes the wfsprocesses to set
     */
    public final void setWfsprocesses(final WFSProcesses processes) {
        this.wfsprocesses = processes;
    }

    /**
     * @param data the dataflow to set
     */
    public final void setDataflow(final DataFlow data) {
        this.dataflow = data;
    }
}
