/*
 * Wraps a MessageEvent carrying the ManyToManyCreateFailed code in a typed ImMessage, adds no
 * properties, and hands itself to a MessageHandler through dispatchTo.
 */
package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.MessageHandler;
import com.ibm.collaboration.realtime.messages.MsgProp;

public class ManyToManyCreateFailedMessage extends ImMessage
{
	/**
	 * The two creating constructors pass this same constant, so a change here must be made there
	 * too.
	 */
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ManyToManyCreateFailed;

	public class Prop extends MsgProp
	{
	}

	public ManyToManyCreateFailedMessage()
	{
		super(MessageEventConstants.ManyToManyCreateFailed);
	}

	public ManyToManyCreateFailedMessage(int eventFlags)
	{
		super(MessageEventConstants.ManyToManyCreateFailed, eventFlags);
	}

	public ManyToManyCreateFailedMessage(MessageEvent messageEvent)
	{
		super(messageEvent);
	}

	/**
	 * Java picks the handleMessage overload at compile time from the type of this, so this
	 * override is what reaches the overload for this class.
	 */
	@Override
	protected void dispatchTo(MessageHandler handler)
	{
		handler.handleMessage(this);
	}

}
