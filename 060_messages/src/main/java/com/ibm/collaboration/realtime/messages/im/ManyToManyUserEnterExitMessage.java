/*
 * Typed wrapper for a ManyToManyUserEnterExit MessageEvent whose action property tells whether a
 * user entered or exited; isEnter and isExit read that property again on each call.
 */
package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.messages.MessageHandler;
import com.ibm.collaboration.realtime.messages.MsgProp;

public class ManyToManyUserEnterExitMessage extends ImMessage
{
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.ManyToManyUserEnterExit;

	/**
	 * ACTION is the property key; ACTION_ENTER and ACTION_EXIT are the two values the checks below
	 * compare against.
	 */
	public class Prop extends MsgProp
	{
		public static final String ACTION_ENTER = "enter";
		public static final String ACTION_EXIT = "exit";
		public static final String ACTION = "action";
	}

	public ManyToManyUserEnterExitMessage()
	{
		super(MessageEventConstants.ManyToManyUserEnterExit);
	}

	public ManyToManyUserEnterExitMessage(int eventFlags)
	{
		super(MessageEventConstants.ManyToManyUserEnterExit, eventFlags);
	}

	public ManyToManyUserEnterExitMessage(MessageEvent messageEvent)
	{
		super(messageEvent);
	}

	@Override
	protected void dispatchTo(MessageHandler handler)
	{
		handler.handleMessage(this);
	}

	/**
	 * Calls equals on the constant, so a missing or null action gives false without an exception;
	 * with action "exit" this returns false and isExit returns true, and any other value makes
	 * both false.
	 */
	public boolean isEnter()
	{
		return Prop.ACTION_ENTER.equals(getProperty(Prop.ACTION));
	}

	public boolean isExit()
	{
		return Prop.ACTION_EXIT.equals(getProperty(Prop.ACTION));
	}

}
