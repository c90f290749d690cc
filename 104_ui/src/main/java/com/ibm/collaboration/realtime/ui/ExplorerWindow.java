package com.ibm.collaboration.realtime.ui;

import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens web pages: in the system's web browser, or in a window of the client holding a browser.
 */
public class ExplorerWindow {

	private static final Logger logger = Logger.getLogger(ExplorerWindow.class.getPackage().getName());

	private ExplorerWindow() {
	}

	/** Opens the URL in the system's web browser; the title names the page in the log. */
	public static void launchBrowser(String title, String url) {
		launchBrowser(title, url, false);
	}

	/**
	 * Opens the URL: with noToolbar in a window of the client (a browser without tool bar),
	 * otherwise in the system's web browser, or in a window of the client when there is none.
	 */
	public static void launchBrowser(final String title, final String url, boolean noToolbar) {
		if (url == null)
			return;
		if (logger.isLoggable(Level.FINE))
			logger.fine(title + ": " + url); //$NON-NLS-1$
		if (!noToolbar && Program.launch(url))
			return;
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				displayBrowserInShell(Display.getDefault().getActiveShell(), SWT.SHELL_TRIM, 800, 600, url, title, null, null);
			}
		});
	}

	/**
	 * Opens the URL in a window of the client whose browser goes through the proxy the string
	 * names, e.g. "proxyHost=h proxyPort=8080" (also proxyHttpsHost/proxyHttpsPort, socksPort);
	 * null or empty for a direct connection.
	 */
	public static void openBrowserSpecial(final String title, final String url, String proxy) {
		System.clearProperty("network.proxy_host"); //$NON-NLS-1$
		System.clearProperty("network.proxy_port"); //$NON-NLS-1$
		if (proxy != null) {
			String host = null, port = null;
			StringTokenizer st = new StringTokenizer(proxy, " "); //$NON-NLS-1$
			while (st.hasMoreTokens()) {
				String tok = st.nextToken();
				int eq = tok.indexOf('=');
				if (eq < 0)
					continue;
				String name = tok.substring(0, eq), value = tok.substring(eq + 1);
				if (name.equals("proxyHost") || (name.equals("proxyHttpsHost") && host == null)) //$NON-NLS-1$ //$NON-NLS-2$
					host = value;
				else if (name.equals("proxyPort") || (name.endsWith("Port") && port == null)) //$NON-NLS-1$ //$NON-NLS-2$
					port = value;
			}
			if (host != null && port != null) {
				System.setProperty("network.proxy_host", host); //$NON-NLS-1$
				System.setProperty("network.proxy_port", port); //$NON-NLS-1$
			}
		}
		launchBrowser(title, url, true);
	}

	/**
	 * Shows the URL in a new window with a browser. When elementIds are given, the page shows
	 * only the first of the elements with these ids that it holds (e.g. the main part of a help
	 * page). Returns the window, or null when no browser can be made here.
	 */
	public static Shell displayBrowserInShell(Shell parent, int style, int width, int height, String url,
			String title, Image icon, final String[] elementIds) {
		final Shell shell = parent != null ? new Shell(parent, style) : new Shell(Display.getDefault(), style);
		shell.setLayout(new FillLayout());
		if (title != null)
			shell.setText(title);
		if (icon != null)
			shell.setImage(icon);
		final Browser browser;
		try {
			browser = new Browser(shell, SWT.NONE);
		} catch (SWTError e) {
			logger.log(Level.WARNING, e.getMessage(), e);
			shell.dispose();
			return null;
		}
		if (elementIds != null && elementIds.length > 0) {
			browser.addProgressListener(new ProgressAdapter() {
				public void completed(ProgressEvent event) {
					StringBuffer js = new StringBuffer("var ids=["); //$NON-NLS-1$
					for (int i = 0; i < elementIds.length; i++)
						js.append(i > 0 ? ",'" : "'").append(elementIds[i].replace("'", "")).append('\''); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					js.append("];for(var i=0;i<ids.length;i++){var e=document.getElementById(ids[i]);" //$NON-NLS-1$
							+ "if(e){document.body.innerHTML='';document.body.appendChild(e);break;}}"); //$NON-NLS-1$
					browser.execute(js.toString());
				}
			});
		}
		browser.setUrl(url);
		shell.setSize(width, height);
		shell.open();
		return shell;
	}
}
