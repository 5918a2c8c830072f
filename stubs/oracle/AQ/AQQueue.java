/*
 * Stand-in for Oracle's oracle.AQ.AQQueue (Oracle database stand-in in stubs/, see README).
 */
package oracle.AQ;

public class AQQueue
{
  private final String owner;
  private final String name;

  AQQueue(String owner, String name)
  {
    this.owner = owner;
    this.name = name;
  }

  public String getOwner()
  {
    return owner;
  }

  public String getName()
  {
    return name;
  }
}
