package com.ibm.esupport.managers.extensions.ui;

import com.ibm.esupport.managers.topology.IRemoteArtifact;
import com.ibm.esupport.managers.topology.IRemoteDirectory;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A piece of another part's page that lets the user browse the files of an agent.
 */
public abstract class RemoteBrowse {
	/** The address of the agent whose node is shown; null shows every node. */
	protected String ip;

	public void setIp(String ip) {
		this.ip = ip;
	}

	public abstract Control createContents(Composite parent);

	public abstract IRemoteArtifact getRemoteArtifact();

	public abstract IRemoteDirectory getRemoteDir();
}
