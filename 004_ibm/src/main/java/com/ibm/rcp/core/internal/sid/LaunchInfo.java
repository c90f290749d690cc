package com.ibm.rcp.core.internal.sid;

import java.io.File;

/**
 * What the launcher knows about the platform it starts: the install id and the workspace, which
 * holds the .sid file of the running platform.
 */
public class LaunchInfo {

	private static final String SID_FILE = ".sid"; //$NON-NLS-1$

	private String rcpInstallId;

	private File workspace;

	public void setRCPInstallId(String installId) {
		this.rcpInstallId = installId;
	}

	public String getRCPInstallId() {
		return rcpInstallId;
	}

	public void setWorkspace(File workspace) {
		this.workspace = workspace;
	}

	public File getWorkspace() {
		return workspace;
	}

	/**
	 * @return the workspace's .sid file, where the running platform leaves its address
	 */
	public File getSidFile() {
		return new File(workspace, SID_FILE);
	}
}
