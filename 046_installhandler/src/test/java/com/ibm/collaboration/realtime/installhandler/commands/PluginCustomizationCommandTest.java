/*
 * Checks that running the plugin customization command creates plugin_customization.ini in the
 * install's rcp folder. The feature supplies an ini file and no such file exists yet, and the new
 * file must hold the feature's entry.
 */
package com.ibm.collaboration.realtime.installhandler.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.eclipse.update.core.IFeature;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginCustomizationCommandTest {

	/** Merging a feature's customization where the install has no plugin_customization.ini yet makes one. */
	@Test
	void mergeWithoutExistingFileCreatesIt(@TempDir Path dir) throws Exception {
		File feature = Files.createDirectories(dir.resolve("feature")).toFile();
		Files.write(new File(feature, "custom.ini").toPath(), "a/key=1\n".getBytes("UTF-8"));
		File rcp = Files.createDirectories(dir.resolve("home").resolve("rcp")).toFile();
		// A dynamic proxy answers only getURL, with the feature folder's URL, and returns null
		// from every other method.
		IFeature f = (IFeature) Proxy.newProxyInstance(IFeature.class.getClassLoader(), new Class[] { IFeature.class },
				(p, m, a) -> m.getName().equals("getURL") ? feature.toURI().toURL() : null);
		Properties props = new Properties();
		props.setProperty("plugin.customization.path", "custom.ini");
		// Points rcp.home at dir/home, the parent of the rcp folder, and keeps the previous value
		// that setProperty returns.
		String home = System.setProperty("rcp.home", rcp.getParent());
		try {
			new PluginCustomizationCommand().execute(f, props);
		} finally {
			// Restores or clears the property even when execute throws, so other tests see the
			// system properties unchanged.
			if (home == null) System.clearProperty("rcp.home"); else System.setProperty("rcp.home", home);
		}
		assertEquals("a/key=1", Files.readAllLines(new File(rcp, "plugin_customization.ini").toPath()).get(0));
	}
}
