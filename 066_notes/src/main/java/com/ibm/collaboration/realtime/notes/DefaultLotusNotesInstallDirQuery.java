/*
 * Supplies the fallback install-directory query, which only reads values already stored in
 * preferences and never discovers anything.
 */
package com.ibm.collaboration.realtime.notes;

public class DefaultLotusNotesInstallDirQuery implements LotusNotesInstallDirQuery {
	/**
	 * Returning false keeps getLotusNotesVersion from calling getNotesVersion, which would call
	 * back into getLotusNotesVersion.
	 */
	public boolean canDiscoverInstallDir() {
	    return false;
    }
	
	
	/**
	 * @return The stored notes installation directory
	 */
	public String getNotesInstallDir() throws Exception {
		return (LotusNotesPlugin.getDefault().getPreferenceStore().getString(LotusNotesPlugin.NOTES_INSTALL_DIR));
	}
	
	
	public String getNotesVersion() throws Exception {
		return (LotusNotesPlugin.getDefault().getLotusNotesVersion());	    
	}
}
