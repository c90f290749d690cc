package com.ibm.collaboration.realtime.orgtree;

import java.util.Comparator;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

/**
 * Makes org nodes of directory entries.
 */
public interface OrgNodeProvider {

	/** The person node of the entry, or null when the entry gives none. */
	public OrgNode getOrgNodePerson(String dn, Attributes attribs, List<SearchResultError> errors);

	public OrgNode getOrgNodePerson(SearchResult result, List<SearchResultError> errors);

	/** The nodes of the search results, sorted; entries that give no node go to the errors, if any. */
	public List<OrgNode> getOrgNodes(String containerGroupName, NamingEnumeration<SearchResult> results,
			List<SearchResultError> errors);

	/** As above, leaving out the parents themselves (an entry that is its own manager). */
	public List<OrgNode> getOrgNodes(String containerGroupName, NamingEnumeration<SearchResult> results,
			String[] parentIds, List<SearchResultError> errors);

	/** Whether the entry is left out of the tree. */
	public boolean exclude(String containerGroupName, String dn, Attributes attribs);

	/** The order of sibling nodes. */
	public Comparator<OrgNode> getOrgNodeComparator();

	/** The manager's distinguished name of an entry, or null at the top. */
	public String getParentDistinguishedName(Attributes attribs);
}
