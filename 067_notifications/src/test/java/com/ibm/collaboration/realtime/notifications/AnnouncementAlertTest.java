/*
 * Finds the bundle that holds DirectoryInfo by reading the symbolic name from the manifest of the
 * jar it was loaded from. It then checks that this bundle's built manifest lists that name in
 * Require-Bundle.
 */
package com.ibm.collaboration.realtime.notifications;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;

/** An announcement's alert reads the sender's directory info (his photo), whose type another bundle holds. */
class AnnouncementAlertTest {

	@Test
	void bundleRequiresTheBundleOfSenderDirectoryInfo() throws Exception {
		String holder;
		// JarFile opens the code-source location, so DirectoryInfo must come from a jar, not a
		// class folder.
		try (JarFile jar = new JarFile(DirectoryInfo.class.getProtectionDomain().getCodeSource().getLocation().getPath())) {
			// Keeps only the name, dropping directives such as singleton after the first
			// semicolon.
			holder = jar.getManifest().getMainAttributes().getValue("Bundle-SymbolicName").split(";")[0];
		}
		// Reads the generated manifest under target/classes, so the bundle must be built before
		// the test runs.
		Manifest own = new Manifest(new FileInputStream("target/classes/META-INF/MANIFEST.MF"));
		// The failure message names the missing bundle.
		assertTrue(Arrays.asList(own.getMainAttributes().getValue("Require-Bundle").split(",")).contains(holder), holder);
	}
}
