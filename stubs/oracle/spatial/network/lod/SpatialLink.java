/*
 * Stand-in for Oracle's oracle.spatial.network.lod.SpatialLink (network library stand-in in stubs/,
 * see README): a link with its geometry.
 */
package oracle.spatial.network.lod;

import oracle.spatial.geometry.JGeometry;

public interface SpatialLink extends LogicalLink
{
  JGeometry getGeometry();
}
