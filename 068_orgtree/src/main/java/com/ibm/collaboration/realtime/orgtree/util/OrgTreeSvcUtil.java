package com.ibm.collaboration.realtime.orgtree.util;

import com.ibm.collaboration.realtime.orgtree.OrgNode;
import com.ibm.collaboration.realtime.orgtree.OrgNodeImpl;

/**
 * The group nodes that hold the org tree's roots.
 */
public class OrgTreeSvcUtil {

	/** Id of the node that holds all roots of the org tree. */
	public static final String CONTAINER_GROUP_ID = "orgTreeContainer"; //$NON-NLS-1$

	private OrgTreeSvcUtil() {
	}

	/** A new, empty node holding all roots of the org tree. */
	public static OrgNode getContainerGroupNode() {
		return new OrgNodeImpl(CONTAINER_GROUP_ID, OrgNodeImpl.TYPE_GROUP, ""); //$NON-NLS-1$
	}

	/** A new group node shown with the given name, holding a root put under it in the settings. */
	public static OrgNode getDisplayContainerGroupNode(String container) {
		return new OrgNodeImpl(container, OrgNodeImpl.TYPE_GROUP, container);
	}
}
