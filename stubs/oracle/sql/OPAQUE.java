/*
 * Stand-in for Oracle's oracle.sql.OPAQUE (Oracle database stand-in in stubs/, see README):
 * a value of an opaque database type, here the text of an XMLType column.
 */
package oracle.sql;

public class OPAQUE extends Datum
{
  private static final long serialVersionUID = 1L;

  protected final String value;

  public OPAQUE(String value)
  {
    this.value = value;
  }

  public String stringValue()
  {
    return value;
  }
}
