package com.ibm.esupport.managers.topology;

import com.ibm.esupport.managers.artifact.IArtifact;
import com.ibm.esupport.managers.artifact.topology.IHasNode;

/**
 * A file on a node, served by an agent.
 */
public interface IRemoteArtifact extends IArtifact, IHasNode {
	/** @return the path of the file on its node */
	public String getRemotePath();

	public long getRemoteFileSize();

	/** @return the time the file was last changed, in milliseconds */
	public long getLastModified();

	/** @return the directory that holds the file, or null for a root */
	public IRemoteDirectory getParent();

	public IAgent getAgent();
}
