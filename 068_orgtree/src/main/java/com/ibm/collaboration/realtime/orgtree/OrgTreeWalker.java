package com.ibm.collaboration.realtime.orgtree;

import java.util.List;

import javax.naming.NamingException;

/**
 * Walks a whole org tree from one root entry, telling a handler of every node.
 */
public interface OrgTreeWalker {

	public void walkOrgTree(String containerGroupName, String rootDn, OrgTreeWalkerHandler handler,
			List<SearchResultError> searchRsltErrors) throws NamingException, OrgTreeException;
}
