/*
 * Runs the education source's jobs against a local HTTP server that serves a three-level chain of
 * DITA maps and one small file. Setup uses reflection to replace the media plug-in singleton with
 * a mock whose state location is a temporary folder. It also loads each plugin.xml on the class
 * path into a fresh extension registry made the default, so the extension loader finds the source
 * and cleanup contributions. The tests then read the catalogue tree, take the catalogue address
 * from a system property, and download a playlist entry into the plug-in's local content folder.
 */
package com.ibm.esupport.media.iea;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.esupport.internal.media.ui.ExtensionLoader;
import com.ibm.esupport.media.dita.job.DitaJob;
import com.ibm.esupport.media.dita.job.DitaJobChangeAdapter;
import com.ibm.esupport.media.iea.core.IEACleanUp;
import com.ibm.esupport.media.iea.core.IEANavRefElement;
import com.ibm.esupport.media.playlist.DownloadJob;
import com.ibm.esupport.media.playlist.PlaylistMediaSource;
import com.ibm.esupport.media.source.DownloadJobChangeAdapter;
import com.ibm.esupport.media.source.IMediaSourceElement;
import com.ibm.esupport.media.ui.MediaUIPlugin;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs: browse the education catalogue (a DITA map tree) and download modules for offline play. */
class EducationSourceJobTest {
	/**
	 * Master token given when the registry is created; addContribution must pass it again.
	 */
	private static final Object TOKEN = new Object();
	private static HttpServer server;
	private static String base;

	@BeforeAll
	static void start() throws Exception {
		// The media player plug-in, with a temporary state location.
		MediaUIPlugin plugin = mock(MediaUIPlugin.class);
		when(plugin.getStateLocation()).thenReturn(new Path(Files.createTempDirectory("media").toString()));
		// The static plugin field is set before anything reads it, so static accessors of the
		// plug-in reach the mock.
		Field f = MediaUIPlugin.class.getDeclaredField("plugin");
		f.setAccessible(true);
		f.set(null, plugin);
		// Both plug-ins' plugin.xml in one registry, the media source point and this part's contribution.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, TOKEN, null);
		Enumeration<URL> xmls = EducationSourceJobTest.class.getClassLoader().getResources("plugin.xml");
		while (xmls.hasMoreElements()) {
			URL url = xmls.nextElement();
			// A plugin.xml whose address contains "121_esupport" is contributed as the media UI
			// plug-in; any other is contributed as this part.
			String name = url.toString().contains("121_esupport") ? "com.ibm.esupport.media.ui" : "com.ibm.esupport.media.iea";
			registry.addContribution(url.openStream(), new RegistryContributor(name, name, null, null), false, name, null, TOKEN);
		}
		// Makes the registry lookups of the code under test return this registry.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		base = "http://localhost:" + server.getAddress().getPort();
		// Every map refers to the next by an absolute address, so base must exist before these
		// bodies are built.
		serve("/catalog.xml", "<map title=\"Education\"><navref mapref=\"" + base + "/product.xml\"/></map>");
		serve("/product.xml", "<map title=\"Product A\"><navref mapref=\"" + base + "/module.xml\"/></map>");
		serve("/module.xml", "<map title=\"Module 1\"><topicref navtitle=\"Overview\" href=\"" + base
				+ "/m1/overview.html\" format=\"html\"/></map>");
		serve("/m1/guide.pdf", "%PDF-1.4 guide");
		server.start();
	}

	/**
	 * Each context answers any request with 200 and the fixed UTF-8 body, sending its length up
	 * front.
	 */
	private static void serve(String path, String body) {
		server.createContext(path, exchange -> {
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
	}

	@AfterAll
	static void stop() {
		// Stops at once, with no wait for open exchanges.
		server.stop(0);
	}

	@Test
	void catalogueMapsBecomeTheSourceTree() throws Exception {
		// The first configured source is the education one, with id "IEA".
		List sources = ExtensionLoader.loadMediaSourceConfigurations(null);
		assertTrue(sources.get(0) instanceof IEANavRefElement);
		assertEquals("IEA", ((IEANavRefElement) sources.get(0)).getId());

		IEANavRefElement root = new IEANavRefElement(null, "Root", "dir", base + "/catalog.xml");
		// Reads the catalogue map and adds its single navref as the product child.
		DitaJob.getRootElements(root);
		IEANavRefElement product = (IEANavRefElement) root.getChildren()[0];
		assertEquals(base + "/product.xml", product.getPath());

		final List updated = new ArrayList();
		DitaJob job = new DitaJob(product);
		job.addDitaChangeListener(new DitaJobChangeAdapter() {
			public void updateElement(IEANavRefElement element) {
				updated.add(element);
			}
		});
		job.schedule();
		// join blocks until the job ends, so the listener's list is filled before the checks.
		job.join();
		assertEquals("Product A", product.getName());
		IEANavRefElement module = (IEANavRefElement) updated.get(0);
		assertEquals("Module 1", module.getName());
		IMediaSourceElement topic = module.getChildren()[0];
		assertEquals("Overview", topic.getName());
		assertTrue(topic.isLeaf());
		// The viewer address is the topic link with noframes and comesFrom query parameters added.
		assertEquals(base + "/m1/overview.html?noframes=true&comesFrom=AList", topic.getMediaViewerPath());
	}

	@Test
	void catalogueAddressComesFromTheSupportSiteSetting() {
		// The property is cleared in finally, so other tests see no override.
		System.setProperty("isa.education.url", base + "/catalog.xml");
		try {
			assertEquals(base + "/catalog.xml", new IEANavRefElement().getElements()[0].getPath());
		} finally {
			System.clearProperty("isa.education.url");
		}
	}

	@Test
	void playlistEntryDownloadsForOfflinePlay() throws Exception {
		// A playlist entry pointing at the served PDF.
		PlaylistMediaSource entry = new PlaylistMediaSource(null, "Guide", "IEA", "pdf", base + "/m1/guide.pdf", false);
		final String[] saved = new String[1];
		DownloadJob job = new DownloadJob(Collections.singletonList(entry));
		job.addDownloadChangeListener(new DownloadJobChangeAdapter() {
			public void success(IMediaSourceElement element, String newUrl) {
				saved[0] = newUrl;
			}
		});
		job.schedule();
		job.join();
		File file = new File(saved[0]);
		// Canonical paths are compared so that links or ".." segments can't hide a file outside
		// the local content folder.
		assertTrue(file.getCanonicalPath().startsWith(new File(MediaUIPlugin.getPlaylistLocalContent()).getCanonicalPath()));
		assertArrayEquals("%PDF-1.4 guide".getBytes("UTF-8"), Files.readAllBytes(file.toPath()));
		// The first registered cleanup is the education one.
		assertTrue(ExtensionLoader.loadCleanUpList().get(0) instanceof IEACleanUp);
	}
}
