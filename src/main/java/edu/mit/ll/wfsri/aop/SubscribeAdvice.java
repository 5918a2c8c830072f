/*
 * Advice for subscribe calls. When enabled, it increments the subscribe count, adds request and
 * response sizes in UTF-8 bytes to DataFlow, and adds the seconds between setStartTime and
 * setStopTime for one exchange id to the subscribe time. The WFSProcesses and DataFlow setters
 * must be called first.
 */
package edu.mit.ll.wfsri.aop;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.camel.Exchange;
import org.springframework.aop.AfterReturningAdvice;
import org.springframework.aop.MethodBeforeAdvice;

public class SubscribeAdvice implements MethodBeforeAdvice, AfterReturningAdvice {

    private boolean enabled;
    /**
     * A class-wide map, so the start time stored by one instance is found by any other instance
     * that gets the same exchange id.
     */
    private static Map<String, Date> idStartTime = new ConcurrentHashMap<String, Date>();
    private WFSProcesses wfsprocesses;
    private DataFlow dataflow;


    public SubscribeAdvice(boolean enabled) {
        this.enabled = enabled;
    }


    @Override
    public final void before(Method method, Object[] args, Object target) throws Throwable {
	    if(!enabled)
		    return;
        wfsprocesses.addNumSubscribe(1);
        // The byte length, not the character count, is recorded, e.g. "ü" is 2 bytes; a
        // zero-length argument adds no request.
        int length = ((String)args[0]).getBytes("UTF-8").length;
        if(length > 0)
            dataflow.addRequest(length);
    }


    @Override
    public final void afterReturning(Object returnValue, Method method, Object[] args, Object target) throws Throwable {
	    if(!enabled)
		    return;
        int length = ((String)returnValue).getBytes("UTF-8").length;
        if(length > 0)
            dataflow.addResponse(length);
    }


    public final void setStartTime(Exchange exchange) {
	    if(!enabled)
		    return;
        String id = exchange.getExchangeId();
        idStartTime.put(id, new Date());
    }


    public final void setStopTime(Exchange exchange) {
	    if(!enabled)
		    return;
        String id = exchange.getExchangeId();
        Date start = idStartTime.get(id);
        Date stop = new Date();
        // Stop minus start in milliseconds, then divided into seconds: 2000 ms gives 2.0.
        double time = (stop.getTime() - start.getTime())/1000.0;
        dataflow.addSubscribeTime(time);
        idStartTime.remove(id);
    }


    public final void setWfsprocesses(WFSProcesses wp) {
        this.wfsprocesses = wp;
    }


    public final void setDataflow(DataFlow df) {
        this.dataflow = df;
    }

}
