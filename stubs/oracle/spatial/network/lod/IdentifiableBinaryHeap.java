/*
 * Stand-in for Oracle's oracle.spatial.network.lod.IdentifiableBinaryHeap (network library stand-in
 * in stubs/, see README): a binary heap that knows where each node id's element is, so that its key
 * can be decreased in place.
 */
package oracle.spatial.network.lod;

public class IdentifiableBinaryHeap extends BinaryHeap implements IdentifiablePriorityQueue
{
  private final LongHashMap<Integer> positions;

  public IdentifiableBinaryHeap(int initialCapacity)
  {
    super(initialCapacity);
    positions = new LongHashMap<Integer>(initialCapacity);
  }

  public boolean insertOrDecrease(AnalysisUtility.VisitedNode element)
  {
    Integer index = positions.get(element.getId());
    if (index == null)
    {
      insert(element);
      return true;
    }
    if (element.compareTo(get(index)) >= 0)
      return false;
    replace(index, element);
    return true;
  }

  @Override
  protected void placed(Object element, int index)
  {
    positions.put(((AnalysisUtility.VisitedNode)element).getId(), index);
  }

  @Override
  protected void removed(Object element)
  {
    positions.remove(((AnalysisUtility.VisitedNode)element).getId());
  }
}
