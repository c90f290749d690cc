package com.ibm.collaboration.realtime.telephony.ui.extension;

/**
 * The control a call action works in: the call window, or another host's call view.
 */
public interface ICallActionControl
{
	public boolean isMaximized();
}
