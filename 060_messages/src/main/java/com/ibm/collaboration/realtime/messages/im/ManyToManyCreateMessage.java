/*
 * Typed ImMessage for the ManyToManyCreate event code that either builds a new MessageEvent or
 * adopts one, then routes itself to a MessageHandler.
 */
package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.MessageHandler;
import com.ibm.collaboration.realtime.messages.MsgProp;

public class ManyToManyCreateMessage extends ImMessage
{
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ManyToManyCreate;

	/**
	 * Empty, so the only property names available are those inherited from MsgProp.
	 */
	public class Prop extends MsgProp
	{
	}

	public ManyToManyCreateMessage()
	{
		super(MessageEventConstants.ManyToManyCreate);
	}

	public ManyToManyCreateMessage(int eventFlags)
	{
		super(MessageEventConstants.ManyToManyCreate, eventFlags);
	}

	/**
	 * Adopts an existing event; unlike the other two constructors, this one passes no event code.
	 */
	public ManyToManyCreateMessage(MessageEvent messageEvent)
	{
		super(messageEvent);
	}

	@Override
	protected void dispatchTo(MessageHandler handler)
	{
		handler.handleMessage(this);
	}

}
