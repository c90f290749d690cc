/*
 * Wraps a MessageEvent with the ManyToManyShowInviteDialog code as a typed ImMessage, carrying no
 * properties of its own, and dispatches it to a MessageHandler by type.
 */
package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.MessageHandler;
import com.ibm.collaboration.realtime.messages.MsgProp;

public class ManyToManyShowInviteDialogMessage extends ImMessage
{
	/**
	 * Kept equal to the code passed by the creating constructors.
	 */
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ManyToManyShowInviteDialog;

	public class Prop extends MsgProp
	{
	}

	public ManyToManyShowInviteDialogMessage()
	{
		super(MessageEventConstants.ManyToManyShowInviteDialog);
	}

	public ManyToManyShowInviteDialogMessage(int eventFlags)
	{
		super(MessageEventConstants.ManyToManyShowInviteDialog, eventFlags);
	}

	public ManyToManyShowInviteDialogMessage(MessageEvent messageEvent)
	{
		super(messageEvent);
	}

	/**
	 * The overload is picked at compile time from the type of this, so this override is what
	 * selects the handler method for this class.
	 */
	@Override
	protected void dispatchTo(MessageHandler handler)
	{
		handler.handleMessage(this);
	}

}
