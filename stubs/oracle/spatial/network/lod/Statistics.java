/*
 * Stand-in for Oracle's oracle.spatial.network.lod.Statistics (network library stand-in in stubs/,
 * see README): how many nodes a search expanded at each link level.
 */
package oracle.spatial.network.lod;

import java.util.Arrays;

public class Statistics
{
  private final long[] expandedNodes;

  public Statistics(int numberOfLinkLevels)
  {
    expandedNodes = new long[Math.max(1, numberOfLinkLevels)];
  }

  void nodeExpanded(int linkLevel)
  {
    expandedNodes[Math.min(linkLevel, expandedNodes.length) - 1]++;
  }

  public String toString()
  {
    return "nodes expanded by link level: " + Arrays.toString(expandedNodes);
  }
}
