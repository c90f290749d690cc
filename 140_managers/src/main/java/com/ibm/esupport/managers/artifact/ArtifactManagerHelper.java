package com.ibm.esupport.managers.artifact;

import java.io.File;

/**
 * Where the managers keep their files (the case store). The artifact storage preference sets it.
 */
public class ArtifactManagerHelper {
	private static File rootParentDirectory = new File(System.getProperty("user.home"), ".isa" + File.separator + "artifacts"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private ArtifactManagerHelper() {
	}

	public static synchronized File getArtifactRootParentDirectory() {
		return rootParentDirectory;
	}

	public static synchronized void setArtifactRootParentDirectory(File dir) {
		rootParentDirectory = dir;
	}
}
