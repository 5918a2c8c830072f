package oracle.spatial.network.lod;

/**
 * The class represents the MST operator for LOD network.
 * 
 */
public interface MinimumSpanningTree
{
  /**
   * Creates a minimum spanning tree based on the input parameter startNodeId,
   * the nature of required connectivity, all/one and the set of nodes
   * specifying the connectivity.
   * 
   * @param startNodeId The id of the start node which creates the spanning tree
   *                    from the constraint parameters.
   * @param constraint The constraint set which provide necessary connectivity
   *                   between the nodes in the network.
   * @return The set of ids of the network nodes which make up the MST.
   */
  public long[] minimumSpanningTree(int startNodeId, LODNetworkConstraint constraint)
    throws LODNetworkException;
}
