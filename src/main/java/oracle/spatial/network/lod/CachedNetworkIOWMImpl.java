package oracle.spatial.network.lod;

import java.util.HashMap;

import oracle.spatial.network.NetworkMetadata;
import oracle.spatial.util.Logger;

/**
 * Responsible for reading network information though LODNetworkAdaptor. It also
 * supports caching information. When a read request comes, if the required
 * information is in memory, it is readily returned, otherwise, it reads the
 * information through LODNetworkAdaptor and cache it in memory.
 *
 * Note that it is not thread-safe and should be used only in a single thread.
 *
 */
class CachedNetworkIOWMImpl extends CachedNetworkIOImpl implements CachedNetworkIOWM {
	private static final Logger logger = Logger.getLogger(CachedNetworkIOWMImpl.class.getName());

	public CachedNetworkIOWMImpl( LODNetworkAdaptor adaptor, String networkOwner,
			String networkName, NetworkMetadata metadata, LODUserDataIO[] userDataIOs)
					throws LODNetworkException {
		super(adaptor, networkOwner, networkName, metadata, userDataIOs);
		// Java runs the superclass constructor first, so the adaptor type can only be checked
		// after the adaptor has already served the initial reads.
		if(!(adaptor instanceof LODNetworkAdaptorWM)) {
			throw new LODNetworkException("The input network adaptor does not support worksapce manager");
		}
	}

	// get the difference of network from two different workspace versions.
	public HashMap<String, long[]> getNetworkDiff(String srcVersion, String srcWs, String dstVersion, String dstWs)
			throws LODNetworkException {
		// The constructor rejects any other adaptor type, and this cast relies on that check.
		LODNetworkAdaptorWM adaptor = (LODNetworkAdaptorWM) getNetworkAdaptor();
		return adaptor.getNetworkDiff(getNetworkMetadata(),
				srcVersion, srcWs, dstVersion, dstWs);
	}

	// update network cache for workspace changes.
	public void updateNetworkCacheForWorkspaceChange(int level, String srcVersion, String srcWs,
			String dstVersion, String dstWs) throws LODNetworkException {
		// get the diff for the network
		HashMap networkDiff = getNetworkDiff(srcVersion, srcWs, dstVersion, dstWs);
		// The diff map is expected to hold long[] values under "DiffNodes" and "DiffLinks". Those
		// ids are read at the given level and then applied to the cached partitions.
		NetworkUpdate networkUpdate = readNetworkUpdate(level, 
				(long[]) networkDiff.get("DiffNodes"),
				(long[]) networkDiff.get("DiffLinks"),
				null);

		// update the network cache with networkUpdate
		updateNetworkCache(level, networkUpdate);
	}

}
