/*
 * Stand-in for Oracle's oracle.jdbc.aq.AQDequeueOptions (Oracle database stand-in in stubs/, see
 * README). Dequeues of the stand-in remove the message in the connection's transaction and do not
 * wait.
 */
package oracle.jdbc.aq;

import java.sql.SQLException;

public class AQDequeueOptions
{
  public enum NavigationOption { FIRST_MESSAGE, NEXT_MESSAGE, NEXT_TRANSACTION }

  public enum DeliveryFilter { PERSISTENT, BUFFERED, PERSISTENT_OR_BUFFERED }

  public enum VisibilityOption { ON_COMMIT, IMMEDIATE }

  private String consumerName;
  private NavigationOption navigation = NavigationOption.NEXT_MESSAGE;
  private DeliveryFilter deliveryFilter = DeliveryFilter.PERSISTENT;
  private VisibilityOption visibility = VisibilityOption.ON_COMMIT;
  private int wait = -1;

  public void setConsumerName(String consumerName) throws SQLException
  {
    this.consumerName = consumerName;
  }

  public void setNavigation(NavigationOption navigation) throws SQLException
  {
    this.navigation = navigation;
  }

  public void setDeliveryFilter(DeliveryFilter deliveryFilter) throws SQLException
  {
    this.deliveryFilter = deliveryFilter;
  }

  public void setVisibility(VisibilityOption visibility) throws SQLException
  {
    this.visibility = visibility;
  }

  /**
   * The wait is stored but nothing reads it, so this stub never waits; Oracle's class returns it
   * from getWait.
   */
  public void setWait(int wait) throws SQLException
  {
    this.wait = wait;
  }

  public String getConsumerName()
  {
    return consumerName;
  }

  public NavigationOption getNavigation()
  {
    return navigation;
  }
}
