/*
 * Stand-in for Oracle's oracle.spatial.network.lod.LinkCostCalculator (network library stand-in in
 * stubs/, see README): the cost of taking the next link of a step.
 */
package oracle.spatial.network.lod;

public interface LinkCostCalculator
{
  double getLinkCost(LODAnalysisInfo info);

  /** The categories of user data the calculator reads, or null. */
  int[] getUserDataCategories();
}
