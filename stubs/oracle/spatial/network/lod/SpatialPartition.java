/*
 * Stand-in for Oracle's oracle.spatial.network.lod.SpatialPartition (network library stand-in in
 * stubs/, see README): a partition with the geometries of its nodes and links.
 */
package oracle.spatial.network.lod;

import oracle.spatial.geometry.JGeometry;

public interface SpatialPartition extends LogicalPartition
{
  /** The geometry of a node held, or null. */
  JGeometry getNodeGeometry(long nodeId);

  /** The geometry of a link held, or null. */
  JGeometry getLinkGeometry(long linkId);
}
