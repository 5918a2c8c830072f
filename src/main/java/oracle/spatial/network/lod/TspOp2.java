package oracle.spatial.network.lod;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import oracle.spatial.util.Logger;

/**
 * Implementation of TSP via the 2-opt approach. <br>
 * The algorithm takes a initial tour and optimizes it by swapping pairs of links of the tour with the order of one or more nodes of 
 * the tour reversed.
 */
public class TspOp2 implements TSP
{
  private static final Logger logger = Logger.getLogger(TspOp2.class.getName());
  /**
   * Default threshold. A 2-opt move is applied only if it lowers the primary cost by more than
   * this amount.
   */
  private double tolerance = 1E-6;
  private LinkCostCalculator[] lccs;
  private NodeCostCalculator[] nccs;
  private ShortestPath spAlgorithm;
  private PairwiseCostCalculator pwcc;

  /**
   * Constructor of TspOp2.
   * @param lccs -- link cost calculators
   * @param nccs -- node cost calculators
   * @param spAlgorithm -- shortest path algorithm
   * @param pwcc -- pair-wise cost calculator
   */
  public TspOp2(
    LinkCostCalculator[] lccs,
    NodeCostCalculator[] nccs,
    ShortestPath spAlgorithm,
    PairwiseCostCalculator pwcc)
  {
    this(lccs, nccs, spAlgorithm, pwcc, 1E-6);
  }

  /**
   * Constructor of TspOp2.
   * @param lccs -- link cost calculators
   * @param nccs -- node cost calculators
   * @param spAlgorithm -- shortest path algorithm
   * @param pwcc -- pair-wise cost calculator
   * @param tolerance -- tolerance for the cost improvement in tour evolution.
   */
  public TspOp2(
    LinkCostCalculator[] lccs,
    NodeCostCalculator[] nccs,
    ShortestPath spAlgorithm,
    PairwiseCostCalculator pwcc,
    double tolerance)
  {
    this.lccs = lccs;
    this.nccs = nccs;
    this.spAlgorithm = spAlgorithm;
    this.pwcc = pwcc;
    this.tolerance = tolerance;
  }

  /* (non-Javadoc)
   * @see oracle.spatial.network.lod.TSP#tspPath(oracle.spatial.network.lod.PointOnNet[][], oracle.spatial.network.lod.TSP.TourFlag, int, oracle.spatial.network.lod.LODNetworkConstraint)
   */
  @Override
  public TspPath tspPath(
    PointOnNet[][] inputPonsList,
    TSP.TourFlag tourFlag,
    int userDataCategory,
    LODNetworkConstraint constraint) throws LODNetworkException
  {
    if(constraint != null)
      constraint.reset();
    // A null or empty list gives null, not an empty TspPath.
    if (inputPonsList == null || inputPonsList.length == 0)
      return null;

    logger.debug("Begin calling pwcc.calculate...");
    // The same list serves as both origins and destinations. The result says whether pairwise
    // paths were stored too; if not, getPaths runs a shortest path search for each leg.
    boolean calculatePaths = pwcc.calculate(inputPonsList, inputPonsList, constraint);
    logger.debug("End calling pwcc.calculate.");
    Matrix<double[]> pairwiseCosts = pwcc.getPairwiseCosts();
    int[] initialTour = null;
    // With one point the tour is just [0]. Search and refinement are skipped, and getPaths returns
    // no legs.
    if (inputPonsList.length == 1)
    {
      initialTour = new int[1];
      initialTour[0] = 0;
    }
    else
    {
      logger.debug("Begin calling getInitialGreedyTour...");
      initialTour = getInitialGreedyTour(inputPonsList, pairwiseCosts, tourFlag, constraint);
      logger.debug("End calling getInitialGreedyTour.");
      if (initialTour == null)
        throw new LODNetworkException(
          "TSP tour cannot be found. No tour visits every point");

      logger.debug("Begin calling refineOp2...");
      initialTour = refineOp2(initialTour, pairwiseCosts, tourFlag, constraint);
      logger.debug("End calling refineOp2.");
    }

    LogicalSubPath[] paths =
      getPaths(initialTour, inputPonsList, pwcc.getPairwisePaths(), calculatePaths);
    TspPath tspResult = new TspPath(paths, initialTour);
    return tspResult;
  }

