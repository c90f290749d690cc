package com.ibm.collaboration.realtime.telephony.mfw.events;

import java.util.HashMap;
import java.util.Map;

/**
 * An event of the media framework: its id (see MFWConstants) and its data by name.
 */
public class MFWEvent
{
	private final int eventId;

	private final Map eventData;

	public MFWEvent(int eventId, Map eventData)
	{
		this.eventId = eventId;
		this.eventData = eventData == null ? new HashMap() : eventData;
	}

	public int getEventId()
	{
		return eventId;
	}

	public Map getEventData()
	{
		return eventData;
	}
}
