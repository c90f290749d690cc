/*
 * Asks for a pub/sub subscription; the topic, connection id and credentials are set through
 * inherited PubSubMessage setters, and this class contributes only the event code and dispatch.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class PubSubSubscribeRequestMessage extends PubSubMessage
{
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.PubSubSubscribeRequest;

	public PubSubSubscribeRequestMessage()
	{
		super(MessageEventConstants.PubSubSubscribeRequest);
	}
	
	public PubSubSubscribeRequestMessage(int requestId)
	{
		super(MessageEventConstants.PubSubSubscribeRequest, requestId);
	}

	/**
	 * Wraps a received event without checking its code.
	 */
	public PubSubSubscribeRequestMessage(MessageEvent messageEvent)
	{
		super(messageEvent);
	}

	@Override
	protected void dispatchTo(MessageHandler messageHandler)
	{
		messageHandler.handleMessage(this);
	}
}
