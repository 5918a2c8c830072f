/*
 * Stand-in for Oracle's oracle.sql.Datum (part of the Oracle database stand-in in stubs/, see README):
 * the base of the values the stand-in hands between the code and its embedded H2 database.
 */
package oracle.sql;

import java.io.Serializable;

public abstract class Datum implements Serializable
{
  private static final long serialVersionUID = 1L;
}
