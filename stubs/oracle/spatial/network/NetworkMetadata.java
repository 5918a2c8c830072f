/*
 * Stand-in for Oracle Spatial's oracle.spatial.network.NetworkMetadata (network library stand-in in
 * stubs/, see README): a network's row of USER_SDO_NETWORK_METADATA, as far as the stand-in reads it.
 */
package oracle.spatial.network;

public class NetworkMetadata
{
  private final String networkName;
  private final boolean directed;
  private final int numberOfHierarchyLevels;
  private final String nodeTableName, nodeCostColumn, nodeGeomColumn;
  private final String linkTableName, linkCostColumn, linkGeomColumn;
  private final String partitionTableName;

  public NetworkMetadata(String networkName, boolean directed, int numberOfHierarchyLevels,
      String nodeTableName, String nodeCostColumn, String nodeGeomColumn, String linkTableName,
      String linkCostColumn, String linkGeomColumn, String partitionTableName)
  {
    this.networkName = networkName;
    this.directed = directed;
    this.numberOfHierarchyLevels = numberOfHierarchyLevels;
    this.nodeTableName = nodeTableName;
    this.nodeCostColumn = nodeCostColumn;
    this.nodeGeomColumn = nodeGeomColumn;
    this.linkTableName = linkTableName;
    this.linkCostColumn = linkCostColumn;
    this.linkGeomColumn = linkGeomColumn;
    this.partitionTableName = partitionTableName;
  }

  public String getNetworkName()
  {
    return networkName;
  }

  /** False when every link can be taken both ways. */
  public boolean isDirected()
  {
    return directed;
  }

  public int getNumberOfHierarchyLevels()
  {
    return numberOfHierarchyLevels;
  }

  public String getNodeTableName()
  {
    return nodeTableName;
  }

  /** The node cost column, or null when nodes cost nothing. */
  public String getNodeCostColumn()
  {
    return nodeCostColumn;
  }

  public String getNodeGeomColumn()
  {
    return nodeGeomColumn;
  }

  public String getLinkTableName()
  {
    return linkTableName;
  }

  /** The link cost column, or null when links cost nothing. */
  public String getLinkCostColumn()
  {
    return linkCostColumn;
  }

  public String getLinkGeomColumn()
  {
    return linkGeomColumn;
  }

  /** The partition table, or null when the network is one partition. */
  public String getPartitionTableName()
  {
    return partitionTableName;
  }
}
