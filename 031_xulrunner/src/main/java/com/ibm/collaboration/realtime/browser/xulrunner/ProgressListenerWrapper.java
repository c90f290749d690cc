/*
 * Adapts page-load progress notifications from the DOM browser engine to an application
 * ProgressListener. changed and completed each build a new application ProgressEvent sourced from
 * the wrapping Browser, copy the current and total counters along with data, display and time, and
 * forward it; nothing flows back to the engine event.
 */
package com.ibm.collaboration.realtime.browser.xulrunner;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.rcp.dombrowser.browser.ProgressEvent;
import com.ibm.rcp.dombrowser.browser.ProgressListener;

public class ProgressListenerWrapper implements ProgressListener
{
	private final com.ibm.collaboration.realtime.browser.ProgressListener _listener;
	private final Browser _wrapperBrowser;

	public ProgressListenerWrapper(Browser wrapperBrowser, com.ibm.collaboration.realtime.browser.ProgressListener listener)
	{
		_wrapperBrowser = wrapperBrowser;
		_listener = listener;
	}

	public com.ibm.collaboration.realtime.browser.ProgressListener getListener()
	{
		return _listener;
	}

	public void changed(ProgressEvent event)
	{
		com.ibm.collaboration.realtime.browser.ProgressEvent pe = new com.ibm.collaboration.realtime.browser.ProgressEvent(
				_wrapperBrowser);
		// The counters are copied unchanged and no ratio is computed here, so any percentage, such
		// as 30 of 120 giving 25%, is left to the listener.
		pe.current = event.current;
		pe.data = event.data;
		pe.display = event.display;
		pe.time = event.time;
		pe.total = event.total;
		_listener.changed(pe);
	}

	public void completed(ProgressEvent event)
	{
		// Same copy as in changed; the two methods differ only in which listener method receives
		// the event.
		com.ibm.collaboration.realtime.browser.ProgressEvent pe = new com.ibm.collaboration.realtime.browser.ProgressEvent(
				_wrapperBrowser);
		pe.current = event.current;
		pe.data = event.data;
		pe.display = event.display;
		pe.time = event.time;
		pe.total = event.total;
		_listener.completed(pe);
	}
}
