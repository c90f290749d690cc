package com.ibm.esupport.managers.artifact.topology;

import com.ibm.esupport.managers.IDisplayable;

/**
 * A machine of the topology.
 */
public interface INode extends IDisplayable {
	public String getName();

	public IPlatform getPlatform();
}
