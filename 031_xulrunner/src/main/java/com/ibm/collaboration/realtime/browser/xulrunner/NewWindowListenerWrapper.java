/*
 * Wraps an application NewWindowListener in another instance of the same interface, turning the
 * raw SWT widget passed after a new window opens into a Browser placed under the wrapping
 * Browser's parent. The before-open decision passes straight through.
 */
package com.ibm.collaboration.realtime.browser.xulrunner;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.browser.NewWindowListener;

import org.eclipse.swt.widgets.Widget;

public class NewWindowListenerWrapper implements NewWindowListener
{
	private final NewWindowListener _listener;
	private final Browser _wrapperBrowser;

	public NewWindowListenerWrapper(Browser wrapperBrowser, NewWindowListener listener)
	{
		_wrapperBrowser = wrapperBrowser;
		_listener = listener;
	}

	public NewWindowListener getListener()
	{
		return _listener;
	}

	public void onAfterNewWindow(Widget widget)
	{
		// A new Browser is made on each call, with style 0, around the given widget.
		Browser browser = new Browser(widget, _wrapperBrowser.getParent(), 0);
		_listener.onAfterNewWindow(browser);
	}

	public boolean onBeforeNewWindow(String url)
	{
		return _listener.onBeforeNewWindow(url);
	}
}
