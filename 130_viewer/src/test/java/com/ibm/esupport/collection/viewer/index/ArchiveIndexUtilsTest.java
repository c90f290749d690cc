/*
 * Writes a small collection archive holding an environment file and an archive index, then reads
 * both back through ArchiveIndexUtils using the archive's absolute path. It checks the general
 * collection fields, the Java runtime values, and one file's category, description and tags. A
 * lookup of a file the index does not list returns an empty result rather than null.
 */
package com.ibm.esupport.collection.viewer.index;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.esupport.collection.viewer.core.beans.FileInfo;
import com.ibm.esupport.collection.viewer.core.beans.GeneralCollectionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A collection archive's environment file and index are read back as the viewer shows them. */
class ArchiveIndexUtilsTest {

	/**
	 * JUnit creates a fresh directory for each test and removes it afterwards, so the archive
	 * never outlives the run.
	 */
	@TempDir
	File dir;

	private File archive() throws Exception {
		File zip = new File(dir, "collection.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The environment file sits under info/ and has two javaDebugInfo elements with one
			// attribute each; the test expects both values in the one JavaDebugInfo.
			out.putNextEntry(new ZipEntry("info/" + AutoPDESupportConstants.AUTOPD_GENINFO_FILENAME));
			out.write(("<env collectionType=\"General\" collectionTypeDescription=\"WebSphere general\" hostname=\"localhost\">"
					+ "<javaDebugInfo javaHome=\"/opt/java\"/><javaDebugInfo javaVmName=\"J9\"/></env>").getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry(AutoPDESupportConstants.AUTOPD_INDEX_FILENAME));
			// The DOCTYPE names a DTD address that serves nothing, so the read below succeeds only
			// if loading the index does not need that DTD.
			out.write(("<!DOCTYPE archiveIndex SYSTEM \"http://localhost/none.dtd\"><archiveIndex><fileList category=\"Logs\">"
					+ "<file fileName=\"logs/a.log\" fileDescription=\"System log\" fileTags=\"log!system\"/></fileList></archiveIndex>")
					.getBytes(StandardCharsets.UTF_8));
		}
		return zip;
	}

	@Test
	void readsGeneralInfoAndFileInfo() throws Exception {
		String path = archive().getAbsolutePath();
		GeneralCollectionInfo info = ArchiveIndexUtils.getGeneralCollectionInformation(path);
		assertEquals("WebSphere general", info.getCollectionType(), "the description wins over the type");
		assertEquals("localhost", info.getHostname());
		assertEquals("/opt/java", info.getJavaDebugInfo().getJavaHome());
		assertEquals("J9", info.getJavaDebugInfo().getJavaVmName());

		FileInfo file = ArchiveIndexUtils.getFileInfo(path, "logs/a.log");
		assertEquals("Logs", file.getCategory());
		assertEquals("System log", file.getFileDescription());
		// The tag attribute "log!system" is expected back as two tags, split at the '!'.
		assertEquals(Arrays.asList("log", "system"), file.getFileTags());
		// A file the index does not list still yields a FileInfo, with a null category.
		assertNull(ArchiveIndexUtils.getFileInfo(path, "other.log").getCategory());
		// Called last, after both reads of the archive are done.
		ArchiveIndexUtils.deleteTempArchiveIndexFile();
	}
}
