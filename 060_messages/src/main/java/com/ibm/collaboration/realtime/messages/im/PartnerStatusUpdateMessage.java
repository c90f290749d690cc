package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.MessageHandler;

public class PartnerStatusUpdateMessage extends ImMessage
{
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.PartnerStatusUpdate;

	public class Prop extends ImMessage.Prop
	{
	}

	public PartnerStatusUpdateMessage()
	{
		super(MessageEventConstants.PartnerStatusUpdate);
	}

	public PartnerStatusUpdateMessage(int eventFlags)
	{
		super(MessageEventConstants.PartnerStatusUpdate, eventFlags);
	}

	public PartnerStatusUpdateMessage(MessageEvent messageEvent)
	{
		super(messageEvent);
	}

	@Override
	protected void dispatchTo(MessageHandler handler)
	{
		handler.handleMessage(this);
	}

	/**
	 * Gets the integer status code.
	 */
	public Integer getStatusCode()
	{
		// Returns null unless the stored code is an Integer or a String that parses as one.
		Integer result = null;
		Object o = getMessageEvent().getProperty("statusCode");

		if ((o != null) && (o instanceof String))
		{
			try
			{
				// For example, "3" gives 3, while "3.0" or " 3" fails to parse and leaves the
				// result null.
				result = Integer.valueOf((String) o);
			}
			catch (NumberFormatException e)
			{
			}
		}
		else if (o instanceof Integer)
		{
			result = (Integer) o;
		}

		return result;
	}

	/**
	 * Sets the integer status code.
	 */

	public void setStatusCode(int value)
	{
		// The value is stored as an Integer, so getStatusCode reads it back through the Integer
		// branch.
		getMessageEvent().setProperty("statusCode", new Integer(value));
	}

	/**
	 * Sets the integer status code.
	 */
	public void setStatusCode(Integer value)
	{
		getMessageEvent().setProperty("statusCode", value);
	}

	/**
	 * Gets the status text.
	 */
	public String getStatusText()
	{
		// This is an alias of getStatusMessage; both read the "statusText" key.
		return getStatusMessage();
	}

	/**
	 * Gets the status text.
	 */
	public String getStatusMessage()
	{
		// The cast throws ClassCastException if the stored value is not a String.
		return (String) getMessageEvent().getProperty("statusText");
	}

	/**
	 * Sets the status text.
	 */
	public void setStatusText(String value)
	{
		setStatusMessage(value);
	}

	/**
	 * Sets the status text.
	 */
	public void setStatusMessage(String value)
	{
		getMessageEvent().setProperty("statusText", value);
	}

	/**
	 * @return true if the status code indicates the user is offline, otherwise false
	 */
	public boolean isStatusOffline()
	{
		boolean result = false;
		Integer statusCode = getStatusCode();

		if (statusCode != null)
		{
			// Only code 0 counts as offline. A missing or unparsable code is neither offline nor
			// available.
			if (statusCode.intValue() == 0)
			{
				result = true;
			}
		}

		return result;
	}

	/**
	 * @return true if the status code indicates the user is online, otherwise false
	 */
	public boolean isStatusOnline()
	{
		// Online uses the same test as available, so any code other than 1 reports false here.
		return isStatusAvailable();
	}

	/**
	 * @return true if the status code indicates the user is available, otherwise false
	 */
	public boolean isStatusAvailable()
	{
		boolean result = false;
		Integer statusCode = getStatusCode();

		if (statusCode != null)
		{
			if (statusCode.intValue() == 1)
			{
				result = true;
			}
		}

		return result;
	}

}
