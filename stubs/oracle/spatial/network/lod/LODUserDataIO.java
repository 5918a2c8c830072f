/*
 * Stand-in for Oracle's oracle.spatial.network.lod.LODUserDataIO (network library stand-in in stubs/,
 * see README): reads the user data of one category into a partition's nodes and links.
 */
package oracle.spatial.network.lod;

public interface LODUserDataIO
{
  void readUserData(LogicalPartition partition) throws LODNetworkException;
}
