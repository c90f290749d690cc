package com.ibm.esupport.managers.casemgr;

import com.ibm.esupport.managers.IHasChildren;
import com.ibm.esupport.managers.artifact.IArtifactDirectory;

import java.util.List;

/**
 * A case, incident or folder: holds sub-folders and files (ICaseArtifact).
 */
public interface IFolderContainer extends ICaseItem, IArtifactDirectory, IHasChildren, IDeleteable {
	/** @return the sub-folders (IFolder), in name order */
	public List getFolders();

	/** @return the container that holds this one, or null for a case */
	public IFolderContainer getParent();

	/** @return the path shown to the user: the names from the case down, split by "/" */
	public String getDisplayPath();
}
