/*
 * Reports the result of a pub/sub send as a PubSubMessage subclass; it adds no result property, so
 * only the inherited connection, topic and credential accessors are available.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class PubSubMessageSendResultMessage extends PubSubMessage
{
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.PubSubMessageSendResult;

	public PubSubMessageSendResultMessage()
	{
		super(MessageEventConstants.PubSubMessageSendResult);
	}
	
	public PubSubMessageSendResultMessage(int requestId)
	{
		super(MessageEventConstants.PubSubMessageSendResult, requestId);
	}

	public PubSubMessageSendResultMessage(MessageEvent messageEvent)
	{
		super(messageEvent);
	}

	/**
	 * Routes to the handleMessage overload that takes this class.
	 */
	@Override
	protected void dispatchTo(MessageHandler messageHandler)
	{
		messageHandler.handleMessage(this);
	}
}
