/*
 * Describes a remote file from the file info the transfer service returned, together with its
 * agent and parent directory. Every getter reads that info, so the values stay as they were at
 * listing time. Identity is the agent plus the absolute path.
 */
package com.ibm.esupport.managers.topology.impl;

import com.ibm.esupport.filexfer.provider.IRemoteFileInfo;
import com.ibm.esupport.managers.artifact.topology.INode;
import com.ibm.esupport.managers.topology.IAgent;
import com.ibm.esupport.managers.topology.IRemoteArtifact;
import com.ibm.esupport.managers.topology.IRemoteDirectory;

/**
 * A file on another machine, as its agent's file transfer service describes it.
 */
public class RemoteArtifact implements IRemoteArtifact {
	/**
	 * Package-visible so RemoteDirectory can browse through the agent and use the info when
	 * building children.
	 */
	final Agent agent;
	private final RemoteDirectory parent;
	final IRemoteFileInfo info;

	RemoteArtifact(Agent agent, RemoteDirectory parent, IRemoteFileInfo info) {
		this.agent = agent;
		this.parent = parent;
		this.info = info;
	}

	public String getDisplayName() {
		String name = info.getName();
		// A null or empty name falls back to the absolute path, so an entry the service lists with
		// no name still shows a label.
		return name == null || name.length() == 0 ? info.getAbsolutePath() : name;
	}

	public void setDisplayName(String name) {
		// Names come from the transfer service, so they can't be changed here.
		throw new UnsupportedOperationException();
	}

	public String getPath() {
		return info.getAbsolutePath();
	}

	public String getRemotePath() {
		return info.getAbsolutePath();
	}

	public long getRemoteFileSize() {
		return info.size();
	}

	public long getLastModified() {
		return info.lastModified();
	}

	public IRemoteDirectory getParent() {
		return parent;
	}

	public IAgent getAgent() {
		return agent;
	}

	public INode getNode() {
		return agent.getNode();
	}

	public boolean equals(Object o) {
		// The getClass test keeps a RemoteDirectory from equaling a plain RemoteArtifact with the
		// same path.
		return o instanceof RemoteArtifact && o.getClass() == getClass() && ((RemoteArtifact) o).agent.equals(agent)
				&& ((RemoteArtifact) o).getPath().equals(getPath());
	}

	public int hashCode() {
		// Hashes the path only; this agrees with equals, while the same path on two agents shares
		// a hash but stays unequal.
		return getPath().hashCode();
	}

	public String toString() {
		return getDisplayName();
	}
}
