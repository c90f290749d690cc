package com.ibm.esupport.managers.topology.impl;

import com.ibm.esupport.managers.artifact.topology.ServiceInvocationException;
import com.ibm.esupport.managers.topology.IRemoteDirectory;

import java.io.File;

/**
 * The agent of this machine: serves its files straight from the file system.
 */
public class LocalAgent extends Agent {
	public static final String LOCAL_AGENT_TYPE = "Local"; //$NON-NLS-1$

	public LocalAgent(String displayName, AgentNode node) {
		super(displayName, LOCAL_AGENT_TYPE, node, 0);
	}

	public int getState() {
		return STATE_RUNNING;
	}

	/** The file system roots, under the root "/" (or the only root). */
	public IRemoteDirectory getRootDirectory() {
		File[] roots = File.listRoots();
		return new LocalAgentDirectory(this, roots.length == 1 ? roots[0] : null);
	}

	public IRemoteDirectory getDirectory(String path) throws ServiceInvocationException {
		File dir = new File(path);
		if (!dir.isDirectory())
			throw new ServiceInvocationException(new com.ibm.esupport.filexfer.FileNotFoundException(path));
		return new LocalAgentDirectory(this, dir);
	}
}
