/*
 * Stand-in for Oracle's oracle.spatial.network.lod.CachedNetworkIOWM (network library stand-in in
 * stubs/, see README): a CachedNetworkIO of a network under Workspace Manager (CachedNetworkIOWMImpl).
 */
package oracle.spatial.network.lod;

import java.util.HashMap;

public interface CachedNetworkIOWM extends CachedNetworkIO
{
  HashMap<String, long[]> getNetworkDiff(String srcVersion, String srcWorkspace, String dstVersion,
      String dstWorkspace) throws LODNetworkException;

  void updateNetworkCacheForWorkspaceChange(int level, String srcVersion, String srcWorkspace, String dstVersion,
      String dstWorkspace) throws LODNetworkException;
}
