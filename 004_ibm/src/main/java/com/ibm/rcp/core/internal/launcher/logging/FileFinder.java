package com.ibm.rcp.core.internal.launcher.logging;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the files of a directory that a filter accepts.
 */
public class FileFinder {

	/**
	 * @return the paths of the accepted files, searching sub-directories too when recursive is
	 *         set; an empty array when the directory cannot be listed
	 */
	public static String[] getFileNames(String dir, FilenameFilter filter, boolean recursive) {
		List<String> names = new ArrayList<String>();
		collect(new File(dir), filter, recursive, names);
		return names.toArray(new String[names.size()]);
	}

	private static void collect(File dir, FilenameFilter filter, boolean recursive, List<String> names) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				if (recursive) {
					collect(files[i], filter, recursive, names);
				}
			} else if (filter.accept(dir, files[i].getName())) {
				names.add(files[i].getPath());
			}
		}
	}
}
