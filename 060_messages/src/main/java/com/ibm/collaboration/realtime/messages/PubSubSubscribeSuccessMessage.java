/*
 * Confirms a pub/sub subscription with the PubSubSubscribeSuccess code; its data is read through
 * the inherited PubSubMessage getters, and it defines no keys of its own.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class PubSubSubscribeSuccessMessage extends PubSubMessage
{
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.PubSubSubscribeSuccess;

	public PubSubSubscribeSuccessMessage()
	{
		super(MessageEventConstants.PubSubSubscribeSuccess);
	}
	
	public PubSubSubscribeSuccessMessage(int requestId)
	{
		super(MessageEventConstants.PubSubSubscribeSuccess, requestId);
	}

	public PubSubSubscribeSuccessMessage(MessageEvent messageEvent)
	{
		super(messageEvent);
	}

	/**
	 * The handleMessage overload is picked at compile time from the static type of this.
	 */
	@Override
	protected void dispatchTo(MessageHandler messageHandler)
	{
		messageHandler.handleMessage(this);
	}
}
