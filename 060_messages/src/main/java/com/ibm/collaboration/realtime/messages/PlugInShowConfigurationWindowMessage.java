/*
 * Defines a message with no fields of its own that carries the PlugInShowConfigurationWindow event
 * code and, when dispatched, routes itself to the matching MessageHandler overload.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class PlugInShowConfigurationWindowMessage extends Message
{
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.PlugInShowConfigurationWindow;

	/**
	 * Empty Prop adds no property keys beyond those inherited from MsgProp.
	 */
	public class Prop extends MsgProp
	{
	}

	public PlugInShowConfigurationWindowMessage()
	{
		super(MessageEventConstants.PlugInShowConfigurationWindow);
	}
	
	public PlugInShowConfigurationWindowMessage(int requestId)
	{
		super(MessageEventConstants.PlugInShowConfigurationWindow, requestId);
	}

	public PlugInShowConfigurationWindowMessage(MessageEvent messageEvent)
	{
		super(messageEvent);
	}
	
	/**
	 * Passing this, whose static type is this class, makes Java pick the handleMessage overload
	 * for this message type at compile time.
	 */
	@Override
	protected void dispatchTo(MessageHandler messageHandler)
	{
		messageHandler.handleMessage(this);
	}
}
