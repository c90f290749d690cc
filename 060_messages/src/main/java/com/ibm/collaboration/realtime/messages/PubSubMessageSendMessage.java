/*
 * Requests that a pub/sub message be sent and carries only the message text; it extends Message
 * directly, so it has none of the connection, topic or credential accessors of PubSubMessage.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class PubSubMessageSendMessage extends Message
{
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.PubSubMessageSend;

	public PubSubMessageSendMessage()
	{
		super(MessageEventConstants.PubSubMessageSend);
	}
	
	public PubSubMessageSendMessage(int requestId)
	{
		super(MessageEventConstants.PubSubMessageSend, requestId);
	}

	public PubSubMessageSendMessage(MessageEvent messageEvent)
	{
		super(messageEvent);
	}

	@Override
	protected void dispatchTo(MessageHandler messageHandler)
	{
		messageHandler.handleMessage(this);
	}

	/**
	 * Borrows PubSubMessage.Prop.MESSAGE for its key, since this class defines no Prop of its own.
	 */
	public void setMessage(String message)
	{
		getMessageEvent().setProperty(PubSubMessage.Prop.MESSAGE, message);
	}
	
	public String getMessage()
	{
		return (String)getMessageEvent().getProperty(PubSubMessage.Prop.MESSAGE);
	}
}
