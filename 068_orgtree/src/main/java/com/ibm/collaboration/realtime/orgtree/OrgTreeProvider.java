package com.ibm.collaboration.realtime.orgtree;

import java.util.List;

import javax.naming.NamingException;

/**
 * Builds the org tree (managers and their reports) from the directory.
 */
public interface OrgTreeProvider extends OrgTreeWalker {

	/** The container node holding the configured root nodes. */
	public OrgNode getRootNode(String containerGroupName) throws NamingException, OrgTreeException;

	/** The direct reports of the node with the given id. */
	public List<OrgNode> getChildren(String containerGroupName, String parentId)
			throws NamingException, OrgTreeException;

	/** The chain of managers down to the contact: the top manager, each holding the next. */
	public OrgNode getPathToContact(String containerGroupName, String contactId)
			throws NamingException, OrgTreeException;
}
