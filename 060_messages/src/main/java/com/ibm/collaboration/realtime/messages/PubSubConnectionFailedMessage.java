/*
 * Represents the PubSubConnectionFailed event as a PubSubMessage subclass with no extra
 * properties, so it has no property of its own for failure detail.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class PubSubConnectionFailedMessage extends PubSubMessage
{
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.PubSubConnectionFailed;

	public PubSubConnectionFailedMessage()
	{
		super(MessageEventConstants.PubSubConnectionFailed);
	}
	
	public PubSubConnectionFailedMessage(int requestId)
	{
		super(MessageEventConstants.PubSubConnectionFailed, requestId);
	}

	public PubSubConnectionFailedMessage(MessageEvent messageEvent)
	{
		super(messageEvent);
	}

	/**
	 * Routes to the handleMessage overload for this class, chosen at compile time from the static
	 * type of this.
	 */
	@Override
	protected void dispatchTo(MessageHandler messageHandler)
	{
		messageHandler.handleMessage(this);
	}
}