  /**
   * Map input array to output array
   * 
   * @param order -- tour order
   * @param inputPonsList -- Points of the tour
   * @return Points of the tour based on the new order
   */
  static PointOnNet[][] mapIndexToPoints(
    int[] order,
    PointOnNet[][] inputPonsList)
  {
    PointOnNet[][] pons = new PointOnNet[order.length][];
    for (int i = 0; i < pons.length; ++i)
      pons[i] = inputPonsList[order[i]];
    return pons;
  }

  /**
   * Create an initial tour trough a greedy search.
   * @param inputPonsList
   * @param pairwiseCosts
   * @param tspType
   * @param constraint
   * @return a initial greedy tour
   * @throws LODNetworkException
   */
  private int[] getInitialGreedyTour(
    PointOnNet[][] inputPonsList,
    Matrix<double[]> pairwiseCosts,
    TspOp2.TourFlag tspType,
    LODNetworkConstraint constraint) throws LODNetworkException
  {
    int[] initialMinimumTour = null;
    if (inputPonsList.length == 1)
    {
      initialMinimumTour = new int[1];
      initialMinimumTour[0] = 0;
      return initialMinimumTour;
    }
    int numberOfSegments = inputPonsList.length;
    // Length of the order array passed to constraint checks. A closed tour repeats its start at
    // the end, so 4 points give 5 entries.
    if (tspType == TSP.TourFlag.CLOSED)
    {
      numberOfSegments++;
    }
    Stack sortedGreedyTourStack = new Stack();
    int currentCost = 0;
    // Possible starting points. Closed and fixed-start tours always begin at 0. Open tours may
    // begin at any point, and fixed-end tours at any point but the last. The lowest index ends up
    // on top of the stack and is tried first.
    int startIndex = 0;
    if (tspType == TSP.TourFlag.OPEN)
      startIndex = inputPonsList.length - 1;
    else if (tspType == TSP.TourFlag.OPEN_FIXED_END)
      startIndex = inputPonsList.length - 2;

    for (int i = startIndex; i >= 0; --i)
    {
      ArrayList initialTour = new ArrayList();
      if (isConstraintSatisfied(initialTour, i, numberOfSegments,
          pairwiseCosts, constraint))
      {
        initialTour.add(Integer.valueOf(i));
        sortedGreedyTourStack.push(initialTour);
      }
    }

    // Depth-first search over partial tours. It stops at the first complete tour that passes the
    // constraint.
    while (!sortedGreedyTourStack.empty())
    {
      ArrayList potentialTour = (ArrayList)sortedGreedyTourStack.pop();
      int potentialTourSize = potentialTour.size();
      if (potentialTourSize == inputPonsList.length)
      {
        // A closed tour must also pass the constraint for the leg back to the start, which is then
        // appended. If that fails, the search goes on.
        if (tspType != TSP.TourFlag.CLOSED)
        {
          initialMinimumTour = toArray(potentialTour);
          break;
        }
        if (isConstraintSatisfied(potentialTour, 0, numberOfSegments,
            pairwiseCosts, constraint))
        {
          potentialTour.add(potentialTour.get(0));
          initialMinimumTour = toArray(potentialTour);
          break;
        }
      }
      // For fixed-end tours, the last point is appended without a constraint check once every
      // other point is placed.
      if ((potentialTourSize == inputPonsList.length - 1)
          && ((tspType == TSP.TourFlag.OPEN_FIXED_END) || (tspType == TSP.TourFlag.OPEN_FIXED_START_END)))
      {
        potentialTour.add(Integer.valueOf(inputPonsList.length - 1));
        initialMinimumTour = toArray(potentialTour);
        break;
      }

      Set visitedPoints = new HashSet();
      visitedPoints.addAll(potentialTour);
      // The fixed end point is kept out of the candidates so it can appear only in the final
      // position.
      if ((tspType == TSP.TourFlag.OPEN_FIXED_END) || (tspType == TSP.TourFlag.OPEN_FIXED_START_END))
      {
        visitedPoints.add(Integer.valueOf(inputPonsList.length - 1));
      }
      int lastPointVisited = ((Integer)potentialTour.get(potentialTour
          .size() - 1)).intValue();
      PriorityQueue q = new BinaryHeap(inputPonsList.length);
      addNextNodesToQueue(q, lastPointVisited, pairwiseCosts, visitedPoints);
      // Candidates come off the queue cheapest first; each is put below the ones before it, so the
      // cheapest ends up on top of the stack and is extended first.
      int stackBase = sortedGreedyTourStack.size();
      while (!q.isEmpty())
      {
        ComparablePoint cp = (ComparablePoint)q.deleteMin();
        int index = cp.index;
        if (isConstraintSatisfied(potentialTour, index, numberOfSegments,
            pairwiseCosts, constraint))
        {
          ArrayList newPotentialTour = new ArrayList();
          newPotentialTour.addAll(potentialTour);
          newPotentialTour.add(Integer.valueOf(index));
          sortedGreedyTourStack.insertElementAt(newPotentialTour, stackBase);
        }
      }
    }
    // Null if the stack runs empty before any complete tour is found.
    return initialMinimumTour;
  }

