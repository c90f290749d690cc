package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.imhub.model.Node;

/**
 * The input of the contact-list table: stands for the whole contact list, whose root node the
 * tree manager holds.
 */
public class NodeInput {
	private static final NodeInput instance = new NodeInput();

	public static NodeInput getInstance() {
		return instance;
	}

	public Node getRootNode() {
		ImHubTreeMgr treeMgr = BuddyListMgr.getInstance().getImHubTreeMgr();
		return treeMgr == null ? null : treeMgr.getRootNode();
	}
}
