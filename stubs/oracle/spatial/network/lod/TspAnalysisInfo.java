/*
 * Stand-in for Oracle's oracle.spatial.network.lod.TspAnalysisInfo (network library stand-in in
 * stubs/, see README): the tour a TSP constraint is asked about: the order of the points, and for
 * each point the costs of the tour up to it.
 */
package oracle.spatial.network.lod;

public class TspAnalysisInfo extends LODAnalysisInfo
{
  private int[] tspOrder;
  private final double[][] tspCosts;

  /** @param numberOfPoints the length of the tour order */
  public TspAnalysisInfo(LinkCostCalculator[] lccs, NodeCostCalculator[] nccs, int numberOfUserObjects,
      int numberOfPoints)
  {
    super(lccs, nccs, numberOfUserObjects);
    tspCosts = new double[numberOfPoints][];
  }

  public int[] getTspOrder()
  {
    return tspOrder;
  }

  public void setTspOrder(int[] tspOrder)
  {
    this.tspOrder = tspOrder;
  }

  /** The costs of the tour up to the point of the index, or null when not set. */
  public double[] getTspCosts(int pointIndex)
  {
    return tspCosts[pointIndex];
  }

  public void setTspCosts(int pointIndex, double[] costs)
  {
    tspCosts[pointIndex] = costs;
  }
}
