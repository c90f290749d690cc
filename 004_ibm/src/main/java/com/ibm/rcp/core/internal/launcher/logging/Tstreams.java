package com.ibm.rcp.core.internal.launcher.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Opens the log files that Tstream copies the system output to.
 */
public class Tstreams {

	/**
	 * Opens the file for appending, creating its directory when missing. LogFile has already
	 * rotated it when it grew too large.
	 */
	public FileOutputStream setOutputFile(File file) throws IOException {
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		return new FileOutputStream(file, true);
	}
}
