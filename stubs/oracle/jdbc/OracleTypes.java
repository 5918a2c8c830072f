/*
 * Stand-in for Oracle's oracle.jdbc.OracleTypes (Oracle database stand-in in stubs/, see README):
 * the type codes the code uses.
 */
package oracle.jdbc;

public class OracleTypes
{
  public static final int STRUCT = 2002;
  public static final int ARRAY = 2003;
  public static final int OPAQUE = 2007;
}
