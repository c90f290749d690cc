/*
 * Passes new-window hooks to this project's NewWindowListener, swapping the SWT widget for the
 * wrapping Browser. It implements no SWT interface, so its caller must invoke these methods
 * directly.
 */
package com.ibm.collaboration.realtime.browser.swt;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.browser.NewWindowListener;

import org.eclipse.swt.widgets.Widget;

public class NewWindowListenerWrapper {
	private final Browser _wrapperBrowser;
	private final NewWindowListener _listener;

	public NewWindowListenerWrapper(final Browser browser, final NewWindowListener listener) {
		super();
		this._wrapperBrowser = browser;
		this._listener = listener;
	}

	public NewWindowListener getListener() {
		return this._listener;
	}

	public void onAfterNewWindow(final Widget widget) {
		this._listener.onAfterNewWindow(this._wrapperBrowser);
	}

	public boolean onBeforeNewWindow(final String url) {
		return this._listener.onBeforeNewWindow(url);
	}
}
