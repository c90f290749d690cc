package com.ibm.esupport.managers.casemgr;

import java.util.List;

/**
 * A case: the top container of the case manager, with incidents, folders, notes, files and a
 * history.
 */
public interface ICase extends IFolderContainer, IHasNote {
	/** @return the incidents (IIncident), in name order */
	public List getIncidents();

	/** @return every item of the case below it: incidents, folders, notes and files */
	public List getCaseItems();

	public String getDescription();

	public void setDescription(String description);

	public ICaseHistory getCaseHistory();
}
