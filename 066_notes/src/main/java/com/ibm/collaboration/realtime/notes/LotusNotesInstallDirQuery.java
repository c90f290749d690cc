package com.ibm.collaboration.realtime.notes;

public interface LotusNotesInstallDirQuery {
    
    /**
     * 
     * @return if the install directory can be discovered
     */
    boolean canDiscoverInstallDir();
    
    /**
     * @return String containing the lotus notes installation directory
     * @throws Exception if the install dire cannot be obtained
     */
	public String getNotesInstallDir() throws Exception;

	/**
	 * @return The notes version
	 * @throws Exception if the version cannot be obtained
	 */
	public String getNotesVersion() throws Exception;
}
