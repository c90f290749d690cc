package com.ibm.collaboration.realtime.orgtree;

import java.util.List;

/**
 * Told of each node as an org tree is walked from its root.
 */
public interface OrgTreeWalkerHandler {

	public void handleRootNode(OrgNode node);

	/** The children of the node, found at the given depth (the root's children are at 1). */
	public void handleOrgNode(OrgNode node, List<OrgNode> children, int depth);

	/** Entries under the node that gave no node; the list holds the errors found under this node. */
	public void handleChildrenRetrievalErrors(OrgNode parentOrgNode, List<SearchResultError> errors);

	public void handleOrgTreeWalkComplete();
}
