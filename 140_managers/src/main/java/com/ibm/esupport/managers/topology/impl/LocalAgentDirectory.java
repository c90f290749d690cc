/*
 * Adapts a local directory to the remote directory interface, so the local agent's tree can be
 * shown like a remote one. A File with an empty path marks the list of file system roots;
 * getDisplayName, list and getParent switch on that marker. Listings are read from disk on each
 * call, which is why refresh has nothing to do. newFile wraps files as LocalAgentFile so they
 * carry the agent.
 */
package com.ibm.esupport.managers.topology.impl;

import com.ibm.esupport.managers.artifact.topology.INode;
import com.ibm.esupport.managers.impl.LocalArtifact;
import com.ibm.esupport.managers.impl.LocalDirectory;
import com.ibm.esupport.managers.topology.IAgent;
import com.ibm.esupport.managers.topology.IRemoteArtifact;
import com.ibm.esupport.managers.topology.IRemoteDirectory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A directory of this machine, as the local agent serves it. A null directory stands for the
 * list of file system roots.
 */
public class LocalAgentDirectory extends LocalDirectory implements IRemoteDirectory {
	private final LocalAgent agent;

	public LocalAgentDirectory(LocalAgent agent, File dir) {
		// null becomes new File(""), whose empty path is the marker isRootList tests.
		super(dir == null ? new File("") : dir); //$NON-NLS-1$
		this.agent = agent;
	}

	private boolean isRootList() {
		// Any File with an empty path, including one a caller passes in, is treated as the root
		// list.
		return file.getPath().length() == 0;
	}

	public String getDisplayName() {
		return isRootList() ? agent.getDisplayName() : super.getDisplayName();
	}

	protected File[] list() {
		// For the root list the children are the file system roots, for example "/" on Unix or one
		// entry per drive on Windows.
		return isRootList() ? File.listRoots() : super.list();
	}

	protected LocalArtifact newFile(File f) {
		return new LocalAgentFile(agent, f);
	}

	public List<IRemoteDirectory> getSubDirectories() {
		List<IRemoteDirectory> result = new ArrayList<IRemoteDirectory>();
		for (File f : list()) {
			// Hidden directories are kept out of the tree, and plain files are skipped here.
			if (f.isDirectory() && !f.isHidden())
				result.add(new LocalAgentDirectory(agent, f));
		}
		return result;
	}

	public List<IRemoteArtifact> getFiles() {
		return getArtifacts();
	}

	public void refresh() {
		// read from the file system on each call
	}

	public String getRemotePath() {
		return getPath();
	}

	public long getRemoteFileSize() {
		// -1 because no size is given for a directory.
		return -1;
	}

	public long getLastModified() {
		return file.lastModified();
	}

	public IRemoteDirectory getParent() {
		if (isRootList())
			return null;
		// For a root such as "/", getParentFile returns null, and the constructor turns that null
		// into the root list, so moving up from a root reaches the list of roots.
		File p = file.getParentFile();
		return new LocalAgentDirectory(agent, p);
	}

	public IAgent getAgent() {
		return agent;
	}

	public INode getNode() {
		return agent.getNode();
	}

	/** A file of this machine, as the local agent serves it. */
	static class LocalAgentFile extends LocalArtifact implements IRemoteArtifact {
		private final LocalAgent agent;

		LocalAgentFile(LocalAgent agent, File f) {
			super(f);
			this.agent = agent;
		}

		public String getRemotePath() {
			return getPath();
		}

		public long getRemoteFileSize() {
			return file.length();
		}

		public long getLastModified() {
			return file.lastModified();
		}

		public IRemoteDirectory getParent() {
			// A null parent File also yields the root-list directory through the constructor.
			return new LocalAgentDirectory(agent, file.getParentFile());
		}

		public IAgent getAgent() {
			return agent;
		}

		public INode getNode() {
			return agent.getNode();
		}
	}
}
