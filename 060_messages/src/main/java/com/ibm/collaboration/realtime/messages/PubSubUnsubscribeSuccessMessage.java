/*
 * Confirms that a pub/sub subscription ended, using the PubSubUnsubscribeSuccess code; the payload
 * accessors are inherited and unchanged.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class PubSubUnsubscribeSuccessMessage extends PubSubMessage
{
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.PubSubUnsubscribeSuccess;

	public PubSubUnsubscribeSuccessMessage()
	{
		super(MessageEventConstants.PubSubUnsubscribeSuccess);
	}
	
	public PubSubUnsubscribeSuccessMessage(int requestId)
	{
		super(MessageEventConstants.PubSubUnsubscribeSuccess, requestId);
	}

	/**
	 * Adopts an existing MessageEvent as is; its code is not compared with MESSAGE_EVENT_CODE
	 * here.
	 */
	public PubSubUnsubscribeSuccessMessage(MessageEvent messageEvent)
	{
		super(messageEvent);
	}

	@Override
	protected void dispatchTo(MessageHandler messageHandler)
	{
		messageHandler.handleMessage(this);
	}
}
