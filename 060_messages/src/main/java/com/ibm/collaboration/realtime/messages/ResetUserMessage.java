/*
 * Defines a ResetUser message with no properties beyond those from Message and MsgProp; it only
 * supplies the event code and routes itself to its handler overload.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class ResetUserMessage extends Message
{
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ResetUser;

	/**
	 * Prop is empty, so the message has no keys of its own.
	 */
	public class Prop extends MsgProp
	{
	}

	public ResetUserMessage()
	{
		super(MessageEventConstants.ResetUser);
	}
	
	public ResetUserMessage(int requestId)
	{
		super(MessageEventConstants.ResetUser, requestId);
	}

	public ResetUserMessage(MessageEvent messageEvent)
	{
		super(messageEvent);
	}
	
	@Override
	protected void dispatchTo(MessageHandler messageHandler)
	{
		messageHandler.handleMessage(this);
	}
}
