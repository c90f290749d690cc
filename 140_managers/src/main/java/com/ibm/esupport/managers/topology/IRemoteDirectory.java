package com.ibm.esupport.managers.topology;

import com.ibm.esupport.managers.artifact.IArtifactDirectory;
import com.ibm.esupport.managers.artifact.topology.ServiceInvocationException;

import java.util.List;

/**
 * A directory on a node, served by an agent. Its contents are read once and kept until refresh.
 */
public interface IRemoteDirectory extends IRemoteArtifact, IArtifactDirectory {
	public List<IRemoteDirectory> getSubDirectories() throws ServiceInvocationException;

	public List<IRemoteArtifact> getFiles() throws ServiceInvocationException;

	/** Forgets the contents read so far. */
	public void refresh();
}
