package com.ibm.esupport.managers.topology;

import com.ibm.esupport.managers.artifact.topology.INode;

import java.util.List;

/**
 * A machine of the topology with the agents that run on it.
 */
public interface IAgentNode extends INode {
	public String getIPAddress();

	/** @return the agents (IAgent) of the node */
	public List getAgents();
}
