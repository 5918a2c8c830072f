/*
 * Stand-in for Oracle's oracle.spatial.network.lod.LogicalSubPath (network library stand-in in
 * stubs/, see README): the result of an analysis between two points of a network, along its
 * reference path.
 */
package oracle.spatial.network.lod;

public class LogicalSubPath
{
  private final LogicalPath referencePath;

  public LogicalSubPath(LogicalPath referencePath)
  {
    this.referencePath = referencePath;
  }

  public LogicalPath getReferencePath()
  {
    return referencePath;
  }

  public double[] getCosts()
  {
    return referencePath.getCosts();
  }
}