  /**
   * Convert ArrayList<Integer> to integer array.
   * @param potentialTour
   * @return integer array representing the tour
   */
  private static int[] toArray(ArrayList<Integer> potentialTour)
  {
    if (potentialTour == null) return null;
    
    int[] initialMinimumTour = new int[potentialTour.size()];
    for (int i = 0; i < initialMinimumTour.length; i++)
    {
      initialMinimumTour[i] = potentialTour.get(i).intValue();
    }
    
    return initialMinimumTour;
  }

  /**
   * Add next visitable nodes of a node to the priority queue
   * @param q
   * @param lastPointVisited
   * @param pairwiseCosts
   * @param visitedPoints
   */
  private void addNextNodesToQueue(
    PriorityQueue q,
    int lastPointVisited,
    Matrix<double[]> pairwiseCosts,
    Set<Integer> visitedPoints)
  {
    for (int j = 0; j < pairwiseCosts.getColumnDimension(); j++)
      if (!(visitedPoints.contains(j)))
      {
        double[] distances =
          pairwiseCosts.get(lastPointVisited, j);
        // Pairs with no entry, or whose primary cost is NaN or infinite, count as unreachable and
        // are never offered.
        if (distances != null && !Double.isNaN(distances[0]) &&
          distances[0] != Double.POSITIVE_INFINITY &&
          distances[0] != Double.NEGATIVE_INFINITY)
        {
          q.insert(new ComparablePoint(j, distances[0]));
        }
      }
  }

  /**
   * Tests if constraint is satisfied, used for getInitialGreedyTour.
   * @param potentialTour
   * @param i
   * @param totalNumberOfSegments
   * @param pairwiseCosts
   * @param constraint
   * @return true if constraint is satisfied.
   */
  private boolean isConstraintSatisfied(
    ArrayList<Integer> potentialTour,
    int i,
    int totalNumberOfSegments,
    Matrix<double[]> pairwiseCosts,
    LODNetworkConstraint constraint)
  {
    if (constraint == null)
      return true;
    // Positions after the candidate keep the value 0. For example, closed, 4 points, tour [0,2],
    // candidate 1 gives [0,2,1,0,0].
    int[] tempPonsOrder = new int[totalNumberOfSegments];
    for (int j = 0; j < potentialTour.size(); j++)
      tempPonsOrder[j] = potentialTour.get(j).intValue();
    tempPonsOrder[potentialTour.size()] = i;
    TspAnalysisInfo tspAnalysisInfo =
      new TspAnalysisInfo(lccs, nccs, 1,
          tempPonsOrder.length);
    tspAnalysisInfo.setTspOrder(tempPonsOrder);
    setTspCosts(tempPonsOrder, pairwiseCosts, tspAnalysisInfo);
    return constraint.isSatisfied(tspAnalysisInfo);
  }

