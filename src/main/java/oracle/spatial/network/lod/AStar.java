package oracle.spatial.network.lod;

import oracle.spatial.util.Logger;

/**
 * 
 * AStar algorithm with arbitrary number of cost components and heuristics. 
 * Orders the search by the accumulated cost plus the heuristic cost to the target.
 * 
 *
 */
public class AStar extends LabelSettingAlgorithm implements ShortestPath {
  private static final Logger logger = Logger.getLogger(AStar.class.getName());
  private HeuristicCostFunction heuristicCostFunction;

  /**
   * Creates an A* search.
   * 
   * @param networkExplorer 	Network explorer used to navigate the network. 	   
   * @param linkCalculators		Calculators for link costs.
   * @param nodeCalculators 	Calculators for node costs.
   * @param hcf							A HeuristicCostFunction.
   * @param linkLevelSelector	The LinkLevelSelector.							
   */
  public AStar(NetworkExplorer networkExplorer, 
      LinkCostCalculator[] linkCalculators,   
      NodeCostCalculator[] nodeCalculators,
      HeuristicCostFunction hcf,
      LinkLevelSelector linkLevelSelector) {  
    super(networkExplorer, linkCalculators, nodeCalculators, linkLevelSelector);
    heuristicCostFunction = hcf;
  }
  
  @Override
  protected AnalysisUtility.VisitedNode createInitialElement(long sid, HeavyPointOnNet s, HeavyPointOnNet[] e, double[] costs, long linkId, AnalysisUtility.VisitedNode previous, int depth, int direction, int status) {
    // The start node's heuristic also uses only e[0].
    double hCost = heuristicCostFunction.getHeuristicCost(s,e[0]);
    return new AStarVisitedNode(sid, costs, hCost, linkId, previous, depth, direction, status, null);
  }

  /**
   * Creates the visited node reached over the next link, with the costs of traversing it for each cost defined.
   */
  @Override
  protected AnalysisUtility.VisitedNode createNextElement(AnalysisUtility.VisitedNode np, LODAnalysisInfo info, Object user, double currentCost, int direction, int status, HeavyPointOnNet[] e, int depth) {
    double [] costs = new double[lccs.length];
    // Component 0 is the cost the caller passes in, not summed here.
    costs[0] = currentCost;
    for (int i = 1; i < costs.length; i++) {
      // Components 1 and up build on the previous node's value plus this node's and link's cost.
      // For example, 5 + 1 + 2 gives 8. nccs must be at least as long as lccs.
      costs[i] = np.getCosts()[i] + nccs[i].getNodeCost(info) + lccs[i].getLinkCost(info);
    }
    LogicalNode pN = info.getNextNode();
    LogicalLink pL = info.getNextLink();
    // The heuristic is measured only to the first target, so e must not be empty.
    double hCost = heuristicCostFunction.getHeuristicCost(new HeavyPointOnNet(pN, null), e[0]);       
    return new AStarVisitedNode(pN.getId(), 
        costs, hCost,
        pL.getId(), 
        np, np.getDepth() + 1, direction, status, user);
  }

  /**
   * The categories of user data that the algorithm uses. Determined by the heuristic cost function.
   */
  @Override
  protected int[] getUserDataCategories() {
    return heuristicCostFunction.getUserDataCategories();
  }

  /**
   * An extension of the VisitedNode that allows comparison of itself with another AStarVisitedNode.
   */
  protected static class AStarVisitedNode extends AnalysisUtility.VisitedNode {    
    double[] costs;
    double hcost = 0;

    AStarVisitedNode(long nodeId, 
        double[] costs, 
        double hcost, 
        long linkId, 
        AnalysisUtility.VisitedNode previous, 
        int depth, 
        int direction,
        int status,
        Object user) {
      super.init(nodeId, linkId, previous, depth, direction, status, user);
      this.costs = costs;
      this.hcost = hcost;
    }
    
    AStarVisitedNode(long nodeId, 
        double[] costs, 
        double hcost,
        int depth,
        int direction,
        int status ) {
      super.init(nodeId, depth, direction, status);
      this.costs = costs;
      this.hcost = hcost;
    }

    @Override
    public int compareTo(Object o) {
      AStarVisitedNode pn = (AStarVisitedNode)o;

      // Only cost component 0 plus the heuristic orders the search. The other components are
      // carried along but never affect order. A NaN total makes both tests false and compares as
      // equal.
      double t1 = this.costs[0] + hcost;
      double t2 = pn.costs[0] + pn.hcost;

      if (t1 > t2) { return 1; }
      if (t1 < t2) { return -1; }
      return 0;
    }

    @Override
    double[] getCosts() {
      return costs;
    }

    double[] getTCosts() {
      // Copying leaves the stored costs without the heuristic. For example, costs {10, 3} with
      // hcost 4 return {14, 3}.
      double[] costCopy = new double[costs.length];
      System.arraycopy(costs, 0, costCopy, 0, costs.length);
      costCopy[0] += hcost;
      return costCopy;
    }

    double getHCost() {
      return hcost;
    }
  }


  
}
