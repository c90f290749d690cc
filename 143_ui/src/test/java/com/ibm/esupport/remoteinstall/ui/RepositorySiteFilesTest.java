package com.ibm.esupport.remoteinstall.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Job: remote install keeps its local repository of agent add-ons as an update site; at start the
 * plug-in lays out the repository with the site page, its style sheet and the site.xml style that
 * it ships.
 */
class RepositorySiteFilesTest {

	@TempDir
	File data;

	static byte[] shipped(String path) throws Exception {
		try (InputStream in = Activator.class.getResourceAsStream("/" + path)) {
			return in.readAllBytes();
		}
	}

	@Test
	void startLaysOutTheRepositoryWithTheShippedSiteFiles() throws Exception {
		System.setProperty("rcp.data", data.getPath());
		System.setProperty("osgi.nl", "en_US");
		// The bundle's entries are the plug-in's resources.
		Bundle bundle = mock(Bundle.class);
		when(bundle.getSymbolicName()).thenReturn(Activator.PLUGIN_ID);
		when(bundle.getEntry(anyString())).thenAnswer(call -> Activator.class.getResource("/" + call.getArgument(0)));
		BundleContext context = mock(BundleContext.class);
		when(context.getBundle()).thenReturn(bundle);

		try (MockedStatic<Platform> platform = mockStatic(Platform.class)) {
			new Activator().start(context);
		}

		File repository = new File(data, "cas-repository");
		assertArrayEquals(shipped("html/index.html"), Files.readAllBytes(new File(repository, "index.html").toPath()));
		assertArrayEquals(shipped("html/web/site.css"), Files.readAllBytes(new File(repository, "web/site.css").toPath()));
		assertArrayEquals(shipped("html/web/site.xsl"), Files.readAllBytes(new File(repository, "web/site.xsl").toPath()));
	}
}
