/*
 * Stand-in for Oracle's oracle.spatial.network.lod.SpatialNodeImpl (network library stand-in in
 * stubs/, see README).
 */
package oracle.spatial.network.lod;

import oracle.spatial.geometry.JGeometry;

/**
 * A logical node that also keeps the geometry given to its constructor.
 */
public class SpatialNodeImpl extends LogicalNodeImpl implements SpatialNode
{
  private final JGeometry geometry;

  public SpatialNodeImpl(long id, double cost, boolean isActive, int maxLinkLevel,
      CategorizedUserData data, JGeometry geometry)
  {
    super(id, cost, isActive, maxLinkLevel, data);
    this.geometry = geometry;
  }

  public JGeometry getGeometry()
  {
    return geometry;
  }
}
