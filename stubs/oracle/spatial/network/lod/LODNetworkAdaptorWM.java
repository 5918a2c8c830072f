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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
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
    try
    {
      PreparedStatement ps = conn.prepareStatement("SELECT DISTINCT ID FROM WM_NETWORK_CHANGES WHERE UPPER(NETWORK) = UPPER(?)"
          + " AND TABLE_TYPE = ? AND ((WORKSPACE = ? AND VERSION <= ?) OR (WORKSPACE = ? AND VERSION <= ?)) ORDER BY ID");
      try
      {
        ps.setString(1, metadata.getNetworkName());
        ps.setString(2, tableType);
        ps.setString(3, srcWorkspace);
        ps.setLong(4, Long.parseLong(srcVersion));
        ps.setString(5, dstWorkspace);
        ps.setLong(6, Long.parseLong(dstVersion));
        ResultSet rs = ps.executeQuery();
        ArrayList<Long> ids = new ArrayList<Long>();
        while (rs.next())
          ids.add(rs.getLong(1));
        long[] result = new long[ids.size()];
        for (int i = 0; i < result.length; i++)
          result[i] = ids.get(i);
        return result;
      }
      finally
      {
        ps.close();
      }
    }
    catch (SQLException e)
    {
      throw new LODNetworkException(e);
    }
  }
}
