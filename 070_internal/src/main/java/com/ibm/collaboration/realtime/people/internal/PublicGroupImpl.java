/*
 * A public group whose watched state comes from a subscription count that callers raise and lower
 * through subscriptionAdded and subscriptionRemoved. It shows only online members, and its public
 * id is the external group id passed to the constructor. A PersonGroupAdapter is built for this
 * group at construction.
 */
package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.people.PublicGroup;

public class PublicGroupImpl extends ExternalGroupImpl implements PublicGroup
{
	private final PersonGroupAdapter pGroupAdapter;
	/**
	 * The count is changed under the instance lock but read without it by isWatched and
	 * getSubscriptionCount.
	 */
	private int 					 subscriptionCount = 0; 								

	protected PublicGroupImpl(String name, String grpId, String publicGroupId)
	{
		super(name, grpId, publicGroupId);
		pGroupAdapter = new PersonGroupAdapter(this);
	}

	protected PersonGroupAdapter getPersonGroupAdapter()
	{
		return pGroupAdapter;
	}

	protected synchronized void subscriptionAdded()
    {
		subscriptionCount++;
    }

	protected synchronized void subscriptionRemoved()
    {
		subscriptionCount--;
    }
	
	protected int getSubscriptionCount()
	{
		return subscriptionCount;
	}

	/**
	 * The group is watched only while the count is above 0; a count that drops below 0 also reads
	 * as not watched.
	 */
	public boolean isWatched()
	{
		if(subscriptionCount>0)
			return true;
		else
			return false;
	}

    public String getType()
	{
		return "public";
	}

	public boolean showOnlineOnly()
	{
		return true;
	}

	public String getPublicGroupId()
	{
		return super.getExternalGroupId();
	}
}
