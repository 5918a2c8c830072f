package oracle.spatial.network.lod;

/**
 * TSP tour path for a list of points.
 */
public class TspPath
{
  /**
   * paths[i] is the leg from tspOrder[i] to tspOrder[i+1], so paths has one entry fewer than
   * tspOrder.
   */
  LogicalSubPath[] paths;
  int[] tspOrder;

  /**
   * Constructor for a TSP path.
   * @param paths
   * @param tspOrder
   */
  public TspPath(LogicalSubPath[] paths, int[] tspOrder)
  {
    this.paths = paths;
    this.tspOrder = tspOrder;
  }

  /**
   * Get LSP list for a TSP tour.
   * @return LSP list for a TSP tour 
   */
  public LogicalSubPath[] getPaths()
  {
    return paths;
  }

  /**
   * Get TSP order.
   * @return the order for the input list of points to form a TSP tour.
   */
  public int[] getTspOrder()
  {
    return tspOrder;
  }
}
