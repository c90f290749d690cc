/*
 * Extracts the entries of a zip archive whose names start with a given prefix into a destination
 * directory, creating parent directories as needed. The public unzip filters the entries; the
 * private unzip sends directory entries to processSubDir and copies file entries itself.
 * checkInsideDir runs before each file or directory is created and throws if its canonical path
 * leaves the destination.
 */
package com.ibm.collaboration.realtime.installhandler.base;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

	public static void unzip(ZipFile file, String rootName, File destinationDir) throws IOException {

		Enumeration entries = file.entries();
		while (entries.hasMoreElements()) {
	
			ZipEntry e = (ZipEntry) entries.nextElement();
			// An index of 0 means a prefix match: "plugins/" matches "plugins/a.jar" but not
			// "x/plugins/a.jar", and an empty rootName matches every entry.
			if (e.getName().indexOf(rootName) == 0) {
				unzip(e, file, destinationDir);				
			}
		}
	}

	private static void unzip(ZipEntry entry, ZipFile zip, File dir) throws IOException {
		if (entry.isDirectory()) {
			processSubDir(entry, zip, dir);
		} else {
			InputStream stream = zip.getInputStream(entry);
			File file = new File(dir, entry.getName());
			// Runs before any directory or file is made, so an entry such as "../x" throws an
			// IOException without writing anything.
			checkInsideDir(dir, file);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			
			if (!file.exists()) {
				file.createNewFile();
			}
			
			FileUtils.copyFile(stream, new FileOutputStream(file));
		}
	}

	private static void processSubDir(ZipEntry entry, ZipFile zip, File dir) throws IOException {
		File subDir = null;
		final File baseDir = dir;
		
		// Backslashes are turned into '/' so either separator splits the name: "a\b/" becomes
		// "a/b/", creating "a" and then "a/b".
		String name = entry.getName().replace('\\', '/');
		int index = name.indexOf('/');
		
		// Make sure all subdirectories get created
		while (index > -1) {
			String subName = name.substring(0, index);
			
			subDir = new File(dir, subName);
			checkInsideDir(baseDir, subDir);
			
			if (!subDir.exists()) {
				subDir.mkdir();
			}
			
			name = name.substring(index + 1);
			dir = subDir;
			index = name.indexOf('/');
		}
		
		// Open the input stream and create the file if name isn't empty
		if (name != null && !"".equals(name)) {
			InputStream stream = zip.getInputStream(entry);
			File file = new File(subDir, name);
			checkInsideDir(baseDir, file);
			
			if (!file.exists()) {
				file.createNewFile();
			}
			
			FileUtils.copyFile(stream, new FileOutputStream(file));
		}
	}

	private static void checkInsideDir(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// Adding the separator stops a sibling such as "/dest2" from passing as inside "/dest";
		// the equals test still admits the base itself.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("Zip entry resolves outside of the destination directory: " + target.getPath()); //$NON-NLS-1$
		}
	}

}
