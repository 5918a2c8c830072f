/*
 * Part of the network library stand-in in stubs/ (see README): the node cost read with the network.
 */
package oracle.spatial.network.lod;

public class DefaultNodeCostCalculator implements NodeCostCalculator
{
  public double getNodeCost(LODAnalysisInfo info)
  {
    return info.getNextNode().getCost();
  }

  public int[] getUserDataCategories()
  {
    return null;
  }
}
