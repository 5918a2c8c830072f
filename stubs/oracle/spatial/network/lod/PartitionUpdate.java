/*
 * Stand-in for Oracle's oracle.spatial.network.lod.PartitionUpdate (network library stand-in in
 * stubs/, see README): a partition that changed, read again from the network.
 */
package oracle.spatial.network.lod;

public class PartitionUpdate
{
  private final LogicalPartition partition;

  public PartitionUpdate(LogicalPartition partition)
  {
    this.partition = partition;
  }

  public LogicalPartition getPartition()
  {
    return partition;
  }
}
