/*
 * Delivers an incoming pub/sub message. On top of the inherited connection, topic and credential
 * properties, it carries the message text, a timestamp, a reply-to value and a message id, all as
 * strings in the wrapped MessageEvent.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class PubSubMessageReceivedMessage extends PubSubMessage
{
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.PubSubMessageReceived;

	/**
	 * Extends PubSubMessage.Prop so that TOPIC, MESSAGE and the other parent keys are reachable as
	 * Prop.X here; inside this class the name Prop refers to this nested class and hides the
	 * parent's.
	 */
	public class Prop extends PubSubMessage.Prop
	{
		public static final String TIMESTAMP = "timestamp";
		public static final String REPLY_TO = "replyTo";
		public static final String MESSAGE_ID = "messageID";
	}

	public PubSubMessageReceivedMessage()
	{
		super(MessageEventConstants.PubSubMessageReceived);
	}
	
	public PubSubMessageReceivedMessage(int requestId)
	{
		super(MessageEventConstants.PubSubMessageReceived, requestId);
	}

	public PubSubMessageReceivedMessage(MessageEvent messageEvent)
	{
		super(messageEvent);
	}

	@Override
	protected void dispatchTo(MessageHandler messageHandler)
	{
		messageHandler.handleMessage(this);
	}

	/**
	 * The timestamp is kept as a string; no parsing or format check happens here.
	 */
	public void setTimestamp(String timestamp)
	{
		getMessageEvent().setProperty(Prop.TIMESTAMP, timestamp);
	}
	
	public String getTimestamp()
	{
		return (String)getMessageEvent().getProperty(Prop.TIMESTAMP);
	}

	public void setMessageID(String messageID)
	{
		getMessageEvent().setProperty(Prop.MESSAGE_ID, messageID);
	}
	
	public String getMessageID()
	{
		return (String)getMessageEvent().getProperty(Prop.MESSAGE_ID);
	}

	public void setReplyTo(String replyTo)
	{
		getMessageEvent().setProperty(Prop.REPLY_TO, replyTo);
	}
	
	public String getReplyTo()
	{
		return (String)getMessageEvent().getProperty(Prop.REPLY_TO);
	}

	/**
	 * Uses the inherited MESSAGE key "message", the same key PubSubMessageSendMessage writes, so
	 * both classes store message text under one key.
	 */
	public void setMessage(String message)
	{
		getMessageEvent().setProperty(Prop.MESSAGE, message);
	}
	
	public String getMessage()
	{
		return (String)getMessageEvent().getProperty(Prop.MESSAGE);
	}

}
