package com.ibm.esupport.managers.casemgr;

/**
 * A case item that can be left out when its case is exported.
 */
public interface IPMRExportable {
	public boolean isExcludedFromExport();

	public void setExcludedFromExport(boolean excluded);
}
