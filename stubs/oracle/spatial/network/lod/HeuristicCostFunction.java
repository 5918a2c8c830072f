/*
 * Stand-in for Oracle's oracle.spatial.network.lod.HeuristicCostFunction (network library stand-in
 * in stubs/, see README): an estimate of the cost between two points that A* orders its search by;
 * to find the cheapest path it must not exceed the real cost.
 */
package oracle.spatial.network.lod;

public interface HeuristicCostFunction
{
  double getHeuristicCost(HeavyPointOnNet from, HeavyPointOnNet to);

  /** The categories of user data the function reads, or null. */
  int[] getUserDataCategories();
}
