package com.ibm.esupport.managers.casemgr;

import com.ibm.esupport.managers.artifact.ILocalArtifact;
import com.ibm.esupport.managers.artifact.topology.IHasNode;

/**
 * A file held in a case folder, with the node and path it was taken from.
 */
public interface ICaseArtifact extends ILocalArtifact, ICaseItem, IDeleteable, IPMRExportable, IHasNode {
	public static final String FILE_TYPE_ZIP = "zip"; //$NON-NLS-1$

	/** @return the file's type: its extension in lower case, or "" */
	public String getType();

	/** @return the path the file had where it was taken from */
	public String getOriginalPath();
}
