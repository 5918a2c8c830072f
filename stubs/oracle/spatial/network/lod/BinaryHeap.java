/*
 * Stand-in for Oracle's oracle.spatial.network.lod.BinaryHeap (network library stand-in in stubs/,
 * see README): a PriorityQueue kept as a binary min-heap of Comparable elements.
 */
package oracle.spatial.network.lod;

import java.util.Arrays;

public class BinaryHeap implements PriorityQueue
{
  private Object[] heap;
  private int size;

  public BinaryHeap(int initialCapacity)
  {
    heap = new Object[Math.max(1, initialCapacity)];
  }

  public void insert(Object element)
  {
    if (size == heap.length)
      heap = Arrays.copyOf(heap, 2 * size);
    place(element, size++);
    siftUp(size - 1);
  }

  public Object deleteMin()
  {
    if (size == 0)
      return null;
    Object min = heap[0];
    removed(min);
    Object last = heap[--size];
    heap[size] = null;
    if (size > 0)
    {
      place(last, 0);
      siftDown(0);
    }
    return min;
  }

  public boolean isEmpty()
  {
    return size == 0;
  }

  protected Object get(int index)
  {
    return heap[index];
  }

  /** Puts the element at the index and moves it up while it is smaller than its parent. */
  protected void replace(int index, Object element)
  {
    place(element, index);
    siftUp(index);
  }

  /** Called with each element put at an index of the heap. */
  protected void placed(Object element, int index)
  {
  }

  /** Called with each element taken out of the heap. */
  protected void removed(Object element)
  {
  }

  private void place(Object element, int index)
  {
    heap[index] = element;
    placed(element, index);
  }

  @SuppressWarnings("unchecked")
  private boolean less(int i, int j)
  {
    return ((Comparable<Object>)heap[i]).compareTo(heap[j]) < 0;
  }

  private void siftUp(int index)
  {
    while (index > 0 && less(index, (index - 1) / 2))
    {
      swap(index, (index - 1) / 2);
      index = (index - 1) / 2;
    }
  }

  private void siftDown(int index)
  {
    for (int child = 2 * index + 1; child < size; index = child, child = 2 * index + 1)
    {
      if (child + 1 < size && less(child + 1, child))
        child++;
      if (!less(child, index))
        return;
      swap(index, child);
    }
  }

  private void swap(int i, int j)
  {
    Object element = heap[i];
    place(heap[j], i);
    place(element, j);
  }
}
