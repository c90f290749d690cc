/*
 * Checks that a new LotusNotesPlugin picks the install-folder query class named after the running
 * system (win32, macosx or linux) in a subpackage of its own package. It also checks that on Linux
 * this query reports it cannot discover the folder.
 */
package com.ibm.collaboration.realtime.notes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ibm.collaboration.realtime.util.OSUtils;

import org.junit.jupiter.api.Test;

class LotusNotesPluginTest {

	/** The plug-in asks the query of this operating system for the Notes install folder. */
	@Test
	void picksInstallFolderQueryOfThisSystem() {
		LotusNotesPlugin plugin = new LotusNotesPlugin();
		// Any system that is neither Windows nor macOS counts as linux here.
		String os = OSUtils.isWin32() ? "win32" : OSUtils.isMac() ? "macosx" : "linux";
		assertEquals(LotusNotesPlugin.class.getPackage().getName() + "." + os + ".LotusNotesInstallDirQuery",
				plugin.installDirQuery.getClass().getName());
		if ("linux".equals(os))
			assertFalse(plugin.installDirQuery.canDiscoverInstallDir());
	}
}
