/*
 * Stand-in for Oracle's oracle.spatial.network.lod.SpatialPartitionImpl (network library stand-in in
 * stubs/, see README).
 */
package oracle.spatial.network.lod;

import oracle.spatial.geometry.JGeometry;

/**
 * A logical partition that also keeps, by id, the geometry given with each node and link added
 * through the two-argument methods.
 */
public class SpatialPartitionImpl extends LogicalPartitionImpl implements SpatialPartition
{
  private final LongHashMap<JGeometry> nodeGeometries = new LongHashMap<JGeometry>(64);
  private final LongHashMap<JGeometry> linkGeometries = new LongHashMap<JGeometry>(64);

  public SpatialPartitionImpl(int partitionId, int linkLevel)
  {
    super(partitionId, linkLevel);
  }

  public void addNode(LogicalNetNode node, JGeometry geometry)
  {
    addNode(node);
    nodeGeometries.put(node.getId(), geometry);
  }

  public void addLink(LogicalNetLink link, JGeometry geometry)
  {
    addLink(link);
    linkGeometries.put(link.getId(), geometry);
  }

  public JGeometry getNodeGeometry(long nodeId)
  {
    return nodeGeometries.get(nodeId);
  }

  public JGeometry getLinkGeometry(long linkId)
  {
    return linkGeometries.get(linkId);
  }
}
