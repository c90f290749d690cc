/*
 * Reports a participant joining a call, with a community id, display name, initiator and moderator
 * flags and a Properties bag, on top of the call fields from CallEventImpl. The constructor sets
 * the type to participantAdded. Every setter stores its value without checks, and the properties
 * object is kept by reference.
 */
package com.ibm.collaboration.realtime.internal.telephony.event;

import com.ibm.collaboration.realtime.telephony.service.event.ParticipantAddedEventInternal;

import java.util.Properties;

public class ParticipantAddedEventImpl
	extends CallEventImpl
	implements ParticipantAddedEventInternal
{

	private static final long serialVersionUID = 1L;
	private String _communityId = null;
	private String _displayName = null;
	private boolean _isInitiator = false;
	private boolean _isModerator = false;
	private Properties _properties = null;

	ParticipantAddedEventImpl()
	{
		super();
		setEventType("participantAdded");
	}
	
	public String getCommunityId()
	{
		return _communityId;
	}
	
	public String getDisplayName()
	{
		return _displayName;
	}
	
	public Properties getProperties()
	{
		return _properties;
	}
	
	public boolean isInitiator()
	{
		return _isInitiator;
	}
	
	public boolean isModerator()
	{
		return _isModerator;
	}
	
	public void setCommunityId(String communityId)
	{
		_communityId = communityId;
	}
	
	public void setDisplayName(String name)
	{
		_displayName = name;
	}
	
	public void setIsInitiator(boolean isInitiator)
	{
		_isInitiator = isInitiator;
	}
	
	public void setIsModerator(boolean isModerator)
	{
		_isModerator = isModerator;
	}
	
	public void setProperties(Properties properties)
	{
		_properties = properties;
	}
	
}
