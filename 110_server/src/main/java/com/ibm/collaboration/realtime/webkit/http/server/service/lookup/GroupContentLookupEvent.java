package com.ibm.collaboration.realtime.webkit.http.server.service.lookup;

import java.util.EventObject;

/**
 * Result of a group content lookup. Type 2: the group and its members were read; type 1: the
 * query for the group failed for the reason given.
 */
public class GroupContentLookupEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private int type;
	private GroupInfo groupInfo;
	private String groupId;
	private String groupName;
	private int reason;

	public GroupContentLookupEvent(Object source, int type, GroupInfo groupInfo) {
		super(source);
		this.type = type;
		this.groupInfo = groupInfo;
		this.groupId = groupInfo.getId();
		this.groupName = groupInfo.getDisplayName();
	}

	public GroupContentLookupEvent(Object source, int type, String groupId, String groupName,
			int reason) {
		super(source);
		this.type = type;
		this.groupId = groupId;
		this.groupName = groupName;
		this.reason = reason;
	}

	public int getType() {
		return type;
	}

	public GroupInfo getGroupInfo() {
		return groupInfo;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public int getReason() {
		return reason;
	}
}
