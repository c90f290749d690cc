package com.ibm.esupport.managers.casemgr;

/**
 * A folder of a case or incident.
 */
public interface IFolder extends IFolderContainer, IPMRExportable {
}
