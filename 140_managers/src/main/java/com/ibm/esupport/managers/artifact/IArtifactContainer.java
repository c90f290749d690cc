package com.ibm.esupport.managers.artifact;

import java.util.List;

/**
 * Something that holds artifacts.
 */
public interface IArtifactContainer {
	public List getArtifacts();
}
