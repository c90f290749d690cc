package com.ibm.collaboration.realtime.contacts.search;

import java.util.EventObject;

/**
 * The result of resolving a name in a directory. Type 1: resolved (the matches are given); type
 * 2: failed (the failed names are given); type 3: ambiguous, only unique matches were wanted.
 */
public class LookupEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	private final int type;
	private final String lookupName;
	private final ContactInfo[] contactInfos;
	private final GroupInfo[] groupInfos;
	private final String[] failedNames;

	public LookupEvent(Object source, int type, String lookupName, ContactInfo[] contactInfos, GroupInfo[] groupInfos)
	{
		super(source);
		this.type = type;
		this.lookupName = lookupName;
		this.contactInfos = contactInfos;
		this.groupInfos = groupInfos;
		this.failedNames = null;
	}

	public LookupEvent(Object source, int type, String[] failedNames)
	{
		super(source);
		this.type = type;
		this.lookupName = null;
		this.contactInfos = null;
		this.groupInfos = null;
		this.failedNames = failedNames;
	}

	public int getType()
	{
		return type;
	}

	/**
	 * Returns the name that was looked up, or null for a failure.
	 */
	public String getLookupName()
	{
		return lookupName;
	}

	public ContactInfo[] getContactInfos()
	{
		return contactInfos;
	}

	public GroupInfo[] getGroupInfos()
	{
		return groupInfos;
	}

	public String[] getFailedNames()
	{
		return failedNames;
	}
}
