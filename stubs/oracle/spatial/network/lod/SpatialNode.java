/*
 * Stand-in for Oracle's oracle.spatial.network.lod.SpatialNode (network library stand-in in stubs/,
 * see README): a node with its geometry.
 */
package oracle.spatial.network.lod;

import oracle.spatial.geometry.JGeometry;

public interface SpatialNode extends LogicalNode
{
  JGeometry getGeometry();
}
