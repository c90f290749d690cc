/*
 * Bridges the engine's open-window request to an application OpenWindowListener. open copies the
 * engine WindowEvent into an application WindowEvent sourced from the wrapping Browser, lets the
 * listener handle it, then returns the event's browserComp to the engine as the browser to use for
 * the new window.
 */
package com.ibm.collaboration.realtime.browser.xulrunner;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.rcp.dombrowser.browser.DOMBrowser;
import com.ibm.rcp.dombrowser.browser.OpenWindowListener;
import com.ibm.rcp.dombrowser.browser.WindowEvent;

public class OpenWindowListenerWrapper implements OpenWindowListener
{
	private final com.ibm.collaboration.realtime.browser.OpenWindowListener _listener;
	private final Browser _wrapperBrowser;

	public OpenWindowListenerWrapper(Browser wrapperBrowser, com.ibm.collaboration.realtime.browser.OpenWindowListener listener)
	{
		_wrapperBrowser = wrapperBrowser;
		_listener = listener;
	}

	public com.ibm.collaboration.realtime.browser.OpenWindowListener getListener()
	{
		return _listener;
	}

	public void open(WindowEvent event)
	{
		com.ibm.collaboration.realtime.browser.WindowEvent we = new com.ibm.collaboration.realtime.browser.WindowEvent(
				_wrapperBrowser);
		we.addressBar = event.addressBar;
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
		_listener.open(we);
		// browserComp is read after the listener returns so that any value it assigned is passed
		// on; the cast through Object skips the compile-time check, so a value that isn't a
		// DOMBrowser throws ClassCastException here, while null is passed through.
		event.browser = (DOMBrowser) (Object) we.browserComp;
	}
}
