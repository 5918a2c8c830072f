package edu.mit.ll.wfsri.soap.aop;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.camel.Exchange;
import org.springframework.aop.AfterReturningAdvice;
import org.springframework.aop.MethodBeforeAdvice;
import org.springframework.aop.ThrowsAdvice;

/**
 * AOP before request and after response method to intercept and handle a
 * users request.
 * 
 */
public class SoapInAdvice implements MethodBeforeAdvice, AfterReturningAdvice,
    ThrowsAdvice {

  private boolean enabled;
  /**request size in bytes for each exchange id*/
  private static Map<String, Integer> idRequestSize = new ConcurrentHashMap<String, Integer>();
  /**This is a JXM enanbled bean that stores data specific to clients*/
  private ClientData clientData;
  /**This is a JXM enanbled bean that stores data regarding the data throughput of the core*/
  private DataFlow dataflow;

  public SoapInAdvice(final boolean enabled) {
    
    this.enabled = enabled;
  }

  public final void before(final Method method, final Object[] args,
      final Object target) throws Throwable {
    if (!enabled) {
      return;
    }
    // args[0] must be the Camel Exchange; any other type throws ClassCastException.
    Exchange exchange = (Exchange) args[0];
    String id = exchange.getExchangeId();

    // increments the number of requests the WFS has recevied
    clientData.addNumRequests(1);

    // increment the total number of bytes the WFS has recevied
    Integer length = exchange.getIn().getBody(String.class).getBytes("UTF-8").length;
    
    // The size is the UTF-8 byte count of the body as a String, so "é" counts 2. It is kept per
    // exchange id so afterReturning can credit it to the user named there.
    idRequestSize.put(id,length);

    if (length != null && length > 0) {
      // The request count was raised above, so this average already includes the current request.
      clientData.addTotalRequestSize(length);
      dataflow.addRequest(length);
    }
  }//before

  /**
   * Interception occurs only when a method returns a response.
   */
  @Override
  public final void afterReturning(final Object returnValue,
      final Method method, final Object[] args, final Object target)
      throws Throwable {
    if (!enabled) {
      return;
    }
    Exchange exchange = (Exchange) args[0];
    String id = exchange.getExchangeId();

    // Update user specific data
    String user = (String) exchange.getProperty("Username");
    
    //increment the number of requests the specific user has made
    clientData.addNumUserRequests(user, 1);
    
    // increment the total number of bytes the specific user has requested
    Integer length = idRequestSize.get(id);
    // The user count is raised just above because addUserRequestSize divides by it.
    if (length != null && length > 0) {
      clientData.addUserRequestSize(user, length);
    }// if

    // Removing the entry keeps the map from growing with finished exchanges.
    idRequestSize.remove(id);
  }//afterReturning

  public final void afterThrowing(final Method method, final Object[] args,
      final Object target, final Exception ex) {
    if (!enabled) {
      return;
    }
    Exchange exchange = (Exchange) args[0];
    String id = exchange.getExchangeId();

    // A failed exchange stays in the global totals from before but adds nothing per user.
    idRequestSize.remove(id);
  }//afterThrowing
  
  /**
   * This setter will set the ClientData bean for this advice
   * @param data The new ClientData bean
   */
  public final void setClientData(ClientData data){
	  // Both beans must be set before an enabled advice runs, or the first call throws
	  // NullPointerException.
	  clientData=data;
  }

  /**
   * This setter will set the DataFlow bean for this advice
   * @param data The new DataFlow bean
   */
  public final void setDataflow(DataFlow data){
	  dataflow=data;
  }
}//SoapInAdvice
