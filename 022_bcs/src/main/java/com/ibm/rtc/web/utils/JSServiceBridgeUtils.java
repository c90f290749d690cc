package com.ibm.rtc.web.utils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Keeps the browser windows that show the advanced server's pages, each known by a window id
 * that the pages use to address it.
 */
public class JSServiceBridgeUtils {

	private static final String WINDOW_ID = "xulWindowId"; //$NON-NLS-1$

	private static final Map<String, Shell> windows = new HashMap<String, Shell>();
	private static int nextId = 1;
	private static boolean isLoggedIn = false;

	public static synchronized void setIsLoggedIn(boolean loggedIn) {
		isLoggedIn = loggedIn;
	}

	public static synchronized boolean isLoggedIn() {
		return isLoggedIn;
	}

	/**
	 * Makes a browser window with the title and size, registered under a new window id.
	 */
	public static Shell prepURLShell(String title, int width, int height) {
		return prepURLShell(null, title, width, height);
	}

	/**
	 * @param windowId the id the page gave the window, or null for a new one
	 */
	static Shell prepURLShell(String windowId, String title, int width, int height) {
		Shell shell = new Shell(Display.getDefault(), SWT.SHELL_TRIM);
		shell.setText(title == null ? "" : title); //$NON-NLS-1$
		shell.setSize(width, height);
		shell.setLayout(new FillLayout());
		final String id;
		synchronized (JSServiceBridgeUtils.class) {
			id = windowId != null ? windowId : String.valueOf(nextId++);
			windows.put(id, shell);
		}
		shell.setData(WINDOW_ID, id);
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				synchronized (JSServiceBridgeUtils.class) {
					if (windows.get(id) == e.widget) windows.remove(id);
				}
			}
		});
		return shell;
	}

	/**
	 * Fills the window with a browser on the url; the page reaches the client through the bridge
	 * class's local service.
	 */
	public static Browser prepURLBrowser(Shell shell, String url, Class bridge) {
		Browser browser = new Browser(shell, SWT.NONE);
		browser.setData(bridge.getName());
		browser.setUrl(url);
		shell.layout();
		return browser;
	}

	public static String getXULRunnerWindowID(Shell shell) {
		return (String) shell.getData(WINDOW_ID);
	}

	/**
	 * @return the open window of that id, or null
	 */
	public static synchronized Shell getXULRunnerWindow(String id) {
		return id == null ? null : windows.get(id);
	}

	public static void setAllBrowsersEnabled(boolean enable) {
		Shell[] shells;
		synchronized (JSServiceBridgeUtils.class) {
			shells = windows.values().toArray(new Shell[0]);
		}
		for (Shell shell : shells) {
			if (!shell.isDisposed()) {
				shell.setEnabled(enable);
			}
		}
	}
}
