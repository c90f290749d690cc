package com.ibm.collaboration.realtime.orgtree;

import java.util.List;

/**
 * Keeps the parts of the org tree already fetched, so they can be shown without asking the
 * server again. A get returns null when the cache does not hold the part.
 */
public interface OrgTreeCacheProvider
{
	/**
	 * @param contactId the local user the tree was fetched for
	 * @param allowExpired whether an entry past its lifetime may be returned
	 */
	public OrgNode getRootNode(String contactId, boolean allowExpired);

	/**
	 * @param persist whether the cache is written to its store at once
	 */
	public void cacheRootNode(OrgNode root, boolean persist);

	public List<OrgNode> getChildren(String contactId, String parentNodeId);

	public void cacheChildren(String parentNodeId, List<OrgNode> children, boolean persist);

	/**
	 * Returns the node of the contact, whose parents lead up to the root.
	 */
	public OrgNode getPathToContact(String localContactId, String contactId);

	public void cachePathToContact(OrgNode nodeWithPath, boolean persist);
}
