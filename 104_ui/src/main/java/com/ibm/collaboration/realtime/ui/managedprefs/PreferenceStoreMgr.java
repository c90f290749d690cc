/*
 * Lazily makes one ManagedPreferenceStore per plug-in id and hands the same store back on each
 * later request, through a single shared instance.
 */
package com.ibm.collaboration.realtime.ui.managedprefs;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one managed preference store per plug-in id.
 */
public class PreferenceStoreMgr {

	private static final PreferenceStoreMgr instance = new PreferenceStoreMgr();

	private final Map<String, ManagedPreferenceStore> stores = new HashMap<String, ManagedPreferenceStore>();

	private PreferenceStoreMgr() {
	}

	public static PreferenceStoreMgr getInstance() {
		return instance;
	}

	/**
	 * Synchronized so the get-then-put on the HashMap cannot let two callers make two stores for
	 * one id.
	 */
	public synchronized ManagedPreferenceStore getPreferenceStore(String pluginId) {
		ManagedPreferenceStore store = stores.get(pluginId);
		if (store == null) {
			store = new ManagedPreferenceStore(pluginId);
			stores.put(pluginId, store);
		}
		return store;
	}
}
