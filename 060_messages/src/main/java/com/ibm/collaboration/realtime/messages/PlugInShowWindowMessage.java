/*
 * Carries the PlugInShowWindow event code plus one string property, the window type, which is kept
 * in the underlying MessageEvent under Prop.WINDOW_TYPE rather than in a field.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class PlugInShowWindowMessage extends Message
{
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.PlugInShowWindow;

	public class Prop extends MsgProp
	{
		/**
		 * Key used by both the getter and the setter; changing it changes the key the value
		 * travels under.
		 */
		public static final String WINDOW_TYPE = "windowType";
	}

	public PlugInShowWindowMessage()
	{
		super(MessageEventConstants.PlugInShowWindow);
	}
	
	public PlugInShowWindowMessage(int requestId)
	{
		super(MessageEventConstants.PlugInShowWindow, requestId);
	}

	public PlugInShowWindowMessage(MessageEvent messageEvent)
	{
		super(messageEvent);
	}
	
	@Override
	protected void dispatchTo(MessageHandler messageHandler)
	{
		messageHandler.handleMessage(this);
	}
	
	/**
	 * Casts the stored property to String, so a non-String value stored under windowType throws
	 * ClassCastException.
	 */
	public String getWindowType()
	{
		return (String)getMessageEvent().getProperty(Prop.WINDOW_TYPE);
	}

	public void setWindowType(String windowType)
	{
		getMessageEvent().setProperty(Prop.WINDOW_TYPE, windowType);
	}
}
