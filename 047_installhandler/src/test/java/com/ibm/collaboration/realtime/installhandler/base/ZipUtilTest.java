/*
 * Checks that unzipping with a prefix extracts a file whose parent folders have no entries of
 * their own in the archive.
 */
package com.ibm.collaboration.realtime.installhandler.base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipUtilTest {

	@TempDir
	Path tmp;

	@Test
	void unzipsFilesOfFoldersThatHaveNoFolderEntry() throws Exception {
		File jar = tmp.resolve("feature.jar").toFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar))) {
			// Only the file entry is written, with no entries for files/ or files/lib/, so unzip
			// must create those folders itself.
			out.putNextEntry(new ZipEntry("files/lib/a.txt"));
			out.write("hello".getBytes("UTF-8"));
			out.closeEntry();
		}
		File dest = tmp.resolve("out").toFile();
		dest.mkdirs();
		try (ZipFile zf = new ZipFile(jar)) {
			ZipUtil.unzip(zf, "files/", dest);
		}
		// The extracted file keeps its full entry path, prefix included, under the destination.
		assertEquals("hello", new String(Files.readAllBytes(new File(dest, "files/lib/a.txt").toPath()), "UTF-8"));
	}
}
