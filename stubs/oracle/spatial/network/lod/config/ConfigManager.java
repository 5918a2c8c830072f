/*
 * Stand-in for Oracle's oracle.spatial.network.lod.config.ConfigManager (network library stand-in in
 * stubs/, see README): the configuration of each network, the default one until changed.
 */
package oracle.spatial.network.lod.config;

import java.util.HashMap;

public class ConfigManager
{
  private static final ConfigManager INSTANCE = new ConfigManager();

  private final HashMap<String, LODConfig> configs = new HashMap<String, LODConfig>();

  private ConfigManager()
  {
  }

  public static ConfigManager getConfigManager()
  {
    return INSTANCE;
  }

  public synchronized LODConfig getConfig(String networkName)
  {
    String key = networkName.toUpperCase();
    if (!configs.containsKey(key))
      configs.put(key, new LODConfig());
    return configs.get(key);
  }
}
