/*
 * Records community hosts whose lookups failed, each with its lookup time, and finds an entry by
 * host.
 */
package com.ibm.collaboration.realtime.people.internal.livenames.widgets;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CachedNameData {
	private ArrayList<UnresolvedCommuintyData> failedHost = new ArrayList<UnresolvedCommuintyData>();

	public CachedNameData() {

	}

	/**
	 * No duplicate check is done. If a host is added twice, getFailedHost returns the earlier
	 * entry.
	 */
	public void addFailedHost(String communityHost, long lookupTime) {
		failedHost.add(new UnresolvedCommuintyData(communityHost, lookupTime));
	}

	/**
	 * Returns the internal list itself, so callers' changes alter this cache.
	 */
	public List<UnresolvedCommuintyData> getFailedCommunityIds() {
		return this.failedHost;
	}

	public UnresolvedCommuintyData getFailedHost(String host) {
		UnresolvedCommuintyData data = null;
		Iterator<UnresolvedCommuintyData> ia = this.failedHost.iterator();
		while (ia.hasNext()) {
			UnresolvedCommuintyData a = ia.next();
			// The comparison is exact and case-sensitive.
			if (a.getHost().equals(host)) {
				data = a;
				break;
			}
		}
		return data;
	}
}
