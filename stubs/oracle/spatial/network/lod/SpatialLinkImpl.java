/*
 * Stand-in for Oracle's oracle.spatial.network.lod.SpatialLinkImpl (network library stand-in in
 * stubs/, see README).
 */
package oracle.spatial.network.lod;

import oracle.spatial.geometry.JGeometry;

/**
 * A logical link that also keeps the geometry given to its constructor.
 */
public class SpatialLinkImpl extends LogicalLinkImpl implements SpatialLink
{
  private final JGeometry geometry;

  public SpatialLinkImpl(long id, long startNodeId, long endNodeId, int level, double cost,
      boolean isActive, boolean isBidirected, CategorizedUserData data, JGeometry geometry)
  {
    super(id, startNodeId, endNodeId, level, cost, isActive, isBidirected, data);
    this.geometry = geometry;
  }

  public JGeometry getGeometry()
  {
    return geometry;
  }
}
