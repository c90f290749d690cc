package com.ibm.esupport.managers.casemgr;

/**
 * An incident of a case: a folder with a description and notes.
 */
public interface IIncident extends IFolderContainer, IHasNote, IPMRExportable {
	public String getDescription();

	public void setDescription(String description);
}
