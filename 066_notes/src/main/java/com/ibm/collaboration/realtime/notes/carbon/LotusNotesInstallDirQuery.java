/*
 * Finds the Notes install directory by checking three fixed bundle paths under /Applications in
 * order. It returns the first path that exists, or an empty string when none do; this class
 * reports no discovery support and no version.
 */
package com.ibm.collaboration.realtime.notes.carbon;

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
		String[] dirArray = new String[] {
				File.separator + "Applications" + File.separator + "Notes.app",
				File.separator + "Applications" + File.separator + "Lotus Notes.app",
				File.separator + "Applications" + File.separator + "IBM Notes.app"};

		// Stops at the first existing path, so when several bundles are installed the earlier
		// entry in the array wins.
		for (int i = 0; i < dirArray.length; i++) {
			File file = new File(dirArray[i]);

			if (file.exists()) {
				dir = dirArray[i];
				break;
			}
		}
		return dir;
	}

	public boolean canDiscoverInstallDir() {
		return false;
	}

	public String getNotesVersion() throws Exception {
		return null;
	}

}
