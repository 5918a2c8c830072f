/*
 * Stand-in for Oracle's oracle.spatial.network.lod.NodeCostCalculator (network library stand-in in
 * stubs/, see README): the cost of the next node of a step.
 */
package oracle.spatial.network.lod;

public interface NodeCostCalculator
{
  double getNodeCost(LODAnalysisInfo info);

  /** The categories of user data the calculator reads, or null. */
  int[] getUserDataCategories();
}
