/*
 * Checks that a feature resource can be opened when the feature's folder path contains a space.
 * The test writes one properties file there and reads its value back through the feature's URL.
 */
package com.ibm.collaboration.realtime.installhandler.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.eclipse.update.core.IFeature;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstallHandlerUtilsTest {

	@TempDir
	Path tmp;

	@Test
	void readsResourceOfFeatureInFolderWithSpace() throws Exception {
		// "Program Files" puts a space in the path, which toURI encodes as %20 in the feature URL.
		File featureDir = tmp.resolve("Program Files/features/f_1.0.0").toFile();
		featureDir.mkdirs();
		// Written in ISO-8859-1, the encoding Properties.load uses for an InputStream.
		Files.write(new File(featureDir, "handler.properties").toPath(), "a=1".getBytes("ISO-8859-1"));
		final URL url = featureDir.toURI().toURL();
		// The proxy answers only getURL, returning the folder URL, and returns null from every
		// other method.
		IFeature feature = (IFeature) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IFeature.class },
				(proxy, method, args) -> "getURL".equals(method.getName()) ? url : null);

		InputStream is = InstallHandlerUtils.getFeatureResource(feature, "handler.properties");
		assertNotNull(is);
		Properties props = new Properties();
		try {
			props.load(is);
		} finally {
			is.close();
		}
		assertEquals("1", props.getProperty("a"));
	}
}
