/*
 * Stand-in for Oracle's oracle.jdbc.aq.AQEnqueueOptions (Oracle database stand-in in stubs/, see
 * README). Enqueues of the stand-in are persistent and join the connection's transaction.
 */
package oracle.jdbc.aq;

import java.sql.SQLException;

public class AQEnqueueOptions
{
  public enum DeliveryMode { PERSISTENT, BUFFERED }

  public enum VisibilityOption { ON_COMMIT, IMMEDIATE }

  private DeliveryMode deliveryMode = DeliveryMode.PERSISTENT;
  private VisibilityOption visibility = VisibilityOption.ON_COMMIT;

  public void setDeliveryMode(DeliveryMode deliveryMode) throws SQLException
  {
    this.deliveryMode = deliveryMode;
  }

  public void setVisibility(VisibilityOption visibility) throws SQLException
  {
    this.visibility = visibility;
  }

  public DeliveryMode getDeliveryMode()
  {
    return deliveryMode;
  }

  public VisibilityOption getVisibility()
  {
    return visibility;
  }
}
