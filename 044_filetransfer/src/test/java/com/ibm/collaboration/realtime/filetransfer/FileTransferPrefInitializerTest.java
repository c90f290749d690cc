/*
 * Checks that FileTransferPrefInitializer sets the default save location to
 * Documents/SametimeFileTransfers under user.home, built with the platform's file separator.
 */
package com.ibm.collaboration.realtime.filetransfer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Field;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.Test;

/** The initializer gives the save location its default: Documents/SametimeFileTransfers under the home. */
class FileTransferPrefInitializerTest {

	@Test
	void saveLocationDefaultsUnderTheHome() throws Exception {
		PreferenceStore store = new PreferenceStore();
		// The static plugin field is swapped by reflection for a subclass whose preference store
		// is this in-memory store, so the initializer writes its defaults there. The swap is not
		// undone afterwards.
		Field plugin = FiletransferPlugin.class.getDeclaredField("plugin");
		plugin.setAccessible(true);
		plugin.set(null, new FiletransferPlugin() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		});

		new FileTransferPrefInitializer().initializeDefaultPreferences();
		// With no value stored, getString returns the default the initializer set.
		assertEquals(System.getProperty("user.home") + File.separator + "Documents" + File.separator + "SametimeFileTransfers",
				store.getString(FiletransferPlugin.PREF_SAVE_FILE_LOCATION));
	}
}
