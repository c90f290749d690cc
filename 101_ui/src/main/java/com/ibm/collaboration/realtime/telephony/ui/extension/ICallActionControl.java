package com.ibm.collaboration.realtime.telephony.ui.extension;

import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;

import org.eclipse.swt.widgets.Shell;

/**
 * The control a call action works in: the call window, or another host's call view.
 */
public interface ICallActionControl
{
	public boolean isMaximized();

	public Shell getControlShell();

	public String getTitle();

	public boolean isConference();

	public IncomingCallEvent getIncomingCallEvent();

	/**
	 * The id of the plug-in that hosts the control, so actions can tell whose controls they are in.
	 */
	public String getPluginId();

	public boolean isChatMsgReceived();

	public void setChatMsgReceived(boolean received);
}
