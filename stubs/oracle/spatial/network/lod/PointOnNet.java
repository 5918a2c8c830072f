/*
 * Stand-in for Oracle's oracle.spatial.network.lod.PointOnNet (network library stand-in in stubs/,
 * see README): a point of a network that an analysis starts from or goes to, here a node.
 */
package oracle.spatial.network.lod;

public class PointOnNet
{
  private final long nodeId;

  public PointOnNet(long nodeId)
  {
    this.nodeId = nodeId;
  }

  public long getNodeId()
  {
    return nodeId;
  }
}
