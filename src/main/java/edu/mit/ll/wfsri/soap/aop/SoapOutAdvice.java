package edu.mit.ll.wfsri.soap.aop;

import java.lang.reflect.Method;

import org.apache.camel.Exchange;
import org.springframework.aop.AfterReturningAdvice;

public class SoapOutAdvice implements AfterReturningAdvice {

  private boolean enabled;
  /**This is a JXM enanbled bean that stores data specific to clients*/
  private ClientData clientData;
  /**This is a JXM enanbled bean that stores data regarding the data throughput of the core*/
  private DataFlow dataflow;

  public SoapOutAdvice(final boolean enabled) {
    this.enabled = enabled;
  }

  @SuppressWarnings("boxing")
  @Override
  public final void afterReturning(final Object returnValue, final Method method,
      final Object[] args, final Object target) throws Throwable {
    if (!enabled) {
      return;
    }
    // args[0] must be the Camel Exchange; any other type throws ClassCastException.
    Exchange exchange = (Exchange) args[0];

    // Update user specific data
    String user = (String) exchange.getProperty("Username");
    
    //Increment the number of responses the WFSRI has generated
    clientData.addNumResponses(1);
    //Increment the number of responses within the context of this user
    clientData.addNumUserResponses(user, 1);

    // increment the total number of bytes the WFSRI is generating as a response back to the user
    Integer length = exchange.getOut().getBody(String.class).getBytes("UTF-8").length;

    // The counts are raised above before any size is added, because the size methods divide by
    // them. An empty body counts as a response but adds no bytes.
    if (length != null && length > 0) {
        clientData.addTotalResponseSize(length);
        clientData.addUserResponseSize(user, length);
        dataflow.addResponse(length);
    } // if

  }//after Returning
  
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
}
