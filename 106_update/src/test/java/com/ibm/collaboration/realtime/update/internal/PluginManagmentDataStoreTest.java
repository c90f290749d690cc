/*
 * Checks that PluginManagmentDataStore keeps its installed-feature list and alert setting in a
 * file and reads them back through a new instance.
 */
package com.ibm.collaboration.realtime.update.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginManagmentDataStoreTest {

	/**
	 * Builds a fresh store and points its private userDataPath at the given file, so each call
	 * reads only what earlier stores wrote there.
	 */
	private static PluginManagmentDataStore store(File file) throws Exception {
		PluginManagmentDataStore store = new PluginManagmentDataStore();
		Field f = PluginManagmentDataStore.class.getDeclaredField("userDataPath");
		f.setAccessible(true);
		f.set(store, file);
		return store;
	}

	/** Plug-in management: installed features are recorded in settings.xml and read back. */
	@Test
	void installedFeaturesArePersisted(@TempDir Path dir) throws Exception {
		File file = dir.resolve("settings.xml").toFile();
		// Before anything is written, the feature is not in the list.
		assertFalse(store(file).isFeatureInList("a.b"));

		PluginManagmentDataStore store = store(file);
		// The duplicate a.b is stored once and the order is kept, as the array check below shows.
		store.addFeaturesToList(new String[] { "a.b", "c.d", "a.b" });
		store.setAlertUserOfUpdates("true");

		PluginManagmentDataStore reread = store(file);
		assertTrue(reread.isFeatureInList("a.b"));
		assertArrayEquals(new String[] { "a.b", "c.d" }, reread.getFeatureIds());
		assertEquals("true", reread.isAlertUserForUpdatesEnabled());

		// The removal reaches the file, and the other feature stays in it.
		reread.removeFeatures("a.b");
		assertFalse(store(file).isFeatureInList("a.b"));
		assertTrue(store(file).isFeatureInList("c.d"));
	}
}
