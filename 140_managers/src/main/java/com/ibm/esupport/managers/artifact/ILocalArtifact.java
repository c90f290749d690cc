package com.ibm.esupport.managers.artifact;

import java.io.File;
import java.util.Date;

/**
 * An artifact held in a file on this machine.
 */
public interface ILocalArtifact extends IArtifact {
	public File getLocalFile();

	public Date getCreationTime();
}