  /**
   * Tests if constraint is satisfied if reverse, used for refineOp2.
   * @param tspTour
   * @param fromIndex
   * @param toIndex
   * @param pairwiseCosts
   * @param constraint
   * @return true if constraint is satisfied if the tour is reversed.
   */
  private boolean isConstraintSatisfiedIfReverse(
    int[] tspTour,
    int fromIndex,
    int toIndex,
    Matrix<double[]> pairwiseCosts,
    LODNetworkConstraint constraint)
  {
    if (constraint == null)
      return true;
    
    // The tour is reversed in place only while the constraint is checked, then reversed back.
    // Reversal undoes itself, so the caller's array is unchanged on return.
    reverseOrder(tspTour, fromIndex, toIndex);
    TspAnalysisInfo tspAnalysisInfo =
      new TspAnalysisInfo(lccs, nccs, 1, tspTour.length);
    tspAnalysisInfo.setTspOrder(tspTour);
    setTspCosts(tspTour, pairwiseCosts, tspAnalysisInfo);
    boolean result = constraint.isSatisfied(tspAnalysisInfo);
    reverseOrder(tspTour, fromIndex, toIndex);
    return result;
  }

  /**
   * Set tspCost for each node in the tour order.
   * @param tspTour
   * @param pairwiseCosts
   * @param tspAnalysisInfo
   */
  private void setTspCosts(
    int[] tspTour,
    Matrix<double[]> pairwiseCosts,
    TspAnalysisInfo tspAnalysisInfo)
  {
    // The first point gets zero costs. Each later point gets the running total of leg costs up to
    // it. For example, legs 0→2 costing 3 and 2→1 costing 4 give point 2 the value 3 and point 1
    // the value 7.
    double[] tspCosts = new double[this.lccs.length];
    tspAnalysisInfo.setTspCosts(tspTour[0], tspCosts);
    double[] previousTspCosts = tspCosts;
    for (int i = 1; i < tspTour.length; i++)
    {
      tspCosts = getDirectCosts(tspTour[(i - 1)], tspTour[i], pairwiseCosts);
      for (int j = 0; j < tspCosts.length; j++)
        tspCosts[j] += previousTspCosts[j];
      tspAnalysisInfo.setTspCosts(tspTour[i], tspCosts);
      previousTspCosts = tspCosts;
    }
  }

  /**
   * Reverse the order of a sub-tour.
   * @param ponsOrder
   * @param fromIndex
   * @param toIndex
   */
  private void reverseOrder(int[] ponsOrder, int fromIndex, int toIndex)
  {
    if (fromIndex >= toIndex)
      return;
    // Reads come from a full copy, so the swap does not overwrite values it still needs. Both ends
    // are inclusive: [a,b,c,d,e] with 1..3 becomes [a,d,c,b,e].
    int[] oldOrder = new int[ponsOrder.length];
    System.arraycopy(ponsOrder, 0, oldOrder, 0, ponsOrder.length);
    for (int i = fromIndex; i <= toIndex; i++)
    {
      int index = fromIndex + toIndex - i;
      ponsOrder[i] = oldOrder[index];
    }
  }

