/*
 * Wraps the PlugInShowPlayFileDialog event code in a Message subclass with no fields of its own;
 * apart from the constructors, its only behavior is routing to its own handler overload.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class PlugInShowPlayFileDialogMessage extends Message
{
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.PlugInShowPlayFileDialog;

	public class Prop extends MsgProp
	{
	}

	public PlugInShowPlayFileDialogMessage()
	{
		super(MessageEventConstants.PlugInShowPlayFileDialog);
	}
	
	public PlugInShowPlayFileDialogMessage(int requestId)
	{
		super(MessageEventConstants.PlugInShowPlayFileDialog, requestId);
	}

	/**
	 * Adopts an existing event as is; nothing here checks that its code is
	 * PlugInShowPlayFileDialog.
	 */
	public PlugInShowPlayFileDialogMessage(MessageEvent messageEvent)
	{
		super(messageEvent);
	}
	
	@Override
	protected void dispatchTo(MessageHandler messageHandler)
	{
		messageHandler.handleMessage(this);
	}
}
