/*
 * Stand-in for Oracle's oracle.spatial.network.lod.LODNetworkAdaptorWM (network library stand-in in
 * stubs/, see README): a network whose tables are version-enabled by Oracle Workspace Manager, which
 * the stand-in does not have. Its tables hold one state; the caller records which nodes and links
 * each workspace changed, at which version, in WM_NETWORK_CHANGES (NETWORK, WORKSPACE, VERSION,
 * TABLE_TYPE 'NODE' or 'LINK', ID; stubs/oracle/jdbc/driver/dictionary.sql). The difference between
 * two workspace versions is every node and link that either workspace changed up to its version.
 */
package oracle.spatial.network.lod;

import java.sql.Connection;
import java.util.HashMap;

import oracle.spatial.network.NetworkMetadata;

public class LODNetworkAdaptorWM extends LODNetworkAdaptorSDO
{
  public LODNetworkAdaptorWM(Connection conn)
  {
    super(conn);
  }

  /** The ids of the nodes ("DiffNodes") and links ("DiffLinks") that differ between the two. */
  public HashMap<String, long[]> getNetworkDiff(NetworkMetadata metadata, String srcVersion, String srcWorkspace,
      String dstVersion, String dstWorkspace) throws LODNetworkException
  {
    HashMap<String, long[]> diff = new HashMap<String, long[]>();
    diff.put("DiffNodes", changed(metadata, "NODE", srcVersion, srcWorkspace, dstVersion, dstWorkspace));
    diff.put("DiffLinks", changed(metadata, "LINK", srcVersion, srcWorkspace, dstVersion, dstWorkspace));
    return diff;
  }

  private long[] changed(NetworkMetadata metadata, String tableType, String srcVersion, String srcWorkspace,
      String dstVersion, String dstWorkspace) throws LODNetworkException
  {
    return readLongs("SELECT DISTINCT ID FROM WM_NETWORK_CHANGES WHERE UPPER(NETWORK) = UPPER(?) AND TABLE_TYPE = ?"
        + " AND ((WORKSPACE = ? AND VERSION <= ?) OR (WORKSPACE = ? AND VERSION <= ?)) ORDER BY ID", metadata.getNetworkName(),
        tableType, srcWorkspace, Long.parseLong(srcVersion), dstWorkspace, Long.parseLong(dstVersion));
  }
}
