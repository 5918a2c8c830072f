/*
 * Stand-in for Oracle's oracle.spatial.network.lod.LogicalPartitionImpl (network library stand-in in
 * stubs/, see README). Built by adding nodes, then links between them: a link is an out-link of its
 * start node and an in-link of its end node, and, when bidirected, the reverse as well.
 */
package oracle.spatial.network.lod;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class LogicalPartitionImpl implements LogicalPartition
{
  private final int partitionId;
  private final int linkLevel;
  private final LongHashMap<LogicalNetNode> nodes = new LongHashMap<LogicalNetNode>(64);
  private final LongHashMap<LogicalNetLink> links = new LongHashMap<LogicalNetLink>(64);
  private final HashSet<Integer> loadedCategories = new HashSet<Integer>();

  public LogicalPartitionImpl(int partitionId, int linkLevel)
  {
    this.partitionId = partitionId;
    this.linkLevel = linkLevel;
  }

  /** Adds a node: this partition's own, or an external one when its partition id is another's. */
  public void addNode(LogicalNetNode node)
  {
    nodes.put(node.getId(), node);
  }

  public void addLink(LogicalNetLink link)
  {
    links.put(link.getId(), link);
    link.getStartNode().addOutLink(link);
    link.getEndNode().addInLink(link);
    if (link.isBidirected())
    {
      link.getEndNode().addOutLink(link);
      link.getStartNode().addInLink(link);
    }
  }

  public int getPartitionId()
  {
    return partitionId;
  }

  public int getLinkLevel()
  {
    return linkLevel;
  }

  public int getNumberOfNodes()
  {
    int count = 0;
    for (Iterator<LogicalNetNode> i = nodes.valuesIterator(); i.hasNext(); )
      if (i.next().getPartitionId() == partitionId)
        count++;
    return count;
  }

  public LogicalNetNode[] getNodes()
  {
    ArrayList<LogicalNetNode> list = new ArrayList<LogicalNetNode>(nodes.size());
    for (Iterator<LogicalNetNode> i = nodes.valuesIterator(); i.hasNext(); )
      list.add(i.next());
    return list.toArray(new LogicalNetNode[list.size()]);
  }

  public LogicalNetLink[] getLinks()
  {
    ArrayList<LogicalNetLink> list = new ArrayList<LogicalNetLink>(links.size());
    for (Iterator<LogicalNetLink> i = links.valuesIterator(); i.hasNext(); )
      list.add(i.next());
    return list.toArray(new LogicalNetLink[list.size()]);
  }

  public LogicalNetNode getNode(long nodeId)
  {
    return nodes.get(nodeId);
  }

  public LogicalNetLink getLink(long linkId)
  {
    return links.get(linkId);
  }

  public int getNodePartitionId(long nodeId)
  {
    LogicalNetNode node = nodes.get(nodeId);
    return node == null ? -1 : node.getPartitionId();
  }

  public int[] getLinkPartitionIds(long linkId)
  {
    LogicalNetLink link = links.get(linkId);
    if (link == null)
      return null;
    return new int[] {link.getStartNode().getPartitionId(), link.getEndNode().getPartitionId()};
  }

  public long[] getInternalNonBoundaryNodeIds()
  {
    ArrayList<Long> ids = new ArrayList<Long>();
    nodes:
    for (LogicalNetNode node : getNodes())
    {
      if (node.getPartitionId() != partitionId)
        continue;
      for (LogicalNetLink[] incident : new LogicalNetLink[][] {node.getInLinks(false), node.getOutLinks(false)})
        for (LogicalNetLink link : incident)
          if (link != null && (link.getStartNode().getPartitionId() != partitionId
              || link.getEndNode().getPartitionId() != partitionId))
            continue nodes;
      ids.add(node.getId());
    }
    long[] result = new long[ids.size()];
    for (int i = 0; i < result.length; i++)
      result[i] = ids.get(i);
    return result;
  }

  public boolean isUserDataCategoryLoaded(int category)
  {
    return loadedCategories.contains(category);
  }

  void setUserDataCategoryLoaded(int category)
  {
    loadedCategories.add(category);
  }

  public void removeNode(long nodeId)
  {
    LogicalNetNode node = nodes.remove(nodeId);
    if (node == null)
      return;
    for (LogicalNetLink[] incident : new LogicalNetLink[][] {node.getInLinks(false), node.getOutLinks(false)})
      for (LogicalNetLink link : incident)
        if (link != null)
          removeLink(link.getId());
  }

  public void removeLink(long linkId)
  {
    LogicalNetLink link = links.remove(linkId);
    if (link == null)
      return;
    for (LogicalNetNode node : new LogicalNetNode[] {link.getStartNode(), link.getEndNode()})
    {
      node.removeInLink(linkId);
      node.removeOutLink(linkId);
    }
  }

  public void update(PartitionUpdate partitionUpdate)
  {
    if (partitionUpdate == null)
      return;
    LogicalPartitionImpl read = (LogicalPartitionImpl)partitionUpdate.getPartition();
    nodes.clear();
    links.clear();
    for (LogicalNetNode node : read.getNodes())
      nodes.put(node.getId(), node);
    for (LogicalNetLink link : read.getLinks())
      links.put(link.getId(), link);
    loadedCategories.clear();
    loadedCategories.addAll(read.loadedCategories);
  }
}
