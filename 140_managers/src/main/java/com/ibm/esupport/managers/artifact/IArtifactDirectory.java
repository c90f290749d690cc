package com.ibm.esupport.managers.artifact;

/**
 * A directory that holds artifacts.
 */
public interface IArtifactDirectory extends IArtifact, IArtifactContainer {
}
