/*
 * Stand-in for Oracle's oracle.spatial.network.lod.DummyLinkLevelSelector (network library stand-in
 * in stubs/, see README): always the same link level.
 */
package oracle.spatial.network.lod;

public class DummyLinkLevelSelector implements LinkLevelSelector
{
  private final int linkLevel;

  public DummyLinkLevelSelector(int linkLevel)
  {
    this.linkLevel = linkLevel;
  }

  public int getLinkLevelToExpand(LODAnalysisInfo info)
  {
    return linkLevel;
  }

  public boolean requiresAnalysisInfo()
  {
    return false;
  }

  public int[] getUserDataCategories()
  {
    return null;
  }
}
