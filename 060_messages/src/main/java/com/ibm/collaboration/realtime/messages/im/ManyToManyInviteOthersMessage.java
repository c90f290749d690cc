/*
 * Wraps a ManyToManyInviteOthers MessageEvent in a typed ImMessage with no properties of its own,
 * so a MessageHandler can handle it by type.
 */
package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.MessageHandler;
import com.ibm.collaboration.realtime.messages.MsgProp;

public class ManyToManyInviteOthersMessage extends ImMessage
{
	/**
	 * The same code the creating constructors pass up; change them together.
	 */
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ManyToManyInviteOthers;

	public class Prop extends MsgProp
	{
	}

	public ManyToManyInviteOthersMessage()
	{
		super(MessageEventConstants.ManyToManyInviteOthers);
	}

	public ManyToManyInviteOthersMessage(int eventFlags)
	{
		super(MessageEventConstants.ManyToManyInviteOthers, eventFlags);
	}

	public ManyToManyInviteOthersMessage(MessageEvent messageEvent)
	{
		super(messageEvent);
	}

	/**
	 * Java resolves the handleMessage overload from the static type of this, so every subclass
	 * needs this override to reach the handler method for its own type.
	 */
	@Override
	protected void dispatchTo(MessageHandler handler)
	{
		handler.handleMessage(this);
	}

}
