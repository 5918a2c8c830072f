/*
 * Stand-in for Oracle's oracle.spatial.network.lod.PriorityQueue (network library stand-in in
 * stubs/, see README): a queue of Comparable elements that gives the smallest first.
 */
package oracle.spatial.network.lod;

public interface PriorityQueue
{
  void insert(Object element);

  /** The smallest element, removed from the queue; null when the queue is empty. */
  Object deleteMin();

  boolean isEmpty();
}
