/*
 * Defines a message with no payload for the ShotgunQuickpollActivate event code, which dispatches
 * itself to the matching handleMessage overload.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class ShotgunQuickpollActivateMessage extends Message
{
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ShotgunQuickpollActivate;

	public class Prop extends MsgProp
	{
	}

	public ShotgunQuickpollActivateMessage()
	{
		super(MessageEventConstants.ShotgunQuickpollActivate);
	}
	
	/**
	 * Passes the request id through with the fixed code; this class keeps no state.
	 */
	public ShotgunQuickpollActivateMessage(int requestId)
	{
		super(MessageEventConstants.ShotgunQuickpollActivate, requestId);
	}

	public ShotgunQuickpollActivateMessage(MessageEvent messageEvent)
	{
		super(messageEvent);
	}
	
	@Override
	protected void dispatchTo(MessageHandler messageHandler)
	{
		messageHandler.handleMessage(this);
	}
}
