/*
 * Checks the single path /opt/ibm/lotus/notes and returns it when it exists, or an empty string
 * otherwise. This class reports no discovery support and no version.
 */
package com.ibm.collaboration.realtime.notes.gtk;

import java.io.File;

public class LotusNotesInstallDirQuery implements
		com.ibm.collaboration.realtime.notes.LotusNotesInstallDirQuery {
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.notes.LotusNotesInstallDirQuery#
	 * getNotesInstallDir()
	 */
	public String getNotesInstallDir() {
		String dir = "";
		String[] dirArray = new String[] { File.separator + "opt"
				+ File.separator + "ibm" + File.separator + "lotus"
				+ File.separator + "notes" };

		for (int i = 0; i < dirArray.length; i++) {
			File file = new File(dirArray[i]);

			if (file.exists()) {
				dir = dirArray[i];
				break;
			}
		}
		return dir;
	}

	/**
	 * Always false, so callers cannot discover the directory through this class beyond the fixed
	 * path.
	 */
	public boolean canDiscoverInstallDir() {
		return false;
	}

	public String getNotesVersion() throws Exception {
		return null;
	}

}
