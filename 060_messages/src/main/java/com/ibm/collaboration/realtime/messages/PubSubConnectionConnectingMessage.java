/*
 * Signals the PubSubConnectionConnecting event; all payload accessors are inherited from
 * PubSubMessage, and this class only fixes the event code and the dispatch target.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class PubSubConnectionConnectingMessage extends PubSubMessage
{
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.PubSubConnectionConnecting;

	public PubSubConnectionConnectingMessage()
	{
		super(MessageEventConstants.PubSubConnectionConnecting);
	}
	
	/**
	 * The request id is handed to Message along with the fixed code; this class stores nothing
	 * itself.
	 */
	public PubSubConnectionConnectingMessage(int requestId)
	{
		super(MessageEventConstants.PubSubConnectionConnecting, requestId);
	}

	public PubSubConnectionConnectingMessage(MessageEvent messageEvent)
	{
		super(messageEvent);
	}

	@Override
	protected void dispatchTo(MessageHandler messageHandler)
	{
		messageHandler.handleMessage(this);
	}
}
