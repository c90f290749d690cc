package com.ibm.esupport.managers.ui.details;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.esupport.managers.topology.IAgent;
import com.ibm.esupport.managers.ui.casemgr.handlers.NewCaseHandlerTest;

import java.net.ServerSocket;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** Job: Administer Agent shows the agent's own administration page in the details pane. */
class AdministerDetailsViewTest {

	@Test
	void loadsTheAgentsPageInItsBrowser() throws Exception {
		int port;
		// Port 0 lets the system choose a free port, and the socket is closed straight away.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort(); // nothing answers there: the browser shows its error page
		}
		Properties properties = new Properties();
		// This property puts the details view for the agent into its AdministerDetails state.
		properties.setProperty("com.ibm.esupport.managers.ui.displayState", "AdministerDetails");
		IAgent agent = mock(IAgent.class);
		when(agent.getIPAddress()).thenReturn("127.0.0.1");
		when(agent.getPort()).thenReturn(port);
		when(agent.getProperties()).thenReturn(properties);
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			DetailsView view = DetailsViewManager.getDetailsView(shell, SWT.NONE, agent);
			view.update();
			Browser browser = (Browser) NewCaseHandlerTest.find(view, Browser.class, null);
			String url = "https://127.0.0.1:" + port + "/";
			// The URL changes only while events are dispatched; the loop sleeps only when no event
			// is pending and gives up after 10 seconds.
			for (long end = System.currentTimeMillis() + 10000; !url.equals(browser.getUrl()) && System.currentTimeMillis() < end;)
				if (!display.readAndDispatch())
					Thread.sleep(10);
			assertEquals(url, browser.getUrl());
		} finally {
			shell.dispose();
		}
	}
}
