/*
 * Stand-in for Oracle's oracle.spatial.network.lod.LongHashMap (network library stand-in in stubs/,
 * see README): a map keyed by long ids, over java.util.HashMap.
 */
package oracle.spatial.network.lod;

import java.util.HashMap;
import java.util.Iterator;

public class LongHashMap<V>
{
  private final HashMap<Long, V> map;

  public LongHashMap(int initialCapacity)
  {
    map = new HashMap<Long, V>(initialCapacity);
  }

  public V put(long key, V value)
  {
    return map.put(key, value);
  }

  public V get(long key)
  {
    return map.get(key);
  }

  public boolean containsKey(long key)
  {
    return map.containsKey(key);
  }

  public V remove(long key)
  {
    return map.remove(key);
  }

  public int size()
  {
    return map.size();
  }

  public void clear()
  {
    map.clear();
  }

  public Iterator<V> valuesIterator()
  {
    return map.values().iterator();
  }
}
