package com.ibm.collaboration.realtime.miniapp.ui;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Mini apps the shelf has processed, by id; a later wrapper of the same id replaces the earlier.
 */
public class MiniAppCache {
	private static final Map<String, MiniAppWrapper> cache = new LinkedHashMap<String, MiniAppWrapper>();

	public static synchronized void add(MiniAppWrapper wrapper) {
		if (wrapper != null) {
			cache.put(wrapper.id, wrapper);
		}
	}
}
