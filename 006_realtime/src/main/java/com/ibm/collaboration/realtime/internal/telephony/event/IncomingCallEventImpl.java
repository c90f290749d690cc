/*
 * Describes an incoming call offered to the client: who is calling, which address was called,
 * community and place ids, conference participants, flags for the kind of call, and the action to
 * take on it. The constructor sets the type to incomingCall. The flags are independent booleans
 * with no cross-checks; for example, isConferenceCall is not derived from the participant list.
 * setAction is the only setter that validates its input.
 */
package com.ibm.collaboration.realtime.internal.telephony.event;

import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.service.event.IncomingCallEventInternal;

import java.util.List;

public class IncomingCallEventImpl
	extends CallEventImpl
	implements IncomingCallEventInternal,
		com.ibm.collaboration.realtime.telephony.internal.event.IncomingCallEventInternal
{

	private static final long serialVersionUID = 1L;
	/**
	 * Starts at default, which is one of the three values setAction accepts.
	 */
	private String _action = "default";
	private String _calledAddressUri = null;
	private String _callerName = null;
	private String _communityId = null;
	/**
	 * Stored by reference and may be null. The getter returns it as it is, not an empty list.
	 */
	private List _conferenceParticipantIds = null;
	private boolean _isAudioCall = false;
	private boolean _isConferenceCall = false;
	private boolean _isTelephoneCall = false;
	private boolean _isVideoCall = false;
	private boolean _isVoiceChat = false;
	private String _placeId = null;

	IncomingCallEventImpl()
	{
		super();
		setEventType("incomingCall");
	}

	public String getAction()
	{
		return _action;
	}

	public String getCalledAddressUri()
	{
		return _calledAddressUri;
	}

	public String getCallerName()
	{
		return _callerName;
	}

	public String getCommunityId()
	{
		return _communityId;
	}

	public List getConferenceParticipantIds()
	{
		return _conferenceParticipantIds;
	}

	public String getPlaceId()
	{
		return _placeId;
	}

	public boolean isConferenceCall()
	{
		return _isConferenceCall;
	}

	public boolean isVideoCall()
	{
		return _isVideoCall;
	}

	public boolean isVoiceChat()
	{
		return _isVoiceChat;
	}
	
	public void setAction(String action)
	{
		// Only accept, reject and default pass. Matching is exact and case-sensitive, so "Accept"
		// and null are both rejected.
		if ((!"accept".equals(action))
			&& (!"reject".equals(action))
			&& (!"default".equals(action)))
		{
			ExceptionThrower.throwRuntimeException(
				new InvalidParameterException(Errors.invalid_parameter));
		}
		_action = action;
	}

	public void setCalledAddressUri(String addressUri)
	{
		_calledAddressUri = addressUri;
	}

	public void setCallerName(String name)
	{
		_callerName = name;
	}

	public void setCommunityId(String communityId)
	{
		_communityId = communityId;
	}

	public void setConferenceParticipantIds(List participantIds)
	{
		_conferenceParticipantIds = participantIds;
	}

	public void setIsConferenceCall(boolean isConference)
	{
		_isConferenceCall = isConference;
	}

	public void setIsVideoCall(boolean isVideo)
	{
		_isVideoCall = isVideo;
	}

	public void setIsVoiceChat(boolean isVoiceChat)
	{
		_isVoiceChat = isVoiceChat;
	}

	public void setPlaceId(String placeId)
	{
		_placeId = placeId;
	}

	public boolean isAudioCall()
	{
		return _isAudioCall;
	}

	public void setIsAudioCall(boolean isAudioCall)
	{
		_isAudioCall = isAudioCall;
	}

	public boolean isTelephoneCall()
	{
		return _isTelephoneCall;
	}

	public void setIsTelephoneCall(boolean isTelephoneCall)
	{
		_isTelephoneCall = isTelephoneCall;
	}
}
