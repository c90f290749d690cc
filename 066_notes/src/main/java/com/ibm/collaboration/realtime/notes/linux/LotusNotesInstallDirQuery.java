/*
 * Finds the Linux Notes install directory by picking the first existing path from a
 * comma-separated preference list; it cannot discover the version.
 */
package com.ibm.collaboration.realtime.notes.linux;

import java.io.File;

import org.eclipse.core.runtime.Platform;

public class LotusNotesInstallDirQuery
	implements com.ibm.collaboration.realtime.notes.LotusNotesInstallDirQuery {
	/**
	 * Preference key holding the candidate directories, read under the calendar qualifier.
	 */
	private static final String DIR = "notes_install_dir_linux";

	public String getNotesInstallDir() {
		String tmp = Platform.getPreferencesService().getString(
		                                                        "com.ibm.collaboration.realtime.calendar", 
		                                                        DIR,
		                                                        "",
		                                                        null);
		
		String returnValue = "";
		if (tmp != null) {
		    // Entries are not trimmed. For "/opt/a,/opt/notes" where only /opt/notes exists, the
		    // result is "/opt/notes". If none exist, the result stays empty.
		    String[] dirs = tmp.split(",");
		    if (dirs != null) {
		        for (String str : dirs) {
		            if( new File(str).exists()) {
		                returnValue = str;
		            	break;
	            }
        }
    }
		}
		return returnValue;
	}
	
	
	public boolean canDiscoverInstallDir() {
	    return false;
    }
	
	public String getNotesVersion() throws Exception {
	    return null;
	}
}
