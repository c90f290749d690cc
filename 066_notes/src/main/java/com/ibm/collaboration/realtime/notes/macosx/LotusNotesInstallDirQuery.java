/*
 * Looks for a Notes application bundle by checking four fixed paths under /Applications in order
 * and returns the first one that exists, or an empty string if none exists. The returned path has
 * no trailing separator. getNotesVersion always gives null, and canDiscoverInstallDir always gives
 * false.
 */
package com.ibm.collaboration.realtime.notes.macosx;

import java.io.File;

public class LotusNotesInstallDirQuery implements
		com.ibm.collaboration.realtime.notes.LotusNotesInstallDirQuery {

	public String getNotesInstallDir() {
		
		String notesInstallDir = "";
		String [] MACOSX_SEARCH_PATHS = {
			File.separator + "Applications" + File.separator + "HCL Notes.app",
			File.separator + "Applications" + File.separator + "IBM Notes.app",	
			File.separator + "Applications" + File.separator + "Lotus Notes.app",
			File.separator + "Applications" + File.separator + "Notes.app"};
		
		File f;
		for(int i=0; i<MACOSX_SEARCH_PATHS.length; i++){
			f = new File(MACOSX_SEARCH_PATHS[i]);
			if(f.exists()){
				notesInstallDir = MACOSX_SEARCH_PATHS[i];
				return notesInstallDir;
			}
		}

		return notesInstallDir;
	}

	public String getNotesVersion() throws Exception{
		return null;
	}
	
	public boolean canDiscoverInstallDir() {
		return false;
	}

}
