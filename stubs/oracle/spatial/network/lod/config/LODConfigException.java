/*
 * Stand-in for Oracle's oracle.spatial.network.lod.config.LODConfigException (network library
 * stand-in in stubs/, see README).
 */
package oracle.spatial.network.lod.config;

import oracle.spatial.network.lod.LODNetworkException;

public class LODConfigException extends LODNetworkException
{
  public LODConfigException(String message)
  {
    super(message);
  }
}
