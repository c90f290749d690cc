package com.ibm.collaboration.realtime.contacts.search;

import java.util.EventObject;

/**
 * The result of querying the members of a group. Type 1: failed; type 2: succeeded, the group
 * info holds the members.
 */
public class GroupContentLookupEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	private final int type;
	private final GroupInfo groupInfo;
	private final String groupId;
	private final String groupName;
	private final int reason;

	public GroupContentLookupEvent(Object source, int type, GroupInfo groupInfo)
	{
		super(source);
		this.type = type;
		this.groupInfo = groupInfo;
		this.groupId = groupInfo != null ? groupInfo.getId() : null;
		this.groupName = groupInfo != null ? groupInfo.getDisplayName() : null;
		this.reason = 0;
	}

	public GroupContentLookupEvent(Object source, int type, String groupId, String groupName, int reason)
	{
		super(source);
		this.type = type;
		this.groupInfo = null;
		this.groupId = groupId;
		this.groupName = groupName;
		this.reason = reason;
	}

	public int getType()
	{
		return type;
	}

	public GroupInfo getGroupInfo()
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

	/**
	 * Returns the server's reason code of a failure.
	 */
	public int getReason()
	{
		return reason;
	}
}
