package com.ibm.collaboration.realtime.capability;

/**
 * A capability of this client: an id with a value, registered by a plug-in, optionally for one
 * community only.
 */
public class Capability
{
	private final String id;
	private String value;
	private final String pluginId;
	private final String communityId;

	public Capability(String id, String value, String pluginId, String communityId)
	{
		this.id = id;
		this.value = value;
		this.pluginId = pluginId;
		this.communityId = communityId;
	}

	public String getId()
	{
		return id;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getPluginId()
	{
		return pluginId;
	}

	public String getCommunityId()
	{
		return communityId;
	}
}