  /**
   * Refine tour using the Op2 approach, which is to find pairs of links in a
   * TSP to swap and reverse the order of at least one node. Main call is
   * getReverseCost().
   * @param initialTspOrder
   * @param pairwiseCosts
   * @param tspType
   * @param constraint
   * @return refined tour via 2-opt
   */
  private int[] refineOp2(
    int[] initialTspOrder,
    Matrix<double[]> pairwiseCosts,
    TspOp2.TourFlag tspType,
    LODNetworkConstraint constraint)
  {
    int[] tspTour = initialTspOrder;
    int len = tspTour.length;

    // With fixed ends, tours this short leave at most one movable position, so no reversal can
    // change them.
    if (((len <= 3) &&
      ((tspType == TSP.TourFlag.OPEN_FIXED_START_END) || (tspType == TSP.TourFlag.CLOSED)))
        || ((len <= 2) && ((tspType == TSP.TourFlag.OPEN_FIXED_START) || (tspType == TSP.TourFlag.OPEN_FIXED_END))))
    {
      return tspTour;
    }
    // Refinement works on a copy, so the caller's initial tour is not modified.
    int[] optimalTspOrder = new int[initialTspOrder.length];
    System.arraycopy(initialTspOrder, 0, optimalTspOrder, 0,
      initialTspOrder.length);
    for (;;)
    {
      // Each pass applies only the single best move, the one with the most negative delta below
      // -tolerance. The loop ends when a pass finds no such move, leaving both indices at 0.
      double currentBestReverseCost = -tolerance;
      int fromIndex = 0;
      int toIndex = 0;
      // A fixed or closed start keeps position 0 in place. A fixed end, or the repeated start of a
      // closed tour, keeps the last position in place.
      int minIndex = ((tspType == TSP.TourFlag.CLOSED)
          || (tspType == TSP.TourFlag.OPEN_FIXED_START) || (tspType == TSP.TourFlag.OPEN_FIXED_START_END)) ? 1
          : 0;
      int maxIndex = ((tspType == TSP.TourFlag.CLOSED)
          || (tspType == TSP.TourFlag.OPEN_FIXED_END) || (tspType == TSP.TourFlag.OPEN_FIXED_START_END)) ? optimalTspOrder.length - 2
          : optimalTspOrder.length - 1;
      for (int i = minIndex; i <= maxIndex - 1; i++)
        for (int lastIndex = i + 1; lastIndex <= maxIndex; lastIndex++)
        {
          double reverseCost = getReverseCost(optimalTspOrder, i, lastIndex,
              pairwiseCosts);

          if ((reverseCost < currentBestReverseCost) &&
            isConstraintSatisfiedIfReverse(optimalTspOrder, i, lastIndex,
              pairwiseCosts, constraint))
          {
            fromIndex = i;
            toIndex = lastIndex;
            currentBestReverseCost = reverseCost;
          }
        }

      if (fromIndex == toIndex)
        return optimalTspOrder;
      
      reverseOrder(optimalTspOrder, fromIndex, toIndex);
    }
  }

  /**
   * Computer the reverse cost.
   * @param tspTour
   * @param fromIndex
   * @param toIndex
   * @param pairwiseCosts
   * @return the cost of the tour after a Op2 move, i.e. reverse cost.
   */
  private double getReverseCost(
    int[] tspTour,
    int fromIndex,
    int toIndex,
    Matrix<double[]> pairwiseCosts)
  {
    // Costs are directed, so reversing a run also changes the cost of its inner legs. For
    // [a,b,c,d] reversed over 1..2: (a→c + c→b + b→d) − (a→b + b→c + c→d).
    double costBefore = 0.0D;
    double oldCostBefore = 0.0D;
    if (fromIndex - 1 >= 0)
    {
      costBefore = getDirectCost(tspTour[(fromIndex - 1)],
          tspTour[toIndex], pairwiseCosts);
      // An unreachable new leg returns +infinity right away, so that move is never chosen.
      if (costBefore == Double.POSITIVE_INFINITY) return costBefore;
      oldCostBefore = getDirectCost(tspTour[(fromIndex - 1)],
          tspTour[fromIndex], pairwiseCosts);
    }
    double costAfter = 0.0D;
    double oldCostAfter = 0.0D;
    if (toIndex + 1 < tspTour.length)
    {
      costAfter = getDirectCost(tspTour[fromIndex], tspTour[(toIndex + 1)],
          pairwiseCosts);
      if (costAfter == Double.POSITIVE_INFINITY) return costAfter;
      oldCostAfter = getDirectCost(tspTour[toIndex],
          tspTour[(toIndex + 1)], pairwiseCosts);
    }
    
    double midCost = getReverseSegmentCost(tspTour, fromIndex, toIndex, pairwiseCosts);
    if (midCost == Double.POSITIVE_INFINITY) return midCost;
    
    return costBefore - oldCostBefore + costAfter - oldCostAfter + midCost;
  }

