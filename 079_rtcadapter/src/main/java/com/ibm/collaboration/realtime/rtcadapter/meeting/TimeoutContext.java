package com.ibm.collaboration.realtime.rtcadapter.meeting;

/**
 * State for one chat timeout: which situation started it (a CTX_ code), the timeout value, and
 * start and stop times. The message, partner contact id and community id are used to restore the
 * timeout thread.
 */
public class TimeoutContext
{
	public final static int CTX_NEW_CHAT = 1;				// Starting new chat
	public final static int CTX_REJOIN_CHAT = 2;			// Rejoining old chat because of incoming message
	public final static int CTX_REJOIN_CHAT_FROM_STATUS_MONITOR = 3; // Rejoining old chat from status monitor
	public final static int CTX_SEND_MSG_LEFT_CHAT = 4;			// User requested "send message" after leaving chat
	public final static int CTX_SEND_MSG_CHAT_ABANDONED = 5;		// User requested "send message" after partner left chat
	public final static int CTX_SEND_MSG_CHAT_TIMED_OUT = 6;		// User requested "send message" after chat timed out
	public final static int CTX_SEND_MSG_CHAT_OPEN_WAIT = 7;		// User requested "send message" while opening chat

	private long timeoutVal;								// Timeout value
	private int ctx;										// CTX_NEW_CHAT, etc.
	private long startTime;									// Time when context started
	private long stopTime;									// Time when timeout occurred

	/**
	 * -1 means no incident has been set.
	 */
	private int timeoutIncident =-1;

	private String timeoutMsg;								// Used when restoring timeout thread 
															//   (this msg can contain embedded params, like dates)
	private String partnerContactId;						// Used when restoring timeout thread
	private String communityId;								// Used when restoring timeout thread

	public TimeoutContext(long timeoutVal, int ctx)
	{
		this.timeoutVal = timeoutVal;
		this.ctx = ctx;
	}
	
	public long getTimeoutVal()
	{
		return this.timeoutVal;
	}

	public int getContext()
	{
		return ctx;
	}

	/**
	 * Only some CTX_ codes have a description. CTX_REJOIN_CHAT_FROM_STATUS_MONITOR,
	 * CTX_SEND_MSG_LEFT_CHAT and unknown codes all give "unspecified".
	 */
	public String getContextDesc()
	{
		String text = "unspecified";

		switch(ctx)
		{
		case CTX_NEW_CHAT:						text = "Starting new chat"; break;
		case CTX_REJOIN_CHAT:					text = "Rejoining chat"; break;
		case CTX_SEND_MSG_CHAT_ABANDONED:		text = "Sending msg to abandoned chat"; break;
		case CTX_SEND_MSG_CHAT_TIMED_OUT:		text = "Sending msg to already timed meeting"; break;
		case CTX_SEND_MSG_CHAT_OPEN_WAIT:		text = "Sending msg while waiting for IM open"; break;
		}

		return text;
	}

	/**
	 * Start and stop times both default to 0, so this returns 0 until they are set.
	 */
	public long getTimeoutDuration()
	{
		return (stopTime - startTime);
	}


	// Timeout message
	//
	public void setMessage(String timeoutMsg)
	{
		this.timeoutMsg = timeoutMsg;
	}

	public String getMessage()
	{
		return this.timeoutMsg;
	}


	// Start time
	//
	public long getStartTime()
	{
		return startTime;
	}

	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}


	// Stop time
	//
	public long getStopTime()
	{
		return stopTime;
	}

	public void setStopTime(long stopTime)
	{
		this.stopTime = stopTime;
	}


	// Partner contact Id
	//
	public String getPartnerContactId()
	{
		return partnerContactId;
	}

	public void setPartnerContactId(String partnerContactId)
	{
		this.partnerContactId = partnerContactId;
	}


	// Community Id
	//
	public String getCommunityId()
	{
		return communityId;
	}

	public void setCommunityId(String communityId)
	{
		this.communityId = communityId;
	}

	// Timeout incident
	//
	public int getTimeoutIncident()
	{
		return this.timeoutIncident;
	}

	public void setTimeoutIncident(int timeoutIncident)
	{
		this.timeoutIncident =timeoutIncident;
	}
}
