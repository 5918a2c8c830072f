package oracle.spatial.network.lod;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import oracle.spatial.util.Logger;

/**
 * This class provides API to perform maintenance tasks on a logical node. These
 * tasks include adding an incoming and an outgoing link, removing an incoming
 * and an outgoing link, obtaining incoming and outgoing links, obtaining
 * adjacent nodes.
 * 
 */
public class LogicalNetNodeImpl extends LogicalNodeImpl implements
		LogicalNetNode {
	/**
	 * The logger
	 */
	private final static Logger logger = Logger
			.getLogger(LogicalNetNodeImpl.class.getName());

	/**
	 * The in-coming direction
	 */
	private final static int DIRECTION_IN = 1;

	/**
	 * The out-going direction
	 */
	private final static int DIRECTION_OUT = 2;

	/**
	 * Direction for both in-coming and out-going directions.
	 */
	private final static int DIRECTION_BOTH = DIRECTION_IN | DIRECTION_OUT;

	/**
	 * The Id of the partition that this node is part of
	 */
	private int partitionId = 0;

	/**
	 * The incoming links for this node. This is the level 0 topology network
	 * representation. Two way directed links are represented as two links, each
	 * carrying each direction.
	 */
	private LogicalNetLink[] inLinks;

	/**
	 * The outgoing links for this node. This is the level 0 topology network
	 * representation. Two way directed links are represented as two links, each
	 * carrying each direction.
	 */
	private LogicalNetLink[] outLinks;

	/**
	 * The current index to be used to track the maximum entries in inLinks.
	 */
	private short currInLinkIdx = -1;

	/**
	 * The current index to be used to track the maximum entries in outLinks.
	 */
	private short currOutLinkIdx = -1;

	/**
	 * Constructor for the object. The incoming and outgoing link arrays are
	 * allocated with the given sizes but left empty.
	 * 
	 * @param id
	 *            The unique identifier for the node
	 * @param partitionId
	 *            The Id of the partition that this node is part of
	 * @param cost
	 *            The cost to traverse this node.
	 * @param isActive
	 *            Determines if the node is active or not.
	 * @param maxLinkLevel
	 *            The maximum link level in the topology for this node.
	 * @param numberOfInLinks
	 *            The number of in-coming links.
	 * @param numberOfOutLinks
	 *            The number of out-going links.
	 * @param data
	 *            The user data associated with this node.
	 */
	public LogicalNetNodeImpl(long id, int partitionId, double cost,
			boolean isActive, int maxLinkLevel, int numberOfInLinks,
			int numberOfOutLinks, CategorizedUserData data) {
		// Both link arrays start at the given sizes with every slot null, while both counts start
		// at zero (index -1), so capacity and count differ until links are added.
		super(id, cost, isActive, maxLinkLevel, data);
		this.partitionId = partitionId;
		inLinks = new LogicalNetLink[numberOfInLinks];
		outLinks = new LogicalNetLink[numberOfOutLinks];
	}

	/**
	 * Method to obtain the Id of the partition that this node is part of.
	 * 
	 * @return The Id of the partition that this node is part of.
	 */
	public int getPartitionId() {
		return partitionId;
	}

	/**
	 * Method to set the Id of the partition that this node is part of.
	 * 
	 * @param partitionId
	 *            The Id of the partition that this node is part of.
	 */
	public void setPartitionId(int partitionId) {
		this.partitionId = partitionId;
	}

	/**
	 * Method to obtain the incoming links of this node. If the input is true,
	 * then only the incoming links which are active are returned. If active
	 * only is false, the stored incoming link array is returned as is.
	 * 
	 * @param activeOnly
	 *            Return only the active links or all links.
	 * @return An array of incoming link objects of type LogicalNetLink.
	 */
	public LogicalNetLink[] getInLinks(boolean activeOnly) {
		if (!activeOnly) {
			// Returns the stored array itself, including any unfilled trailing null slots, so
			// changes made by the caller change this node.
			return inLinks;
		}
		if (inLinks == null) {
			return null;
		}
		// Null slots are skipped. The result is a new array sized to the active links only.
		ArrayList inLinkList = new ArrayList(inLinks.length);
		for (int index = 0; index < inLinks.length; index++) {
			LogicalNetLink link = inLinks[index];
			if ((link != null) && link.isActive()) {
				inLinkList.add(link);
			}
		}
		return (LogicalNetLink[]) inLinkList.toArray(new LogicalNetLink[0]);
	}

	/**
	 * Method to obtain the outgoing links of this node. If the input is true,
	 * then only the outgoing links which are active are returned. If active
	 * only is false, the stored outgoing link array is returned as is.
	 * 
	 * @param activeOnly
	 *            Return only the active links or all links.
	 * @return An array of outgoing link objects of type LogicalNetLink.
	 */
	public LogicalNetLink[] getOutLinks(boolean activeOnly) {
		if (!activeOnly) {
			return outLinks;
		}
		if (outLinks == null) {
			return null;
		}
		ArrayList outLinkList = new ArrayList(outLinks.length);
		for (int index = 0; index < outLinks.length; index++) {
			LogicalNetLink link = outLinks[index];
			if ((link != null) && link.isActive()) {
				outLinkList.add(link);
			}
		}
		return (LogicalNetLink[]) outLinkList.toArray(new LogicalNetLink[0]);
	}

	/**
	 * Method to retrieve all the links incident to this node. The in-coming and
	 * out-going links can be clearly distinguished based on the start and end
	 * nodes of the links and their orientation.
	 * 
	 * @param activeOnly
	 *            true - get only active incident links, false otherwise
	 * @return The array of links incident to this node.
	 */
	public LogicalNetLink[] getIncidentLinks(boolean activeOnly) {
		// Links are keyed by id, so a link held in both the incoming and outgoing arrays is
		// returned once. The result order follows map iteration, not array order.
		LongHashMap linkMap = new LongHashMap(getNumberOfInLinks()
				+ getNumberOfOutLinks());
		// add the in links to the hashmap
		if (inLinks != null) {
			for (int index = 0; index < inLinks.length; index++) {
				LogicalNetLink link = inLinks[index];
				if (link != null) {
					if (activeOnly && !link.isActive()) {
						continue;
					}
					linkMap.put(link.getId(), link);
				}
			}
		}
		// add the outgoing links to the hashmap
		if (outLinks != null) {
			for (int index = 0; index < outLinks.length; index++) {
				LogicalNetLink link = outLinks[index];
				if (link != null) {
					if (activeOnly && !link.isActive()) {
						continue;
					}
					linkMap.put(link.getId(), link);
				}
			}
		}
		return mapToArray(linkMap);
	}

	/**
	 * Method to convert the hash map of links to an array.
	 * 
	 * @param linkMap
	 *            The hashmap of LogicalNetLink objects.
	 * @return The array of Logical links incident to a node.
	 */
	private LogicalNetLink[] mapToArray(LongHashMap linkMap) {
		LogicalNetLink[] links = null;
		// extract the array and return
		if (linkMap != null) {
			ArrayList linkList = new ArrayList();
			Iterator linkIterator = linkMap.valuesIterator();
			while (linkIterator.hasNext()) {
				linkList.add(linkIterator.next());
			}
			links = (LogicalNetLink[]) linkList
					.toArray(new LogicalNetLink[linkList.size()]);
		} else {
			links = new LogicalNetLink[0];
		}
		return links;
	}

	/**
	 * Method to obtain the number of incoming links.
	 * 
	 * @return The number of incoming links.
	 */
	public int getNumberOfInLinks() {
		// The count is the last filled index plus one, e.g. index -1 gives 0 and index 2 gives 3.
		return currInLinkIdx + 1;
	}

	/**
	 * Method to obtain the number of outgoing links.
	 * 
	 * @return The number of outgoing links.
	 */
	public int getNumberOfOutLinks() {
		return currOutLinkIdx + 1;
	}

	/**
	 * Method to resize the array to the given length.
	 * 
	 * @param links
	 *            The array of LogicalNetLink objects.
	 * @param length
	 *            The new length of the extended array.
	 * @return the input array if it is already long enough, otherwise a new
	 *         array of the given length holding the existing entries.
	 */
	private LogicalNetLink[] extendArray(LogicalNetLink[] links, int length) {
		// The array only ever grows. A length not greater than the current one returns the same
		// array.
		if (length <= links.length) {
			return links;
		}
		LogicalNetLink[] newLinks = new LogicalNetLink[length];
		// copy the existing entries into the new extended array
		System.arraycopy(links, 0, newLinks, 0, links.length);
		return newLinks;
	}

	/**
	 * Inserts new incoming link if there is space, otherwise, the array is
	 * extended to accommodate additional link.
	 * 
	 * @param inLink
	 *            The incoming link to insert.
	 */
	public void addInLink(LogicalNetLink inLink) {
		// Grows by exactly one slot when full, so every add beyond the initial size copies the
		// whole array. For example, length 3 with index 2 becomes length 4, and the link goes to
		// slot 3. A node built with 0 slots matches here at once (index -1 equals length 0 minus
		// 1) and grows to length 1.
		if (currInLinkIdx == inLinks.length - 1) {
			inLinks = extendArray(inLinks, inLinks.length + 1);
		}
		// No duplicate or null check is made; the same link can be stored twice.
		inLinks[++currInLinkIdx] = inLink;
	}

	/**
	 * Inserts new outgoing link if there is space, otherwise, the array is
	 * extended to accommodate additional link.
	 * 
	 * @param outLink
	 *            The outgoing link to insert.
	 */
	public void addOutLink(LogicalNetLink outLink) {
		if (currOutLinkIdx == outLinks.length - 1) {
			outLinks = extendArray(outLinks, outLinks.length + 1);
		}
		outLinks[++currOutLinkIdx] = outLink;
	}

	/**
	 * Method to retrieve the adjacent previous nodes.
	 * 
	 * @return The array of ids of the nodes in the previous direction.
	 */
	public long[] getPreviousNodeIds(boolean activeOnly) {
		return getAdjacentNodeIds(activeOnly, DIRECTION_IN);
	}

	/**
	 * Method to retrieve the adjacent next nodes.
	 * 
	 * @return The array of ids of the nodes in the outgoing direction.
	 */
	public long[] getNextNodeIds(boolean activeOnly) {
		return getAdjacentNodeIds(activeOnly, DIRECTION_OUT);
	}

	/**
	 * Method to retrieve the adjacent nodes. Retrieves the node ids of
	 * adjacency nodes along both incoming and in outgoing directions.
	 * 
	 * @param activeOnly
	 *            Get only active incident links
	 * 
	 * @return The array of ids of the adjacent nodes.
	 */
	public long[] getAdjacentNodeIds(boolean activeOnly) {
		return getAdjacentNodeIds(activeOnly, DIRECTION_BOTH);
	}

	/**
	 * Method to retrieve the adjacent nodes along the direction based on the
	 * input parameter direction.
	 * 
	 * @param activeOnly
	 *            Get only active incident links
	 * @param direction
	 *            The direction along which the adjacent nodes are desired, in
	 *            or out.
	 * @return The array of ids of the adjacent nodes based on the input
	 *         parameter direction.
	 */
	private long[] getAdjacentNodeIds(boolean activeOnly, int direction) {
		long[] adjacentNodeIds = null;
		HashSet adjacentNodeIdSet = getAdjacentNodeIdSet(activeOnly, direction);
		if (adjacentNodeIdSet != null) {
			adjacentNodeIds = new long[adjacentNodeIdSet.size()];
			int index = 0;
			Iterator adjacentNodeIdIter = adjacentNodeIdSet.iterator();
			while (adjacentNodeIdIter.hasNext()) {
				// Ids come out in set iteration order, not link order, and each neighbour appears
				// once.
				adjacentNodeIds[index++] = ((Long) adjacentNodeIdIter.next())
						.longValue();
			}
		} else {
			adjacentNodeIds = new long[0];
		}
		return adjacentNodeIds;
	}

	/**
	 * Method to retrieve the adjacent nodes along the direction based on the
	 * input parameter direction.
	 * 
	 * @param activeOnly
	 *            Get only active incident links
	 * @param direction
	 *            The direction along which the adjacent nodes are desired, in
	 *            or out.
	 * @return The set of ids of adjacent nodes
	 */
	private HashSet getAdjacentNodeIdSet(boolean activeOnly, int direction) {
		HashSet adjacentNodeIdSet = null;
		switch (direction) {
		// The union of both directions, so a neighbour linked both ways is listed once.
		case DIRECTION_BOTH:
			adjacentNodeIdSet = getAdjacentNodeIdSet(activeOnly,
					DIRECTION_IN);
			HashSet outNodeIdSet = getAdjacentNodeIdSet(activeOnly,
					DIRECTION_OUT);
			if (adjacentNodeIdSet != null) {
				adjacentNodeIdSet.addAll(outNodeIdSet);
			} else {
				adjacentNodeIdSet = outNodeIdSet;
			}
			break;
		case DIRECTION_IN:
			// With activeOnly the links are already filtered here. Without it the raw array,
			// including null slots, is passed on and nulls are skipped below.
			adjacentNodeIdSet = getAdjacentNodeIdSet(activeOnly,
					getInLinks(activeOnly));
			break;
		case DIRECTION_OUT:
			adjacentNodeIdSet = getAdjacentNodeIdSet(activeOnly,
					getOutLinks(activeOnly));
			break;
		}
		return adjacentNodeIdSet;
	}

	/**
	 * Method to retrieve the adjacent nodes along the direction based on the
	 * input parameter links array.
	 * 
	 * @param activeOnly
	 *            Get only active incident links
	 * @param links
	 *            The array of links which are used to identify the adjacent
	 *            nodes.
	 * @return The set of ids of adjacent nodes
	 */
	private HashSet<Long> getAdjacentNodeIdSet(boolean activeOnly,
			LogicalNetLink[] links) {
		HashSet adjacentNodeIdSet = new HashSet();
		if (links != null) {
			for (int index = 0; index < links.length; index++) {
				LogicalNetLink link = links[index];
				if (link != null) {
					if (activeOnly && !link.isActive()) {
						continue;
					}
					// The neighbour is the far end of the link: the start node unless that is this
					// node, otherwise the end node. For a link starting and ending at this node,
					// its own id is added.
					LogicalNetNode startNode = link.getStartNode();
					if (startNode.getId() == this.getId()) {
						startNode = link.getEndNode();
					}
					// With activeOnly an inactive neighbour is left out even when the link itself
					// is active.
					if (activeOnly && !startNode.isActive()) {
						continue;
					}
					adjacentNodeIdSet.add(new Long(startNode.getId()));
				}
			}
		}
		return adjacentNodeIdSet;
	}

	/**
	 * Method to remove an in coming link from this node. If the id of the
	 * incoming link is not found, then no update is done to the array.
	 * 
	 * @param linkId
	 *            The id of the link to remove from the incoming links array.
	 */
	public void removeInLink(long linkId) {
		// removeLink shifts the later entries left over the removed one. The copy then keeps only
		// the first currInLinkIdx entries, which drops the last slot, now a duplicate, and any
		// spare capacity. For example, 3 links (index 2) give a new array of length 2 and index 1.
		if (removeLink(linkId, inLinks, currInLinkIdx)) {
			// link removed, shrink the array by one
			LogicalNetLink[] shrunkenInLinks = new LogicalNetLink[currInLinkIdx];
			System.arraycopy(inLinks, 0, shrunkenInLinks, 0, currInLinkIdx);
			inLinks = shrunkenInLinks;
			currInLinkIdx--;
		}
	}

	/**
	 * Method to remove an out going link from this node. If the id of the
	 * outgoing link is not found, then no update is done to the array.
	 * 
	 * @param linkId
	 *            The id of the link to remove from the outgoing links array.
	 */
	public void removeOutLink(long linkId) {
		// Same shift-then-truncate as removeInLink; the new array holds exactly the remaining
		// links.
		if (removeLink(linkId, outLinks, currOutLinkIdx)) {
			// link removed, shrink the array by one
			LogicalNetLink[] shrunkenOutLinks = new LogicalNetLink[currOutLinkIdx];
			System.arraycopy(outLinks, 0, shrunkenOutLinks, 0, currOutLinkIdx);
			outLinks = shrunkenOutLinks;
			currOutLinkIdx--;
		}
	}

	/**
	 * Method remove a link from an array based on the input linkId
	 * 
	 * @param linkId
	 *            The id of the link which is going to be deleted.
	 * @param links
	 *            The array of links from which the link is to be removed based
	 *            on input parameter linkId.
	 * @param arrEnd
	 *            The index of the last valid entry in the array.
	 * @return true if the link is removed, false otherwise.
	 */
	private static boolean removeLink(long linkId, LogicalNetLink[] links,
			int arrEnd) {
		if (links != null) {
			LogicalNetLink link = null;
			// Only filled slots 0..arrEnd are scanned, and only the first link with a matching id
			// is removed.
			for (int index = 0; index <= arrEnd; index++) {
				link = links[index];
				if (link != null) {
					if (link.getId() == linkId) {
						shiftLeft(links, index, arrEnd);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Copies elements from index + 1 to end index into the next lower index,
	 * i.e. shift left.
	 * 
	 * @param links
	 *            The links which are used to copy elements
	 * @param index
	 *            The starting index from which the elements need to be copied.
	 * @param endIndex
	 *            The ending index upto which the elements need to copied.
	 */
	private static void shiftLeft(LogicalNetLink[] links, int index,
			int endIndex) {
		// The slot at endIndex keeps its old value; the callers drop it by truncating the array.
		for (int i = index; i < endIndex; i++) {
			links[i] = links[i + 1];
		}
	}

	/**
	 * Method to convert the extended Node object into a LogicalNode. The
	 * returned node carries no partition id and no links.
	 */
	public LogicalNode toStandAloneNode() {
		// The user data is passed as returned by getCategorizedUserData, without the clone call
		// that clone() makes.
		return new LogicalNodeImpl(getId(), getCost(), isActive(),
				getMaxLinkLevel(), getCategorizedUserData());
	}

	/**
	 * Builds a new node rather than calling super.clone(). Id, partition, cost, state, level and a
	 * cloned user data are copied. The link arrays are sized to the current counts but left empty,
	 * so the copy reports 0 links.
	 */
	public Object clone() throws CloneNotSupportedException {
		CategorizedUserData clonedData = null;
		CategorizedUserData data = getCategorizedUserData();
		if (data != null) {
			clonedData = (CategorizedUserData) data.clone();
		}
		LogicalNetNodeImpl node = new LogicalNetNodeImpl(getId(),
				getPartitionId(), getCost(), isActive(), getMaxLinkLevel(),
				getNumberOfInLinks(), getNumberOfOutLinks(), clonedData);
		return node;
	}
}
