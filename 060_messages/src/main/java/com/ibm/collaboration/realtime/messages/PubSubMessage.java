/*
 * Base for the pub/sub messages. It stores the connection id, topic, username and password as
 * string properties in the wrapped MessageEvent, with each setter writing and each getter reading
 * the same key. Most subclasses shown only fix the event code and dispatch target, while
 * PubSubMessageReceivedMessage adds keys; it does not override dispatchTo itself.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;

public class PubSubMessage extends Message
{
	public PubSubMessage(MessageEvent messageEvent)
	{
		super(messageEvent);
	}
	
	/**
	 * Keys shared with subclasses; MESSAGE has no accessor here and is used by
	 * PubSubMessageReceivedMessage and PubSubMessageSendMessage.
	 */
	public class Prop extends MsgProp
	{
		public static final String TOPIC = "topic";
		public static final String USERNAME = "user";
		public static final String PASSWORD = "password";
		public static final String MESSAGE = "message";
	}
	
	public PubSubMessage(MessageEventCode messageEventCode, int requestId)
	{
		super(messageEventCode, requestId);
	}
	
	public PubSubMessage(MessageEventCode messageEventCode)
	{
		super(messageEventCode);
	}

	/**
	 * The connection id uses a literal key that is not listed in Prop, so code that enumerates
	 * keys through Prop will not see it.
	 */
	public void setConnectionID(String connectionID)
	{
		getMessageEvent().setProperty("connectionID", connectionID);
	}
	
	/**
	 * Each getter here casts to String, so a value of another type stored under the key throws
	 * ClassCastException.
	 */
	public String getConnectionID()
	{
		return (String)getMessageEvent().getProperty("connectionID");
	}

	public void setTopic(String topic)
	{
		getMessageEvent().setProperty(Prop.TOPIC, topic);
	}
	
	public String getTopic()
	{
		return (String)getMessageEvent().getProperty(Prop.TOPIC);
	}

	public void setUsername(String username)
	{
		getMessageEvent().setProperty(Prop.USERNAME, username);
	}
	
	public String getUsername()
	{
		return (String)getMessageEvent().getProperty(Prop.USERNAME);
	}

	public void setPassword(String password)
	{
		getMessageEvent().setProperty(Prop.PASSWORD, password);
	}
	
	public String getPassword()
	{
		return (String)getMessageEvent().getProperty(Prop.PASSWORD);
	}

}
