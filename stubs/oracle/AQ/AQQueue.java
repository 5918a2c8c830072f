/*
 * Stand-in for Oracle's oracle.AQ.AQQueue (Oracle database stand-in in stubs/, see README).
 */
package oracle.AQ;

public class AQQueue
{
  private final String name;

  AQQueue(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return name;
  }
}
