package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.MessageHandler;

/**
 * Event for the ImWindowOpened code. Its Prop extends ImMessage.Prop, so it keeps the parent's
 * property keys and adds the isIMMessage flag.
 */
public class ImWindowOpenedMessage extends ImMessage
{
	/**
	 * The cast runs during class initialization, so a constant of the wrong type makes the class
	 * fail to load.
	 */
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ImWindowOpened;

	public class Prop extends ImMessage.Prop
	{
		/**
		 * The key spells IM in capitals, unlike the method names, so code that reads the raw event
		 * must use this exact string.
		 */
		public static final String IS_IM_MESSAGE = "isIMMessage";
	}

	public ImWindowOpenedMessage()
	{
		super(MessageEventConstants.ImWindowOpened);
	}

	public ImWindowOpenedMessage(int eventFlags)
	{
		super(MessageEventConstants.ImWindowOpened, eventFlags);
	}

	public ImWindowOpenedMessage(MessageEvent messageEvent)
	{
		super(messageEvent);
	}

	@Override
	protected void dispatchTo(MessageHandler handler)
	{
		handler.handleMessage(this);
	}

	/**
	 * Gets a boolean that indicates whether this is an instant message.
	 */
	public boolean isImMessage()
	{
		// A message whose flag was never set reads as false here, the same as one set to false.
		return super.getBooleanWithNullAsFalse(Prop.IS_IM_MESSAGE);
	}

	/**
	 * Sets a boolean that indicates whether this is an instant message.
	 */
	public void setImMessage(boolean isImMessage)
	{
		setIsImMessage(isImMessage);
	}

	/**
	 * Sets a boolean that indicates whether this is an instant message.
	 */
	public void setImMessage(Boolean isImMessage)
	{
		// The Boolean overload passes null through to the event unchanged.
		setIsImMessage(isImMessage);
	}

	/**
	 * Sets a boolean that indicates whether this is an instant message.
	 */
	public void setIsImMessage(boolean isImMessage)
	{
		getMessageEvent().setProperty(Prop.IS_IM_MESSAGE, isImMessage);
	}

	/**
	 * Sets a boolean that indicates whether this is an instant message.
	 */
	public void setIsImMessage(Boolean isImMessage)
	{
		getMessageEvent().setProperty(Prop.IS_IM_MESSAGE, isImMessage);
	}

}
