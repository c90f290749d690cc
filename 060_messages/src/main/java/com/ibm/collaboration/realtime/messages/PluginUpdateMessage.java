/*
 * Defines a message with no payload for the PluginUpdate event code, with constructors for a fresh
 * message, for one tied to a request id, and for one wrapping an existing MessageEvent.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class PluginUpdateMessage extends Message
{
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.PluginUpdate;

	public class Prop extends MsgProp
	{
	}

	public PluginUpdateMessage()
	{
		super(MessageEventConstants.PluginUpdate);
	}
	
	public PluginUpdateMessage(int requestId)
	{
		super(MessageEventConstants.PluginUpdate, requestId);
	}

	public PluginUpdateMessage(MessageEvent messageEvent)
	{
		super(messageEvent);
	}
	
	/**
	 * Overrides dispatch so a handler receives this exact type through its own handleMessage
	 * overload.
	 */
	@Override
	protected void dispatchTo(MessageHandler messageHandler)
	{
		messageHandler.handleMessage(this);
	}
}
