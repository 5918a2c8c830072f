/*
 * Stand-in for Oracle's oracle.spatial.network.lod.LogicalHeavyPath (network library stand-in in
 * stubs/, see README): a path with its links and nodes read.
 */
package oracle.spatial.network.lod;

public interface LogicalHeavyPath
{
  LogicalLink[] getLinks();

  LogicalNode[] getNodes();

  double[] getCosts();

  CategorizedUserData getCategorizedUserData();
}