  private double getReverseSegmentCost(
      int[] tspTour,
      int fromIndex,
      int toIndex,
      Matrix<double[]> pairwiseCosts)
  {
    // A run of one point has no inner legs to reverse.
    if (fromIndex == toIndex)
      return 0.0;

    boolean forward = (toIndex > fromIndex);
    if (!forward)
    {
      int tempVal = fromIndex;
      int oldToIndex = toIndex;
      fromIndex = tempVal;
    }
    double midCost = 0.0;
    for (int i = fromIndex; i < toIndex; i++)
    {
      double costNewPath = getDirectCost(tspTour[(i + 1)], tspTour[i],
          pairwiseCosts);
      if (forward && costNewPath == Double.POSITIVE_INFINITY) return costNewPath;
      double costOldPath = getDirectCost(tspTour[i], tspTour[(i + 1)],
          pairwiseCosts);
      if (!forward && costOldPath == Double.POSITIVE_INFINITY) return costOldPath;
      midCost += costNewPath - costOldPath;
    }
    if (!forward)
      midCost *= -1.0D;
    
    return midCost;
  }

  private PointOnNet[] refineLK(
    PointOnNet[] inputPonsList,
    Map<PointOnNet, Map<PointOnNet, LogicalSubPath>> pairwisePaths)
  {
    return null;
  }

  private double[] getDirectCosts(

    int i,
    int j,
    Matrix<double[]> pairwiseCosts)
  {
    // Returns a new array, so callers can add into it without changing the matrix. A missing pair
    // gives infinity in every slot.
    double[] linkCosts = new double[this.lccs.length];

    double[] costs = pairwiseCosts.get(i, j);
    if (costs != null)
    {
      System.arraycopy(costs, 0, linkCosts, 0, this.lccs.length);
    }
    else
    {
      for (int k = 0; k < linkCosts.length; k++)
      {
        linkCosts[k] = Double.POSITIVE_INFINITY;
      }
    }
    return linkCosts;
  }

  private double getDirectCost(
    int i,
    int j,
    Matrix<double[]> pairwiseCosts)
  {
    // Only the primary cost, slot 0, drives tour search and refinement.
    double[] directCosts = pairwiseCosts.get(i, j);
    if (directCosts != null)
    {
      return directCosts[0];
    }
    else
    {
      return Double.POSITIVE_INFINITY;
    }
  }

  private double[] getTspCosts(
    int[] tspTour,
    int currentIndex,
    int nextIndex,
    Matrix<double[]> pairwiseCosts)
  {
    double[] tspCosts = new double[lccs.length];
    if (currentIndex >= nextIndex)
      return tspCosts;
    for (int i = currentIndex; i < nextIndex; i++)
    {
      double[] directCosts =
        getDirectCosts(tspTour[i], tspTour[(i + 1)], pairwiseCosts);
      for (int k = 0; k < tspCosts.length; k++)
        tspCosts[k] += directCosts[k];
    }
    return tspCosts;
  }

  private LogicalSubPath[] getPaths(
    int[] tspOrder,
    PointOnNet[][] ponsList,
    Matrix<LogicalSubPath> lsps,
    boolean calculatedLsps)
    throws LODNetworkException
  {
    // One path per pair of consecutive tour entries. For a closed tour this includes the leg back
    // to the start. A leg with no path raises an exception instead of leaving a null.
    LogicalSubPath[] result = new LogicalSubPath[tspOrder.length - 1];
    if (calculatedLsps)
    {
      for (int i = 0; i < tspOrder.length - 1; ++i)
      {
        result[i] = lsps.get(tspOrder[i], tspOrder[i + 1]);
        if(result[i] == null)
          throw new LODNetworkException(
          "TSP tour cannot be found. There is no path from " + tspOrder[i] +
          " to " + tspOrder[i+1]);
      }
    }
    else
    {
      for (int i = 0; i < tspOrder.length - 1; ++i)
      {
        result[i] = spAlgorithm.shortestPath(
          ponsList[tspOrder[i]], ponsList[tspOrder[i + 1]], null); 
        if(result[i] == null)
          throw new LODNetworkException(
              "TSP tour cannot be found. There is no path from " + tspOrder[i] +
              " to " + tspOrder[i+1]);
      }
    }

    return result;
  }

  private static class ComparablePoint implements Comparable
  {
    private int index;
    private double cost;

    private ComparablePoint(
      int index,
      double cost)
    {
      this.index = index;
      this.cost = cost;
    }

    public int compareTo(Object o)
    {
      double value = ((ComparablePoint)o).cost;
      if (this.cost > value) return 1;
      if (this.cost < value) return -1;
      return 0;
    }
  }
}
