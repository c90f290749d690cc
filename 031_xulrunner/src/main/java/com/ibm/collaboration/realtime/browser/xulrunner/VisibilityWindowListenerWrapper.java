/*
 * Adapts show and hide requests for browser windows from the DOM browser engine to an application
 * VisibilityWindowListener. show and hide make identical field-by-field copies of the engine
 * WindowEvent into a new application WindowEvent, differing only in which listener method receives
 * it. In both, browser is set to the wrapping Browser instead of the engine's, and no field is
 * written back to the engine event.
 */
package com.ibm.collaboration.realtime.browser.xulrunner;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.rcp.dombrowser.browser.VisibilityWindowListener;
import com.ibm.rcp.dombrowser.browser.WindowEvent;

public class VisibilityWindowListenerWrapper implements VisibilityWindowListener
{
	private final com.ibm.collaboration.realtime.browser.VisibilityWindowListener _listener;
	private final Browser _wrapperBrowser;

	public VisibilityWindowListenerWrapper(Browser wrapperBrowser, com.ibm.collaboration.realtime.browser.VisibilityWindowListener listener)
	{
		_wrapperBrowser = wrapperBrowser;
		_listener = listener;
	}

	public com.ibm.collaboration.realtime.browser.VisibilityWindowListener getListener()
	{
		return _listener;
	}

	public void show(WindowEvent event)
	{
		com.ibm.collaboration.realtime.browser.WindowEvent we = new com.ibm.collaboration.realtime.browser.WindowEvent(
				_wrapperBrowser);
		we.addressBar = event.addressBar;
		// The engine event's browser is not copied, so listeners compare against the wrapping
		// Browser.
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
		_listener.show(we);
	}

	/**
	 * hide copies the same fields as show, including location and size, so a listener receives the
	 * same window data for both calls.
	 */
	public void hide(WindowEvent event)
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
		// Any change a listener makes to we, such as clearing required, stays local to this call.
		_listener.hide(we);
	}
}
