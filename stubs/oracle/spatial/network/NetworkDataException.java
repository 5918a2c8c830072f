/*
 * Stand-in for Oracle Spatial's oracle.spatial.network.NetworkDataException (network library stand-in
 * in stubs/, see README).
 */
package oracle.spatial.network;

public class NetworkDataException extends Exception
{
  public NetworkDataException(String message)
  {
    super(message);
  }
}
