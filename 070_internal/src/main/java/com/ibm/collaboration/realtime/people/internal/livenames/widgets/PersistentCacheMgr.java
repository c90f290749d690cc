package com.ibm.collaboration.realtime.people.internal.livenames.widgets;

import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;

/**
 * Keeps the caches of resolved and unresolved names: a name that failed on a host is not looked up
 * again there until the lookup expiration (days, people preference "lookupExpirationDays") has
 * passed; a reset forgets both caches so every name is looked up again.
 */
public class PersistentCacheMgr {

	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * True when the failed lookup on the host is older than the lookup expiration, so the name may
	 * be looked up again; a non-positive expiration lets every failure expire at once.
	 */
	public static boolean hasExpired(CachedNameData data, UnresolvedCommuintyData failure) {
		int days = PeoplePlugin.getDefault() != null ? PeoplePlugin.getDefault().getLookupExpiration() : 0;
		if (days <= 0) {
			return true;
		}
		return failure.getLookupTime() + days * DAY < System.currentTimeMillis();
	}

	/** Forgets every resolved and unresolved name. */
	public void resetCache() {
		UnresolvedNameCache.getInstance().reset();
		ResolvedPersonCache.getInstance().reset();
	}
}
