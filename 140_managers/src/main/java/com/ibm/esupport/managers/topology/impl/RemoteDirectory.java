/*
 * Lists a remote directory's children lazily. One transfer service, found in the extension
 * registry, is shared by all directories and by TransferHelper. read fills the subdirectory and
 * file lists together, using child data already inside the info unless refresh marked the
 * directory stale; otherwise it browses the path again. refresh drops both lists, so the next
 * getter reads again.
 */
package com.ibm.esupport.managers.topology.impl;

import com.ibm.esupport.filexfer.FileTransferException;
import com.ibm.esupport.filexfer.FileTransferServiceFactory;
import com.ibm.esupport.filexfer.provider.IRemoteFileInfo;
import com.ibm.esupport.filexfer.provider.ITransferServiceV2;
import com.ibm.esupport.managers.artifact.topology.INode;
import com.ibm.esupport.managers.artifact.topology.ServiceInvocationException;
import com.ibm.esupport.managers.topology.IAgent;
import com.ibm.esupport.managers.topology.IRemoteArtifact;
import com.ibm.esupport.managers.topology.IRemoteDirectory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * A directory on another machine, read through the file transfer service of its agent.
 */
public class RemoteDirectory extends RemoteArtifact implements IRemoteDirectory {
	/**
	 * Static and set once under the class lock by provider(); it is never cleared.
	 */
	private static ITransferServiceV2 provider;

	private List<IRemoteDirectory> subDirectories;
	private List<IRemoteArtifact> files;
	private boolean stale;

	RemoteDirectory(Agent agent, RemoteDirectory parent, IRemoteFileInfo info) {
		super(agent, parent, info);
	}

	/** @return the file transfer service the file transfer part registers */
	static synchronized ITransferServiceV2 provider() throws ServiceInvocationException {
		// The first extension whose class implements ITransferServiceV2 is initialized and kept,
		// and the loop stops there; other classes are skipped. A CoreException from any element
		// ends the search with an exception, and if nothing matches, the extension point id
		// becomes the exception message.
		if (provider == null) {
			IConfigurationElement[] elements = Platform.getExtensionRegistry()
					.getConfigurationElementsFor(FileTransferServiceFactory.EXTENSION_POINT);
			for (int i = 0; i < elements.length && provider == null; i++) {
				try {
					Object o = elements[i].createExecutableExtension("class"); //$NON-NLS-1$
					if (o instanceof ITransferServiceV2) {
						((ITransferServiceV2) o).init();
						provider = (ITransferServiceV2) o;
					}
				} catch (CoreException e) {
					throw new ServiceInvocationException(e);
				}
			}
			if (provider == null)
				throw new ServiceInvocationException(FileTransferServiceFactory.EXTENSION_POINT);
		}
		return provider;
	}

	static InetAddress host(IAgent agent) throws ServiceInvocationException {
		try {
			// Resolves either a host name or a literal address.
			return InetAddress.getByName(agent.getIPAddress());
		} catch (UnknownHostException e) {
			throw new ServiceInvocationException(e);
		}
	}

	static IRemoteFileInfo browse(Agent agent, String path) throws ServiceInvocationException {
		try {
			// The first entry returned describes the path itself; its children come later from
			// listRemoteFiles. An empty result becomes a wrapped FileNotFoundException for the
			// path.
			IRemoteFileInfo[] info = provider().browseFileSystem(path, host(agent), agent.getPort(), 0,
					agent.username, agent.password);
			if (info.length == 0)
				throw new ServiceInvocationException(new com.ibm.esupport.filexfer.FileNotFoundException(path));
			return info[0];
		} catch (FileTransferException e) {
			throw new ServiceInvocationException(e);
		}
	}

	private synchronized void read() throws ServiceInvocationException {
		// Synchronized, and a non-null subDirectories means both lists are already filled, so
		// concurrent getters read only once.
		if (subDirectories != null)
			return;
		// stale is never set back to false, so once refresh has run, every later read browses the
		// agent rather than reuse the data embedded in this info.
		IRemoteFileInfo[] children = !stale && info.hasRecursiveDirectoryData() ? info.listRemoteFiles() : null;
		if (children == null)
			children = browse(agent, info.getAbsolutePath()).listRemoteFiles();
		List<IRemoteDirectory> dirs = new ArrayList<IRemoteDirectory>();
		List<IRemoteArtifact> plain = new ArrayList<IRemoteArtifact>();
		// A null child array from browse gives two empty lists, so the directory reads as empty.
		for (IRemoteFileInfo c : children == null ? new IRemoteFileInfo[0] : children) {
			if (c.isDirectory())
				dirs.add(new RemoteDirectory(agent, this, c));
			else
				plain.add(new RemoteArtifact(agent, this, c));
		}
		// Both lists are assigned only after the loop, so when browse throws, both stay null and
		// the next call retries.
		subDirectories = dirs;
		files = plain;
	}

	public List<IRemoteDirectory> getSubDirectories() throws ServiceInvocationException {
		read();
		return subDirectories;
	}

	public List<IRemoteArtifact> getFiles() throws ServiceInvocationException {
		read();
		return files;
	}

	/** The files, or none when the agent can't be read. */
	public List getArtifacts() {
		try {
			return getFiles();
		} catch (ServiceInvocationException e) {
			return new ArrayList();
		}
	}

	public synchronized void refresh() {
		// Nothing is read here; the next getter does the browsing.
		subDirectories = null;
		files = null;
		stale = true;
	}

	public INode getNode() {
		return agent.getNode();
	}
}
