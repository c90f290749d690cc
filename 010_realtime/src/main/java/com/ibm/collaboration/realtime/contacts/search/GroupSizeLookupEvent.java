/*
 * Carries one group's size-query result. It is built either from a GroupInfo2, from which the id
 * and display name are read, or from a bare id, name and reason code.
 */
package com.ibm.collaboration.realtime.contacts.search;

import java.util.EventObject;

/**
 * The result of querying the size of a group. Type 1: failed; type 2: succeeded, the group info
 * holds the size.
 */
public class GroupSizeLookupEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	private final int type;
	private final GroupInfo2 groupInfo;
	private final String groupId;
	private final String groupName;
	private final int reason;

	public GroupSizeLookupEvent(Object source, int type, GroupInfo2 groupInfo)
	{
		super(source);
		this.type = type;
		this.groupInfo = groupInfo;
		// A null group info leaves the id and name null. This constructor sets reason to 0.
		this.groupId = groupInfo != null ? groupInfo.getId() : null;
		this.groupName = groupInfo != null ? groupInfo.getDisplayName() : null;
		this.reason = 0;
	}

	public GroupSizeLookupEvent(Object source, int type, String groupId, String groupName, int reason)
	{
		super(source);
		this.type = type;
		// The failure form holds no group info, so getGroupInfo returns null and only the id, name
		// and reason describe the group.
		this.groupInfo = null;
		this.groupId = groupId;
		this.groupName = groupName;
		this.reason = reason;
	}

	public int getType()
	{
		return type;
	}

	public GroupInfo2 getGroupInfo()
	{
		return groupInfo;
	}

	public String getGroupId()
	{
		return groupId;
	}

	public String getGroupName()
	{
		return groupName;
	}

	public int getReason()
	{
		return reason;
	}
}
