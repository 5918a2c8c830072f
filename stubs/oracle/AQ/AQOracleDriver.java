/*
 * Stand-in for Oracle's oracle.AQ.AQOracleDriver (Oracle database stand-in in stubs/, see README):
 * the AQ driver the code loads by name; the stand-in's sessions need nothing more from it.
 */
package oracle.AQ;

public class AQOracleDriver
{
}
