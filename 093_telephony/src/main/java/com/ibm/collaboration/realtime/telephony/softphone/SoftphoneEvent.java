package com.ibm.collaboration.realtime.telephony.softphone;

import java.util.EventObject;

/**
 * Generic event for components
 */
public class SoftphoneEvent extends EventObject
{
	/**
	 * Change this when the serialized fields change, so older serialized events are rejected
	 * rather than misread.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Call alerting
	 */
	public static final int			CALL_ALERTING			= 0;
	/**
	 * Call progressing
	 */
	public static final int			CALL_PROGRESSING		= 1;
	/**
	 * Call connected
	 */
	public static final int			CALL_CONNECTED			= 2;
	/**
	 * Call failed
	 */
	public static final int			CALL_FAILED				= 3;
	/**
	 * Call disconnected
	 */
	public static final int			CALL_DISCONNECTED		= 4;
	/**
	 * Call error
	 */
	public static final int			CALL_ERROR				= 5;
	/**
	 * Call has merged
	 */
	public static final int			CALL_MERGED				= 6;
	/**
	 * Conference was joined
	 */
	public static final int			CALL_CONFERENCE_JOINED	= 7;
	/**
	 * Call was transferred
	 */
	public static final int			CALL_TRANSFERED			= 8;
	/**
	 * Call was declined
	 */
	public static final int			CALL_DECLINED			= 9;
	/**
	 * Call information event
	 */
	public static final int			CALL_INFO				= 10;
	/**
	 * Call event
	 */
	public static final int			CALL_EVENT				= 11;
	/**
	 * Call message
	 */
	public static final int			CALL_MESSAGE			= 12;
	/**
	 * Call cancelled
	 */
	public static final int			CALL_CANCELLED			= 13;
	/**
	 * Phone registered
	 */
	public static final int			PHONE_REGISTERED		= 14;
	/**
	 * Phone unregistered
	 */
	public static final int			PHONE_UNREGISTERED		= 15;
	/**
	 * SIP error timeout
	 */
	public static final int			SIP_ERROR_TIMEOUT		= 16;
	/**
	 * SIP error IO exception
	 */
	public static final int			SIP_ERROR_IOEXCEPTION	= 17;
	/**
	 * Call remotely held
	 */
	public static final int			CALL_REMOTELY_HELD		= 18;
	/**
	 * Call remotely resumed
	 */
	public static final int			CALL_REMOTELY_RESUMED	= 19;
	/**
	 * Remote side ringing without SDP
	 */
	public static final int			CALL_REMOTELY_RING_NO_SDP	= 20;
	/**
	 * Event type
	 */
	private final int			type;
	/**
	 * Call identifier
	 */
	private final String		callId;
	/**
	 * Local party
	 */
	private final String		localParty;
	/**
	 * Remote party
	 */
	private final String		remoteParty;
	/**
	 * Originator
	 */
	private final String		orginator;
	/**
	 * Data object to pass around associated to the event
	 */
	private final Object		data;

	/**
	 * Construct event with the call id as source
	 */
	public SoftphoneEvent(int type, String callId, String localParty, String remoteParty, String orginator, Object data)
	{
		// The call id becomes the EventObject source, and EventObject rejects a null source with
		// IllegalArgumentException. callId must therefore be non-null.
		super(callId);

		this.type = type;
		this.callId = callId;
		this.localParty = localParty;
		this.remoteParty = remoteParty;
		this.orginator = orginator;
		this.data = data;
	}

	/**
	 * @return the type
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * @return the callId
	 */
	public String getCallId()
	{
		return callId;
	}

	/**
	 * @return the localParty
	 */
	public String getLocalParty()
	{
		return localParty;
	}

	/**
	 * @return the remoteParty
	 */
	public String getRemoteParty()
	{
		return remoteParty;
	}

	/**
	 * @return the orginator
	 */
	public String getOrginator()
	{
		return orginator;
	}

	/**
	 * @return the data Associated object
	 */
	public Object getData()
	{
		return data;
	}

	/* (non-Javadoc)
	 * @see java.util.EventObject#toString()
	 */
	@Override
	public String toString()
	{
		// Because source is the call id, the source= and callId= fields always print the same
		// value. Example output: "...SoftphoneEvent[source=7 type=2 callId=7 localParty=a
		// remoteParty=b originator=a data=null]".
		StringBuffer returnValue = new StringBuffer(getClass().getName());
		returnValue.append("[source="); //$NON-NLS-1$
		returnValue.append(source);
		returnValue.append(" type="); //$NON-NLS-1$
		returnValue.append(type);
		returnValue.append(" callId="); //$NON-NLS-1$
		returnValue.append(callId);
		returnValue.append(" localParty="); //$NON-NLS-1$
		returnValue.append(localParty);
		returnValue.append(" remoteParty="); //$NON-NLS-1$
		returnValue.append(remoteParty);
		returnValue.append(" originator="); //$NON-NLS-1$
		returnValue.append(orginator);
		returnValue.append(" data="); //$NON-NLS-1$
		// Testing data first avoids calling toString on null. A null String appended to the buffer
		// prints as "null".
		returnValue.append(null == data ? null : data.toString());
		returnValue.append(']');
		return returnValue.toString();
	}
}
