/*
 * Stand-in for Oracle's oracle.spatial.network.lod.IdentifiablePriorityQueue (network library
 * stand-in in stubs/, see README): a priority queue of visited nodes holding at most one element per
 * node id, whose key can be decreased.
 */
package oracle.spatial.network.lod;

public interface IdentifiablePriorityQueue
{
  /**
   * Queues the element; when an element of the same id is queued already, the new one replaces it
   * only if it is smaller.
   * @return true if the element was queued
   */
  boolean insertOrDecrease(AnalysisUtility.VisitedNode element);

  /** The smallest element, removed from the queue; null when the queue is empty. */
  Object deleteMin();

  boolean isEmpty();
}
