/*
 * Stand-in for Oracle's oracle.spatial.network.lod.LinkLevelSelector (network library stand-in in
 * stubs/, see README): chooses, when a search reaches the next node of a step, the link level at
 * which that node is expanded: only links of that level or higher are followed from it.
 */
package oracle.spatial.network.lod;

public interface LinkLevelSelector
{
  int getLinkLevelToExpand(LODAnalysisInfo info) throws LODNetworkException;

  boolean requiresAnalysisInfo();

  /** The categories of user data the selector reads, or null. */
  int[] getUserDataCategories();
}
