/*
 * Path-string helpers split names on both '/' and '\', and directory helpers delete, copy and size
 * trees with java.io.File by calling themselves on each subdirectory. copyDir hands each file to
 * copy, and deleteDirAndContent empties a directory through deleteDirContent before removing it.
 * I/O failures are not thrown: copy prints them to standard error, and the result of each
 * File.delete is ignored.
 */
package com.ibm.jse.util.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class OSFileSystemFunctions {


	public static String getPath(String fullname,
			boolean removeExtraForwardSlashInTheBegining) {

		if (removeExtraForwardSlashInTheBegining)
			fullname = fullname.substring(1);

		int UnixPos = fullname.lastIndexOf("/");

		String temp = null;

		// The backslash is searched only in the suffix that starts at the last slash, so its
		// offset is relative and adding UnixPos makes it absolute. Example: a/b\c gives UnixPos 1
		// and WinPos 2 in /b\c, so the cut is at 3 and the result is a/b.
		if (-1 != UnixPos) {

			int WinPos = fullname.substring(UnixPos, fullname.length())
					.lastIndexOf("\\");

			if (WinPos == -1) {

				temp = fullname.substring(0, UnixPos);

			} else {

				temp = fullname.substring(0, WinPos + UnixPos);

			}

		} else {

			int WinPos = fullname.lastIndexOf("\\");
			if (WinPos == -1) {
				temp = fullname;

			}

			else {
				temp = fullname.substring(0, WinPos);
			}

		}

		return temp;

	}

	public static String getFileName(String fullname) {

		int pos = -1;

		String filename = null;

		pos = fullname.lastIndexOf("\\");

		// A name with no backslash leaves pos at -1, so substring(0) keeps it whole. Example:
		// x\y/z.txt becomes y/z.txt, then z.txt.
		String temp = fullname.substring(pos + 1);

		pos = temp.lastIndexOf("/");

		filename = temp.substring(pos + 1);

		return filename;

	}

	public static void deleteDirContent(String dir) {

		File f = new File(dir);

		// listFiles returns null when dir is not a directory or cannot be read, and in that case
		// nothing is deleted.
		File[] fs = f.listFiles();
		if (fs != null) {
			for (int x = 0; x < fs.length; x++) {

				File f2 = fs[x];

				if (f2.isDirectory()) {

					// The subdirectory is emptied first because File.delete removes only empty
					// directories.
					deleteDirContent(f2.getPath());

					f2.delete();

				} else {

					f2.delete();

				}

			}
		}

	}

	public static void deleteDirAndContent(String dir) {

		File f = new File(dir);
		if(f.exists()){
			deleteDirContent(dir);
			
	
			f.delete();
	
	
			}
	}

	
	public static void copyDir(String src, String dst) {

		File f = new File(src);

		File[] fs = f.listFiles();

		for (int x = 0; x < fs.length; x++) {

			File f2 = fs[x];

			if (f2.isDirectory()) {

				String dirname = f2.getName();

				String newdirname = dst + java.io.File.separator + dirname;

				// mkdir makes one level only, so dst itself must already exist; deeper levels are
				// made by earlier recursion steps.
				new File(newdirname).mkdir();

				copyDir(f2.getPath(), newdirname);

			} else if (f2.isFile()) {

				String filename = f2.getName();

				String newfile = dst + java.io.File.separator + filename;

				copy(f2.getPath(), newfile);

			}

		}

	}

	public static void copy(String from, String to) {

		try {

			File inputFile = new File(from);

			File outputFile = new File(to);

			FileInputStream in = new FileInputStream(inputFile);
			try {

			FileOutputStream out = new FileOutputStream(outputFile);
			try {

			byte[] buffer = new byte[1024];

			int numBytesRead = in.read(buffer);

			while (numBytesRead >= 0) {

				out.write(buffer, 0, numBytesRead);

				numBytesRead = in.read(buffer);

			}

			} finally {
			out.close();
			}
			} finally {
			in.close();
			}

		} catch (FileNotFoundException e) {

			exception(e, "error occur while");

		} catch (IOException e) {

			exception(e, "error occur while");

		}
	}

	public static long getDirectorySize(String physicalDir) {

		long size = 0;
		File f = new java.io.File(physicalDir);
		File[] files = f.listFiles();

		for (int x = 0; x < files.length; x++) {

			if (files[x].isDirectory()) {

				size += getDirectorySize(files[x].getPath());

			} else if (files[x].isFile()) {

				size += files[x].length();

			}

		}

		// Each recursive call logs its own total, so one stderr line is printed per directory
		// visited.
		debugMin("getDirSize", "size for:" + physicalDir + " size: " + size); 

		return size;

	}

	private static void debugMin(String methodName, String message) {
		System.err.println(OSFileSystemFunctions.class.getName() + "." + methodName
				+ "():" + message);
	}

	private static void exception(Exception e, String message) {
		System.err.println(message);

		e.printStackTrace();
	}
}
