/*
 * Stand-in for Oracle's oracle.spatial.network.lod.LODNetworkConstraint (network library stand-in in
 * stubs/, see README): a rule, written by the library's caller, that an analysis keeps to. The
 * search asks it at each step, from the current node over the next link to the next node.
 */
package oracle.spatial.network.lod;

public interface LODNetworkConstraint
{
  /** Whether the step the information describes may be taken. */
  boolean isSatisfied(LODAnalysisInfo info);

  int getNumberOfUserObjects();

  /** True if the current node may be expanded again when reached by another path. */
  boolean isCurrentNodePartiallyExpanded(LODAnalysisInfo info);

  /** True if the next node may be reached again after it has been expanded. */
  boolean isNextNodePartiallyExpanded(LODAnalysisInfo info);

  /** The categories of user data the constraint reads, or null. */
  int[] getUserDataCategories();

  /** Clears what the constraint kept from an earlier analysis. */
  void reset();
}
