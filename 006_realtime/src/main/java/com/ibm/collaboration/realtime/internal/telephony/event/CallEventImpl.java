/*
 * Carries the state of one call change: call id, participant, address URI, reason, audio-only and
 * video-only flags, and an ignored marker. It is the base for the other call, service and error
 * events here. It is also used as-is for generic call events and participant-disconnected events.
 * setCallId is the only setter that checks its input.
 */
package com.ibm.collaboration.realtime.internal.telephony.event;

import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.service.event.ParticipantDisconnectedEventInternal;

/**
 * Generic event that indicates a change in the state of a call.
 * <P>
 */
public class CallEventImpl
	extends TelephonyEventImpl
	implements ParticipantDisconnectedEventInternal,
		com.ibm.collaboration.realtime.telephony.internal.event.CallEventInternal
{

	private static final long serialVersionUID = 1L;
	private String _addressUri = null;
	private String _callId = null;
	/**
	 * Starts false and is set only by ignore(). No method clears it, so once an event is ignored
	 * it stays ignored.
	 */
	private boolean _isIgnored = false;
	private boolean _isAudioOnly = false;
	private boolean _isVideoOnly = false;
	private String _participantId = null;
	private String _reason = null;

	CallEventImpl()
	{
		super();
	}

	public String getAddressUri()
	{
		return _addressUri;
	}

	public String getCallId()
	{
		return _callId;
	}

	public String getParticipantId()
	{
		return _participantId;
	}

	public String getReason()
	{
		return _reason;
	}

	public boolean isAudioOnly()
	{
		return _isAudioOnly;
	}

	public boolean isVideoOnly()
	{
		return _isVideoOnly;
	}

	public void setAddressUri(String uri)
	{
		_addressUri = uri;
	}

	public void setCallId(String id)
	{
		// Rejects null, empty and whitespace-only ids such as "  ". A valid id is stored as given,
		// without trimming.
		if (id == null || id.trim().length() == 0)
		{
			ExceptionThrower.throwRuntimeException(
					new InvalidParameterException(Errors.invalid_parameter));
		}
		_callId = id;
	}

	public void setIsAudioOnly(boolean only)
	{
		_isAudioOnly = only;
	}

	public void setIsVideoOnly(boolean only)
	{
		_isVideoOnly = only;
	}

	public void setParticipantId(String id)
	{
		_participantId = id;
	}

	public void setReason(String reason)
	{
		_reason = reason;
	}

	public void ignore()
	{
		_isIgnored = true;
	}

	public boolean isIgnored()
	{
		return _isIgnored;
	}

}
