/*
 * Forwards status-text changes from the DOM browser engine to an application StatusTextListener.
 * changed copies text, data, display and time into a new application StatusTextEvent whose source
 * is the wrapping Browser, then calls the wrapped listener once; getListener returns that
 * listener.
 */
package com.ibm.collaboration.realtime.browser.xulrunner;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.rcp.dombrowser.browser.StatusTextEvent;
import com.ibm.rcp.dombrowser.browser.StatusTextListener;

public class StatusTextListenerWrapper implements StatusTextListener
{
	private final com.ibm.collaboration.realtime.browser.StatusTextListener _listener;
	private final Browser _wrapperBrowser;

	public StatusTextListenerWrapper(Browser wrapperBrowser, com.ibm.collaboration.realtime.browser.StatusTextListener listener)
	{
		_wrapperBrowser = wrapperBrowser;
		_listener = listener;
	}

	public com.ibm.collaboration.realtime.browser.StatusTextListener getListener()
	{
		return _listener;
	}

	public void changed(StatusTextEvent event)
	{
		com.ibm.collaboration.realtime.browser.StatusTextEvent ste = new com.ibm.collaboration.realtime.browser.StatusTextEvent(
				_wrapperBrowser);
		ste.data = event.data;
		ste.display = event.display;
		ste.text = event.text;
		ste.time = event.time;
		// One-way forwarding: edits the listener makes to ste are not copied back to the engine
		// event.
		_listener.changed(ste);
	}
}
