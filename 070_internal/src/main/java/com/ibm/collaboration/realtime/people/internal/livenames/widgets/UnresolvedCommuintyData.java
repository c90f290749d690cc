package com.ibm.collaboration.realtime.people.internal.livenames.widgets;

/**
 * A community host on which a name could not be resolved, and when that lookup failed.
 */
public class UnresolvedCommuintyData {

	private final String host;

	private final long lookupTime;

	public UnresolvedCommuintyData(String host, long lookupTime) {
		this.host = host;
		this.lookupTime = lookupTime;
	}

	public String getHost() {
		return host;
	}

	/** Milliseconds since the epoch when the lookup failed. */
	public long getLookupTime() {
		return lookupTime;
	}
}
