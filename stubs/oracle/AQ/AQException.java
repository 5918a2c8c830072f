/*
 * Stand-in for Oracle's oracle.AQ.AQException (Oracle database stand-in in stubs/, see README).
 */
package oracle.AQ;

public class AQException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public AQException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
