/*
 * Keeps one process-wide list of LiveNameResolveFilter objects, seeded with a
 * LiveNameResolverInternetFilter.
 */
package com.ibm.collaboration.realtime.people.internal.livenames.widgets;

import java.util.ArrayList;
import java.util.List;

public class LiveNameResolverFilterMgr {
	/**
	 * The list is static, so every instance shares it.
	 */
	private static List<LiveNameResolveFilter> filters;
	private static LiveNameResolverFilterMgr instance;

	/**
	 * Only the first construction creates and seeds the list. The class lock keeps two concurrent
	 * constructions from seeding it twice.
	 */
	public LiveNameResolverFilterMgr() {
		synchronized (LiveNameResolverFilterMgr.class) {
			if (filters != null)
				return;
			filters = new ArrayList<LiveNameResolveFilter>();
			LiveNameResolveFilter f;
			f = new LiveNameResolverInternetFilter();
			addFilters(f);
		}
	}

	public static synchronized LiveNameResolverFilterMgr getInstance() {
		if (instance == null)
			instance = new LiveNameResolverFilterMgr();
		return instance;
	}

	/**
	 * Returns a fresh array, so changing it does not alter the list.
	 */
	public LiveNameResolveFilter[] getFilters() {
		return filters.toArray(new LiveNameResolveFilter[filters.size()]);
	}

	/**
	 * Appends without checking for duplicates.
	 */
	public void addFilters(LiveNameResolveFilter f) {
		filters.add(f);
	}
}
