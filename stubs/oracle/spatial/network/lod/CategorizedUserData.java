/*
 * Stand-in for Oracle's oracle.spatial.network.lod.CategorizedUserData (network library stand-in in
 * stubs/, see README): the user data of a node, link or path, by category; each category's data maps
 * the user data names to their values.
 */
package oracle.spatial.network.lod;

import java.util.HashMap;
import java.util.Map;

public class CategorizedUserData implements Cloneable
{
  private HashMap<Integer, Map<String, Object>> categories = new HashMap<Integer, Map<String, Object>>();

  /** The data of the category, or null when it has none. */
  public Map<String, Object> getUserData(int category)
  {
    return categories.get(category);
  }

  public void setUserData(int category, Map<String, Object> data)
  {
    categories.put(category, data);
  }

  /** A copy whose categories can be changed without changing this one. */
  public Object clone()
  {
    CategorizedUserData copy = new CategorizedUserData();
    for (Map.Entry<Integer, Map<String, Object>> entry : categories.entrySet())
      copy.categories.put(entry.getKey(), new HashMap<String, Object>(entry.getValue()));
    return copy;
  }
}
