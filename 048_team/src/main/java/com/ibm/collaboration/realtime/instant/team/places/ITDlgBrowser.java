/*
 * Blocking browser window that shows either a per-room search, with an ITCmpChatRoomSearch bar
 * above the browser, or a global search page. Callers set the title, URL, cookie, place ID and
 * mode flags first, then call open, which builds the widgets from those fields and runs an event
 * loop until the window is disposed. createContents rewrites m_URL into the search page address
 * for the chosen mode. The first status-text or load-complete event sets the login flag and
 * reloads m_URL, with the status-text path first writing the stored cookie into the page.
 */
package com.ibm.collaboration.realtime.instant.team.places;

import com.ibm.collaboration.realtime.instant.team.ITDialogLayout;
import com.ibm.collaboration.realtime.instant.team.ITWindowIcons;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.CloseWindowListener;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.browser.VisibilityWindowAdapter;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ITDlgBrowser
{

	protected Shell shell;
	private Browser m_Browser;
	/**
	 * Set by whichever of the status-text or load-complete handlers runs first; afterwards neither
	 * reloads the page again.
	 */
	private boolean m_IsLoggedIn;
	private Composite cmpTop;
	private boolean m_EnableForChatRoom;
	private boolean m_MultiDBMode;
	private String m_Cookie;
	private String m_Title;
	private String m_URL;
	private String m_PlaceID;
	private ITCmpChatRoomSearch m_ITCmpChatRoomSearch;
	private Label lblStatusBar;

	public ITDlgBrowser()
	{
		m_IsLoggedIn = false;
		m_EnableForChatRoom = false;
		m_MultiDBMode = false;
		m_Cookie = "";
		m_Title = "";
		m_URL = "";
		m_PlaceID = "";
	}

	/**
	 * Returns only after the shell is disposed, so every setter must be called before this.
	 */
	public void open()
	{
		Display display = Display.getDefault();
		createContents();
		shell.open();
		shell.layout();
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
	}

	protected void createContents()
	{
		Display display = Display.getDefault();
		Shell activeShell = display.getActiveShell();
		// Parented to the active shell when there is one so the window stays tied to it; otherwise
		// it is a top-level shell.
		shell = activeShell != null ? new Shell(activeShell, SWT.SHELL_TRIM)
				: new Shell();
		ITWindowIcons.apply(shell);
		GridLayout glShell = new GridLayout(1, false);
		glShell.marginWidth = 0;
		glShell.marginHeight = 0;
		glShell.verticalSpacing = 0;
		shell.setLayout(glShell);
		shell.setSize(820, 650);
		// Inserts a space into the product word, for example "Instant TeamSessions" becomes
		// "Instant Team Sessions".
		shell.setText(m_Title.replace("TeamSessions", "Team Sessions"));

		ITDialogLayout.header(shell, m_EnableForChatRoom ? "Search chat room" : "Global search",
				m_EnableForChatRoom
						? "Find archived conversations and shared content in this room by entering your search words "
								+ "below."
						: "Search archived conversations and room content using the filters below, then review matching "
								+ "results.");

		Composite cmpContent = new Composite(shell, SWT.NONE);
		cmpContent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout contentLayout = new GridLayout(1, false);
		contentLayout.marginWidth = 12;
		contentLayout.marginHeight = 8;
		cmpContent.setLayout(contentLayout);

		cmpTop = new Composite(cmpContent, SWT.NONE);
		cmpTop.setLayout(new FillLayout());
		GridData topData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// Excluding the empty top area from the layout keeps it from taking up space in global
		// search mode.
		topData.exclude = !m_EnableForChatRoom;
		cmpTop.setLayoutData(topData);
		cmpTop.setVisible(m_EnableForChatRoom);

		m_Browser = new Browser(cmpContent, SWT.BORDER);
		m_Browser.addStatusTextListener(new M_BrowserStatusTextListener());
		m_Browser.addProgressListener(new M_BrowserProgressListener());
		GridData gdMBrowser = new GridData(SWT.FILL, SWT.FILL, true, true);
		gdMBrowser.widthHint = 760;
		m_Browser.setLayoutData(gdMBrowser);

		lblStatusBar = new Label(cmpContent, SWT.NONE);
		GridData sbData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		lblStatusBar.setLayoutData(sbData);

		ITDialogLayout.closeFooter(shell, () -> shell.close());

		if (m_EnableForChatRoom)
		{
			m_ITCmpChatRoomSearch = new ITCmpChatRoomSearch(cmpTop, SWT.NONE);
			m_ITCmpChatRoomSearch.setBrowser(m_Browser);
			if (m_MultiDBMode)
			{
				m_URL = m_URL.substring(0, m_URL.indexOf("/", 8)) + "/ITS/ITS_" + m_PlaceID + ".nsf/searchview";
				m_ITCmpChatRoomSearch.enableMultiDBMode();
			} else
			{
				// Single-database mode uses the given database's search view, and the search bar
				// filters by place ID instead.
				m_URL = m_URL + "/searchview";
			}
			m_ITCmpChatRoomSearch.setURL(m_URL);
			m_ITCmpChatRoomSearch.setPlaceID(m_PlaceID);
			cmpTop.setVisible(true);
			loadSearchPage(m_Browser, m_URL);
			lblStatusBar.setText("Loading search...");

		} else
		{
			// Global mode has no search bar; the browser opens the global search page directly.
			m_URL = m_URL + "/GlobalSearch";
			loadSearchPage(m_Browser, m_URL);
			lblStatusBar.setText("Loading search...");
		}

		Rectangle bounds = shell.getMonitor().getClientArea();
		// The window is clamped to the monitor's client area and then centred; on a 1024x600 area
		// at the origin it becomes 820x600 at x 102, y 0.
		shell.setSize(Math.min(820, bounds.width), Math.min(650, bounds.height));
		Point size = shell.getSize();
		shell.setLocation(bounds.x + (bounds.width - size.x) / 2, bounds.y + (bounds.height - size.y) / 2);
		shell.layout();

	}

	protected void loadSearchPage(Browser browser, String url)
	{
		// Browser.setUrl returns false when navigation cannot start, and only then is the status
		// text replaced.
		if (!browser.setUrl(url))
		{
			lblStatusBar.setText("Unable to open search. Close this window and try again.");
		}
	}

	public void setTitle(String p_Title)
	{
		try
		{
			m_Title = p_Title;
		} catch (Exception e)
		{
		}
	}

	public void setURL(String p_URL)
	{
		try
		{
			m_URL = p_URL;
		} catch (Exception e)
		{
		}
	}

	public void setCookie(String p_Cookie)
	{
		try
		{
			m_Cookie = p_Cookie;
		} catch (Exception e)
		{
		}
	}

	public void enableForChatRoom()
	{
		try
		{
			m_EnableForChatRoom = true;
		} catch (Exception e)
		{
		}
	}

	public void enableMultiDBMode()
	{
		try
		{
			m_MultiDBMode = true;
		} catch (Exception e)
		{
		}
	}

	public void setPlaceID(String p_placeID)
	{
		try
		{
			m_PlaceID = p_placeID;
		} catch (Exception e)
		{
		}
	}

	private class M_BrowserVisibilityWindowListener extends VisibilityWindowAdapter
	{
		public void hide(WindowEvent e)
		{
			do_m_Browser_hide(e);
		}

		public void show(WindowEvent e)
		{
			do_m_Browser_show(e);
		}
	}

	private class M_BrowserStatusTextListener implements StatusTextListener
	{
		public void changed(StatusTextEvent e)
		{
			do_m_Browser_changed(e);
		}
	}

	private class M_BrowserProgressListener extends ProgressAdapter
	{
		public void completed(ProgressEvent event)
		{
			do_m_Browser_completed(event);
		}
	}

	private class M_BrowserOpenWindowListener implements OpenWindowListener
	{
		public void open(WindowEvent event)
		{
			do_m_Browser_open(event);
		}
	}

	private class M_BrowserCloseWindowListener implements CloseWindowListener
	{
		public void close(WindowEvent event)
		{
			do_m_Browser_close(event);
		}
	}

	protected void do_m_Browser_close(WindowEvent event)
	{
		try
		{
			Browser browser = (Browser) event.widget;
			Shell shell = browser.getShell();
			shell.close();
		} catch (RuntimeException e)
		{
		}
	}

	protected void do_m_Browser_open(WindowEvent event)
	{
		try
		{
			Shell shell = new Shell(this.shell.getDisplay());
			ITWindowIcons.apply(shell);
			shell.setText("New Window");
			shell.setLayout(new FillLayout());
			event.browser = new Browser(shell, SWT.NONE);
		} catch (RuntimeException e)
		{
		}
	}

	protected void do_m_Browser_hide(WindowEvent event)
	{
		try
		{
			Browser browser = (Browser) event.widget;
			Shell shell = browser.getShell();
			shell.setVisible(false);
		} catch (RuntimeException e)
		{
		}
	}

	protected void do_m_Browser_show(WindowEvent event)
	{
		try
		{
			Browser browser = (Browser) event.widget;
			Shell shell = browser.getShell();
			if (event.location != null)
				shell.setLocation(event.location);
			if (event.size != null)
			{
				Point size = event.size;
				shell.setSize(shell.computeSize(size.x, size.y));
			}
			shell.open();
		} catch (Exception e)
		{
		}
	}

	protected void do_m_Browser_changed(StatusTextEvent event)
	{
		try
		{
			// Writes the cookie into the current page by script; only a successful execute marks
			// the login done and reloads m_URL so the next request sends the cookie.
			if (!m_IsLoggedIn)
			{
				// Escape the cookie so it stays inside the script's string literal
				String cookie = String.valueOf(m_Cookie).replace("\\", "\\\\").replace("\"", "\\\"")
						.replace("\r", "\\r").replace("\n", "\\n");
				if (m_Browser.execute("document.cookie=" + "\"" + cookie + "\";"))
				{
					m_IsLoggedIn = true;
					m_Browser.setUrl(m_URL);
				}
			}
		} catch (RuntimeException re)
		{
		}
	}

	protected void do_m_Browser_completed(ProgressEvent event)
	{
		try
		{
			// The first completed load sets the flag and reloads m_URL; every later completed load
			// just reports that the page loaded.
			if (!m_IsLoggedIn)
			{
				m_IsLoggedIn = true;
				m_Browser.setUrl(m_URL);
			} else
			{
				lblStatusBar.setText("Page Loaded");
			}
		} catch (Exception e)
		{
		}
	}
}
