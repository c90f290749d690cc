/*
 * Adapts an SWT close-window event to the wrapping Browser's listener type. BrowserService creates
 * one wrapper per caller listener. On close, the wrapper copies the SWT event's fields into a new
 * wrapper WindowEvent and hands it to the caller's listener.
 */
package com.ibm.collaboration.realtime.browser.swt;

import com.ibm.collaboration.realtime.browser.Browser;

import org.eclipse.swt.browser.CloseWindowListener;
import org.eclipse.swt.browser.WindowEvent;

public class CloseWindowListenerWrapper implements
		CloseWindowListener 
{
	private final Browser _wrapperBrowser;
	private final com.ibm.collaboration.realtime.browser.CloseWindowListener _listener;

	public CloseWindowListenerWrapper(Browser wrapperBrowser, com.ibm.collaboration.realtime.browser.CloseWindowListener listener) 
	{
		_wrapperBrowser = wrapperBrowser;
		_listener = listener;
	}
	
	/**
	 * BrowserService compares this by identity to find the registration to remove.
	 */
	public com.ibm.collaboration.realtime.browser.CloseWindowListener getListener()
	{
		return _listener;
	}
	
	@Override
	public void close(WindowEvent event) 
	{
		com.ibm.collaboration.realtime.browser.WindowEvent wrapperEvent = new com.ibm.collaboration.realtime.browser.WindowEvent(_wrapperBrowser);
		wrapperEvent.addressBar = event.addressBar;
		// browser is set to the wrapper Browser instead of the SWT widget, so listeners see the
		// object they registered through.
		wrapperEvent.browser = _wrapperBrowser;
		wrapperEvent.data = event.data;
		wrapperEvent.display = event.display;
		wrapperEvent.location = event.location;
		wrapperEvent.menuBar = event.menuBar;
		wrapperEvent.required = event.required;
		wrapperEvent.size = event.size;
		wrapperEvent.statusBar = event.statusBar;
		wrapperEvent.time = event.time;
		wrapperEvent.toolBar = event.toolBar;
		
		_listener.close(wrapperEvent);
	}
}
