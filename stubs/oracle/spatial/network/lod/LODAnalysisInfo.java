/*
 * Stand-in for Oracle's oracle.spatial.network.lod.LODAnalysisInfo (network library stand-in in
 * stubs/, see README): the step of an analysis that constraints and cost calculators are asked
 * about: the current node and the link that reached it, the next link and the node it leads to.
 */
package oracle.spatial.network.lod;

public class LODAnalysisInfo
{
  private LogicalNode currentNode;
  private LogicalLink currentLink;
  private LogicalNode nextNode;
  private LogicalLink nextLink;

  /**
   * @param lccs the link cost calculators of the analysis
   * @param nccs the node cost calculators of the analysis
   * @param numberOfUserObjects the number of user objects a constraint keeps (none are kept here)
   */
  public LODAnalysisInfo(LinkCostCalculator[] lccs, NodeCostCalculator[] nccs, int numberOfUserObjects)
  {
  }

  public LogicalNode getCurrentNode()
  {
    return currentNode;
  }

  /** The link that reached the current node; null at the start of the analysis. */
  public LogicalLink getCurrentLink()
  {
    return currentLink;
  }

  public LogicalNode getNextNode()
  {
    return nextNode;
  }

  public LogicalLink getNextLink()
  {
    return nextLink;
  }

  void setCurrent(LogicalNode node, LogicalLink link)
  {
    currentNode = node;
    currentLink = link;
  }

  void setNext(LogicalNode node, LogicalLink link)
  {
    nextNode = node;
    nextLink = link;
  }
}
