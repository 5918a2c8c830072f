/*
 * Stand-in for Oracle's oracle.spatial.network.lod.NetworkExplorer (network library stand-in in
 * stubs/, see README): the network an analysis reads through.
 */
package oracle.spatial.network.lod;

public class NetworkExplorer
{
  private final NetworkIO networkIO;

  public NetworkExplorer(NetworkIO networkIO)
  {
    this.networkIO = networkIO;
  }

  public NetworkIO getNetworkIO()
  {
    return networkIO;
  }
}
