/*
 * Stand-in for Oracle Spatial's oracle.spatial.network.SDODimArray (Oracle database stand-in in
 * stubs/, see README): the dimensions of a spatial layer (name, lower and upper bound, tolerance),
 * written as SQL text, e.g. MDSYS.SDO_DIM_ARRAY(MDSYS.SDO_DIM_ELEMENT('X', -180, 180, 0.05), ...).
 */
package oracle.spatial.network;

import java.math.BigDecimal;

public class SDODimArray
{
  private final String[] names;
  private final double[] lb;
  private final double[] ub;
  private final double[] tolerance;

  public SDODimArray(String[] names, double[] lb, double[] ub, double[] tolerance)
  {
    if (lb.length != names.length || ub.length != names.length || tolerance.length != names.length)
    {
      throw new IllegalArgumentException("one name, bound pair and tolerance per dimension");
    }
    this.names = names.clone();
    this.lb = lb.clone();
    this.ub = ub.clone();
    this.tolerance = tolerance.clone();
  }

  public String toSQLString()
  {
    StringBuilder s = new StringBuilder("MDSYS.SDO_DIM_ARRAY(");
    for (int i = 0; i < names.length; i++)
    {
      s.append(i == 0 ? "" : ", ").append("MDSYS.SDO_DIM_ELEMENT('").append(names[i].replace("'", "''")).append("', ")
          .append(number(lb[i])).append(", ").append(number(ub[i])).append(", ").append(number(tolerance[i])).append(')');
    }
    return s.append(')').toString();
  }

  private static String number(double d)
  {
    return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
  }
}
