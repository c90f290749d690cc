package com.ibm.esupport.managers.artifact;

import com.ibm.esupport.managers.IDisplayable;
import com.ibm.esupport.managers.INavigatable;

/**
 * A file (or directory) the managers handle: local in a case, or remote on an agent.
 */
public interface IArtifact extends IDisplayable, INavigatable {
}
