package com.ibm.esupport.managers.artifact.topology;

/**
 * Something that lives on a node of the topology.
 */
public interface IHasNode {
	public INode getNode();
}
