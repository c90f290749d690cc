/*
 * Tests media sources contributed to the mediasource extension point. The setup registers one
 * contribution with id TEST that names Source as its proxy class and CleanUp as its clean-up
 * class; ExtensionLoader creates both from those names, and MediaSourceComposite shows Source's
 * folder beside the file system root. The last test stubs Platform and FileLocator statically so
 * EmbeddedMedia reads the HTML template from the source tree.
 */
package com.ibm.esupport.media.ui.view;

import com.ibm.esupport.media.MediaTestSupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mockStatic;

import com.ibm.esupport.internal.media.ui.ExtensionLoader;
import com.ibm.esupport.media.source.IMediaSourceCleanUp;
import com.ibm.esupport.media.source.IMediaSourceElement;
import com.ibm.esupport.media.source.MediaSourceElement;
import com.ibm.esupport.media.util.EmbeddedMedia;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/** Job: media sources contributed to com.ibm.esupport.media.ui.mediasource, shown beside the file system. */
class MediaSourceJobTest {

	/**
	 * Public with a no-argument constructor, as the contribution names it by class; it builds a
	 * Guides folder holding one leaf.
	 */
	public static class Source extends MediaSourceElement {
		public Source() {
			MediaSourceElement folder = new MediaSourceElement(this, "Guides", "", "dir", "");
			MediaSourceElement leaf = new MediaSourceElement(folder, "Intro", "", "pdf", "/tmp/intro.pdf");
			leaf.setLeaf(true);
			folder.add(leaf);
			add(folder);
		}
	}

	public static class CleanUp implements IMediaSourceCleanUp {
		/**
		 * Static, so the count covers every instance; the test expects 1, so cleanUp runs once in
		 * this class.
		 */
		static int runs;
		public void cleanUp() {
			runs++;
		}
	}

	@BeforeAll
	static void start() throws Exception {
		MediaTestSupport.startPlugin();
		// One name and XML pair, registering the source under id TEST with both class names.
		MediaTestSupport.registry("test.source", "<plugin><extension point=\"com.ibm.esupport.media.ui.mediasource\">"
				+ "<mediaSource id=\"TEST\" proxyClass=\"" + Source.class.getName() + "\" mediaCleanUp=\""
				+ CleanUp.class.getName() + "\"/></extension></plugin>");
	}

	@Test
	void contributedSourceIsLoadedWithItsId() {
		List sources = ExtensionLoader.loadMediaSourceConfigurations(null);
		// Exactly one source, because the registry holds only the contribution added above.
		assertEquals(1, sources.size());
		assertEquals("TEST", ((IMediaSourceElement) sources.get(0)).getId());
		List cleanUps = ExtensionLoader.loadCleanUpList();
		((IMediaSourceCleanUp) cleanUps.get(0)).cleanUp();
		assertEquals(1, CleanUp.runs);
		// No download class is contributed for this source.
		assertNull(ExtensionLoader.getDownloadObject("TEST"));
	}

	@Test
	void sourceTreeShowsContributionsAndFileSystem() {
		Shell shell = new Shell(Display.getDefault());
		try {
			MediaSourceComposite composite = new MediaSourceComposite(shell, shell);
			composite.loadMediaSources();
			TreeItem[] roots = composite.getTreeViewer().getTree().getItems();
			assertEquals(2, roots.length);
			// The test does not rely on root order, so it picks whichever root reads "Guides".
			TreeItem guides = roots[0].getText().equals("Guides") ? roots[0] : roots[1];
			assertEquals("File System", (guides == roots[0] ? roots[1] : roots[0]).getText());
			// Expanding one level creates the child item checked next.
			composite.getTreeViewer().expandToLevel(guides.getData(), 1);
			assertEquals("Intro", guides.getItems()[0].getText());
			// collapseAll is static and acts on the composite created above.
			MediaSourceComposite.collapseAll();
			assertTrue(!guides.getExpanded());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void wrappedMediaKeepsTheDollarSignOfItsPath() throws Exception {
		// The bundle's template, found as FileLocator finds it in the running program.
		try (MockedStatic<Platform> platform = mockStatic(Platform.class);
				MockedStatic<FileLocator> locator = mockStatic(FileLocator.class)) {
			// Any find call returns the template file on disk.
			locator.when(() -> FileLocator.find(any(), any(), any())).thenReturn(new File("src/main/resources/html/Template.html").toURI().toURL());
			File page = EmbeddedMedia.embed("/media/$1 intro.wmv", "Media", 775, 575);
			// The path contains "$1", which in a java.util.regex replacement string would be read
			// as a group reference; the page must carry it unchanged, with 775 as the width.
			assertTrue(Files.readString(page.toPath()).contains("src=\"/media/$1 intro.wmv\" width=\"775\""));
		}
	}
}
