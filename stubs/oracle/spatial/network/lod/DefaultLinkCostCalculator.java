/*
 * Part of the network library stand-in in stubs/ (see README): the link cost read with the network.
 */
package oracle.spatial.network.lod;

public class DefaultLinkCostCalculator implements LinkCostCalculator
{
  public double getLinkCost(LODAnalysisInfo info)
  {
    return info.getNextLink().getCost();
  }

  public int[] getUserDataCategories()
  {
    return null;
  }
}
