package com.ibm.esupport.migration.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

/**
 * Job: read the preferences of an older install, each with the node (proxy, upgrades, nodes) that
 * decides where it is migrated to.
 */
public class PrefsReaderTest {

	@Test
	void preferencesOfTheOlderInstallAreReadWithTheirNode() throws Exception {
		String root = "com/ibm/esupport/migrationtest";
		Preferences base = Preferences.userRoot().node(root + "/prefs");
		try {
			base.node("proxy").put("proxyHost", "127.0.0.1");
			base.node("proxy").put("proxyPort", "");
			base.node("upgrades").put("schedule", "on-startup");
			PrefsReader reader = new PrefsReader();
			reader.readNode(root, "prefs");
			ArrayList prefs = reader.getPrefs();
			// The blank value is skipped.
			assertEquals(2, prefs.size());
			for (Object o : prefs) {
				ISAPreference pref = (ISAPreference) o;
				String node = pref.getKey().equals("proxyHost") ? PrefsConstants.PROXY_PREFS_NODE : PrefsConstants.UPDATER_NOTIFICATIONS_NODE;
				assertEquals(node, pref.getNodeName());
			}
		} finally {
			Preferences.userRoot().node("com/ibm/esupport/migrationtest").removeNode();
		}
	}
}
