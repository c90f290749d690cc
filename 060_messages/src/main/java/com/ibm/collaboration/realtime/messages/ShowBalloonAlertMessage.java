/*
 * Defines a ShowBalloonAlert message with no properties of its own; apart from its constructors,
 * its only behavior is dispatching to its handleMessage overload.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class ShowBalloonAlertMessage extends Message
{
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ShowBalloonAlert;

	/**
	 * Prop adds no keys, so nothing at this level names a property for the alert content.
	 */
	public class Prop extends MsgProp
	{
	}

	public ShowBalloonAlertMessage()
	{
		super(MessageEventConstants.ShowBalloonAlert);
	}

	public ShowBalloonAlertMessage(int requestId)
	{
		super(MessageEventConstants.ShowBalloonAlert, requestId);
	}

	public ShowBalloonAlertMessage(MessageEvent messageEvent)
	{
		super(messageEvent);
	}

	@Override
	protected void dispatchTo(MessageHandler messageHandler)
	{
		messageHandler.handleMessage(this);
	}

}
