/*
 * Part of the network library stand-in in stubs/ (see README): the configuration of a network, in
 * its plainest form: one caching policy (link level 1, which the other levels copy), partitions read
 * from the tables, the partition BLOB translator and the user data I/O named by class.
 */
package oracle.spatial.network.lod.config;

import java.util.HashMap;

public class LODConfig
{
  private final HashMap<Integer, CachingPolicy> cachingPolicies = new HashMap<Integer, CachingPolicy>();

  LODConfig()
  {
    cachingPolicies.put(1, new CachingPolicy());
  }

  /** The caching policy of each link level that has its own. */
  public HashMap<Integer, CachingPolicy> getCachingPolicies()
  {
    return cachingPolicies;
  }

  public boolean isReadFromBlob()
  {
    return false;
  }

  public String getPartitionBlobTranslator()
  {
    return "oracle.spatial.network.lod.TablePartitionBlobTranslator";
  }

  public String getUserDataIO()
  {
    return "oracle.spatial.network.lod.LODUserDataIOSDO";
  }
}
