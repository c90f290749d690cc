/*
 * Base of the device and call event classes here. It holds the event type, free-text details and
 * opaque provider data. Details and provider data are stored without checks, while the type must
 * be non-blank.
 */
package com.ibm.collaboration.realtime.internal.telephony.event;

import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.event.TelephonyEvent;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;

public abstract class TelephonyEventImpl
	implements 	TelephonyEvent
{

	private String _details = null;
	/**
	 * Subclass constructors replace this value through setEventType. It remains only on events
	 * whose type is never set, such as a new PropertyChangeEventImpl.
	 */
	private String _eventType = "unknown";
	private Object _providerData = null;

	protected TelephonyEventImpl()
	{
		super();
	}

	public String getDetails()
	{
		return _details;
	}

	public String getEventType()
	{
		return _eventType;
	}

	public Object getProviderData()
	{
		return _providerData;
	}

	public void setDetails(String details)
	{
		_details = details;
	}

	public void setEventType(String eventType)
	{
		// A blank type includes whitespace-only strings, so " " is rejected. Accepted types are
		// stored untrimmed.
		if (eventType == null || eventType.trim().length() == 0)
		{
			ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.invalid_event_type));
		}
		_eventType = eventType;
	}

	public void setProviderData(Object data)
	{
		_providerData = data;
	}

}
