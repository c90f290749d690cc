/*
 * Adapts close-window notifications from the DOM browser engine to a listener written against the
 * application's own browser API. close builds a fresh application WindowEvent sourced from the
 * wrapping Browser, copies the engine event's fields across and calls the wrapped listener, and
 * getListener exposes that listener.
 */
package com.ibm.collaboration.realtime.browser.xulrunner;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.rcp.dombrowser.browser.CloseWindowListener;
import com.ibm.rcp.dombrowser.browser.WindowEvent;

public class CloseWindowListenerWrapper implements CloseWindowListener
{
	private final com.ibm.collaboration.realtime.browser.CloseWindowListener _listener;
	private final Browser _wrapperBrowser;

	public CloseWindowListenerWrapper(Browser wrapperBrowser, com.ibm.collaboration.realtime.browser.CloseWindowListener listener)
	{
		_wrapperBrowser = wrapperBrowser;
		_listener = listener;
	}

	public com.ibm.collaboration.realtime.browser.CloseWindowListener getListener()
	{
		return _listener;
	}

	public void close(WindowEvent event)
	{
		com.ibm.collaboration.realtime.browser.WindowEvent we = new com.ibm.collaboration.realtime.browser.WindowEvent(
				_wrapperBrowser);
		we.addressBar = event.addressBar;
		// The engine event's browser field is not copied; the wrapping Browser goes in its place,
		// so the wrapped listener sees the application-level object rather than the engine widget.
		we.browser = _wrapperBrowser;
		we.data = event.data;
		we.display = event.display;
		we.location = event.location;
		we.menuBar = event.menuBar;
		we.required = event.required;
		we.size = event.size;
		we.statusBar = event.statusBar;
		we.time = event.time;
		we.toolBar = event.toolBar;
		// Nothing is copied back after this call, so changes the listener makes to we never reach
		// the engine event.
		_listener.close(we);
	}
}
