package com.ibm.esupport.managers.topology;

import com.ibm.esupport.managers.artifact.topology.INode;

/**
 * Helpers on nodes of the topology.
 */
public class TopologyHelper {
	private TopologyHelper() {
	}

	/** @return true when the node is this machine */
	public static boolean isLocalNode(INode node) {
		return node != null && node.equals(TopologyManagerService.getTopologyManagerService().getLocalNode());
	}
}
