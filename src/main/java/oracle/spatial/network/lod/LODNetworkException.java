package oracle.spatial.network.lod;

/**
 * Occurs when an exception occurs in the LOD Network package.
 */
public class LODNetworkException extends Exception
{
  /**
   * @param exceptionMessage The exception message.
   */
  public LODNetworkException(String exceptionMessage)
  {
    super(exceptionMessage);
  }
  /**
   * @param exception The exception.
   */
  public LODNetworkException(Exception exception)
  {
    // The wrapped exception becomes the cause, and the message is taken from the cause's
    // toString().
    super(exception);
  }
}
