/*
 * Asks to end a pub/sub subscription; as with the subscribe request, the topic and connection id
 * travel in inherited PubSubMessage properties, and only the event code differs.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class PubSubUnsubscribeRequestMessage extends PubSubMessage
{
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.PubSubUnsubscribeRequest;

	public PubSubUnsubscribeRequestMessage()
	{
		super(MessageEventConstants.PubSubUnsubscribeRequest);
	}
	
	/**
	 * Ties the message to a caller-supplied request id by passing it to Message with the fixed
	 * code.
	 */
	public PubSubUnsubscribeRequestMessage(int requestId)
	{
		super(MessageEventConstants.PubSubUnsubscribeRequest, requestId);
	}

	public PubSubUnsubscribeRequestMessage(MessageEvent messageEvent)
	{
		super(messageEvent);
	}

	@Override
	protected void dispatchTo(MessageHandler messageHandler)
	{
		messageHandler.handleMessage(this);
	}
}
