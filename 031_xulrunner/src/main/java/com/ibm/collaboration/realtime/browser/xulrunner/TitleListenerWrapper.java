/*
 * Forwards page-title changes from the DOM browser engine to an application TitleListener by
 * copying title, data, display and time into a new application TitleEvent sourced from the
 * wrapping Browser.
 */
package com.ibm.collaboration.realtime.browser.xulrunner;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.rcp.dombrowser.browser.TitleEvent;
import com.ibm.rcp.dombrowser.browser.TitleListener;

public class TitleListenerWrapper implements TitleListener
{
	private final com.ibm.collaboration.realtime.browser.TitleListener _listener;
	private final Browser _wrapperBrowser;

	public TitleListenerWrapper(Browser wrapperBrowser, com.ibm.collaboration.realtime.browser.TitleListener listener)
	{
		_wrapperBrowser = wrapperBrowser;
		_listener = listener;
	}

	public com.ibm.collaboration.realtime.browser.TitleListener getListener()
	{
		return _listener;
	}

	public void changed(TitleEvent event)
	{
		com.ibm.collaboration.realtime.browser.TitleEvent te = new com.ibm.collaboration.realtime.browser.TitleEvent(
				_wrapperBrowser);
		te.data = event.data;
		te.display = event.display;
		te.time = event.time;
		te.title = event.title;
		// One-way forwarding: edits the listener makes to te are not copied back to the engine
		// event.
		_listener.changed(te);
	}
}
