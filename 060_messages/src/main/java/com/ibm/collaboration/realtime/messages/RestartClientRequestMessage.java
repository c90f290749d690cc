/*
 * Defines a restart-client request whose event code comes from StandardMessageEventConstants
 * rather than MessageEventConstants; it has no payload of its own.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.StandardMessageEventConstants;

@SuppressWarnings("rawtypes")
public class RestartClientRequestMessage extends Message
{
	public static final MessageEventCode MESSAGE_EVENT_CODE = StandardMessageEventConstants.RestartClientRequest;

	public class Prop extends MsgProp
	{
	}

	public RestartClientRequestMessage()
	{
		super(StandardMessageEventConstants.RestartClientRequest);
	}
	
	/**
	 * Uses MESSAGE_EVENT_CODE, which holds the same constant the no-argument constructor passes
	 * directly, so both constructors produce the same event code.
	 */
	public RestartClientRequestMessage(int requestId)
	{
		super(MESSAGE_EVENT_CODE, requestId);
	}

	public RestartClientRequestMessage(MessageEvent messageEvent)
	{
		super(messageEvent);
	}
	
	@Override
	protected void dispatchTo(MessageHandler messageHandler)
	{
		messageHandler.handleMessage(this);
	}

}
