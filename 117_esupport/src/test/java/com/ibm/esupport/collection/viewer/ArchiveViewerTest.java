/*
 * Writes a small zip to a temporary folder and opens it once as the viewer's node tree, shared by
 * both tests. The zip holds two files under logs plus an archive_index.xml that gives one of them
 * a description and the log category. The tests then check browsing, index metadata, extraction
 * and the editor input for an extracted file. The plug-in singleton is replaced by a mock before
 * the archive is processed.
 */
package com.ibm.esupport.collection.viewer;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.mock;

import com.ibm.esupport.collection.viewer.actions.filters.TableNodeProperties;
import com.ibm.esupport.collection.viewer.model.CollectionFileInputAdapterFactory;
import com.ibm.esupport.collection.viewer.part.CollectionFileInput;
import com.ibm.esupport.collection.viewer.type.IArchiveNode;
import com.ibm.esupport.collection.viewer.zipprovider.ZipArchiveCache;
import com.ibm.esupport.collection.viewer.zipprovider.ZipArchiveEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A collection archive is browsed as the viewer's tree and its files are extracted. */
class ArchiveViewerTest {

	@TempDir
	static File dir;

	private static IArchiveNode root;

	@BeforeAll
	static void openArchive() throws Exception {
		// The running plug-in only supplies images here (none are shipped: blank placeholders).
		Field f = CollectionViewerUIPlugin.class.getDeclaredField("plugin");
		// The private static field plugin is overwritten by reflection. This has to happen before
		// processZip, which builds nodes that may ask the plug-in for images.
		f.setAccessible(true);
		f.set(null, mock(CollectionViewerUIPlugin.class));
		File zip = new File(dir, "collection.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("logs/system.log"));
			out.write("started".getBytes(StandardCharsets.UTF_8));
			// other.txt has no content and no index entry, so it is the entry later expected to
			// carry the uncategorized tag.
			out.putNextEntry(new ZipEntry("logs/other.txt"));
			out.putNextEntry(new ZipEntry("archive_index.xml"));
			out.write(("<archiveIndex><fileList category=\"log\"><file fileName=\"logs/system.log\" "
					+ "fileDescription=\"Server log\"/></fileList></archiveIndex>").getBytes(StandardCharsets.UTF_8));
		}
		root = ZipArchiveCache.processZip(zip, null);
	}

	@Test
	void browsesTheArchiveWithItsIndex() {
		IArchiveNode logs = root.getChildNode("logs");
		assertTrue(logs.isDirectory());
		// Two files sit directly under logs. The checks below expect system.log at index 0 and
		// other.txt at index 1.
		assertEquals(2, logs.getEntries().size());
		ZipArchiveEntry log = (ZipArchiveEntry) logs.getEntries().get(0);
		assertEquals("system.log", log.getLabel());
		assertEquals("Server log", log.getDescription());
		assertTrue(log.containsTagType("log"));
		// A file that the index does not list is tagged "uncategorized".
		assertTrue(((IArchiveNode) logs.getEntries().get(1)).containsTagType("uncategorized"));
		// A zip that does not exist yields null, not an exception.
		assertNull(ZipArchiveCache.processZip(new File(dir, "missing.zip"), null));
	}

	@Test
	void extractsAFileAndAdaptsItsEditorInput() throws Exception {
		IArchiveNode logs = root.getChildNode("logs");
		ZipArchiveEntry log = (ZipArchiveEntry) logs.getEntries().get(0);
		TableNodeProperties tester = new TableNodeProperties();
		// IS_FILE is true for the file entry and false for the logs directory node.
		assertTrue(tester.test(log, TableNodeProperties.IS_FILE, null, null));
		assertFalse(tester.test(logs, TableNodeProperties.IS_FILE, null, null));

		File target = new File(dir, "out");
		// The entry is written under the target folder by its file name alone, not its archive
		// path logs/system.log, so the read below opens out/system.log.
		log.extract(new Path(target.getAbsolutePath()));
		assertEquals("started", new String(Files.readAllBytes(new File(target, "system.log").toPath()), StandardCharsets.UTF_8));

		IPath path = new Path(new File(target, "system.log").getAbsolutePath());
		CollectionFileInput input = new CollectionFileInput(path);
		assertTrue(input.exists());
		assertEquals("system.log", input.getName());
		// The adapter factory turns the input back into the same IPath it was built from.
		assertEquals(path, new CollectionFileInputAdapterFactory().getAdapter(input, IPath.class));
	}
}
