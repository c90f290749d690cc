// Stand-in for the platform layer's managed browsers: written from its callers. Each id gets one
// browser in a window of its own.
package com.ibm.rcp.ui.browser;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class BrowserFactory {

	private static final Map<String, Browser> browsers = new HashMap<String, Browser>();

	/**
	 * Called on the UI thread.
	 */
	public static Browser getBrowser(String id) {
		Browser browser = browsers.get(id);
		if (browser == null || browser.isDisposed()) {
			Shell shell = new Shell(Display.getCurrent());
			shell.setText(id);
			shell.setLayout(new FillLayout());
			browser = new Browser(shell, SWT.NONE);
			browsers.put(id, browser);
			shell.open();
		}
		return browser;
	}
}
