/*
 * Marks a pub/sub connection reaching the connected state; it extends PubSubMessage, so the
 * connection id, topic and credential accessors come from there and only the event code differs.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class PubSubConnectionConnectedMessage extends PubSubMessage
{
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.PubSubConnectionConnected;

	public PubSubConnectionConnectedMessage()
	{
		super(MessageEventConstants.PubSubConnectionConnected);
	}
	
	public PubSubConnectionConnectedMessage(int requestId)
	{
		super(MessageEventConstants.PubSubConnectionConnected, requestId);
	}

	public PubSubConnectionConnectedMessage(MessageEvent messageEvent)
	{
		super(messageEvent);
	}

	/**
	 * The static type of this selects the PubSubConnectionConnectedMessage overload of
	 * handleMessage.
	 */
	@Override
	protected void dispatchTo(MessageHandler messageHandler)
	{
		messageHandler.handleMessage(this);
	}
}
