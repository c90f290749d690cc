/*
 * Builds the service-request view in a real SWT shell, with PlatformUI's workbench mocked to
 * return that shell's display, and walks the widget tree to collect its hyperlinks. The link
 * targets come from system properties set before the view is built. The tests check that the first
 * two links carry the open and update addresses in that order. They also check that moving the
 * pointer over a link writes its address to the status line of the site given to init, and that
 * leaving the link clears it.
 */
package com.ibm.esupport.service.ui.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/** Job: the service-request view links to the support site that the settings name. */
class XSRViewTest {

	/**
	 * Walks depth-first in child order, so found holds the links in tree order. A Hyperlink is
	 * also a Composite, so it is both added and searched.
	 */
	static void links(Control control, List<Hyperlink> found) {
		if (control instanceof Hyperlink)
			found.add((Hyperlink) control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				links(child, found);
	}

	@Test
	void softwareLinksGoToTheConfiguredSite() {
		System.setProperty("isa.xsr.url_open", "http://127.0.0.1:8080/sr/open");
		System.setProperty("isa.xsr.url_update", "http://127.0.0.1:8080/sr/update");
		Shell shell = new Shell(Display.getDefault());
		IWorkbench workbench = mock(IWorkbench.class);
		when(workbench.getDisplay()).thenReturn(shell.getDisplay());
		try (MockedStatic<PlatformUI> ui = mockStatic(PlatformUI.class)) {
			ui.when(PlatformUI::getWorkbench).thenReturn(workbench);
			// createPartControl can throw SWTError where no browser engine exists. The catch lets
			// the test go on to check the links already built into the shell.
			try {
				new XSRView().createPartControl(shell);
			} catch (SWTError noBrowserEngine) {
				// the links are built before the embedded browser
			}
			List<Hyperlink> found = new ArrayList<Hyperlink>();
			links(shell, found);
			// Indexes 0 and 1 depend on the walk order, which follows the order in which the view
			// adds its links.
			assertEquals("http://127.0.0.1:8080/sr/open", found.get(0).getHref());
			assertEquals("http://127.0.0.1:8080/sr/update", found.get(1).getHref());
		} finally {
			// The shell is disposed even when an assertion fails.
			shell.dispose();
		}
	}

	/** The address of the link under the pointer shows on the status line of the view's own site. */
	@Test
	void linkAddressShowsOnTheViewsStatusLine() throws Exception {
		System.setProperty("isa.xsr.url_open", "http://127.0.0.1:8080/sr/open");
		Shell shell = new Shell(Display.getDefault());
		IStatusLineManager statusLine = mock(IStatusLineManager.class);
		IActionBars bars = mock(IActionBars.class);
		when(bars.getStatusLineManager()).thenReturn(statusLine);
		IViewSite site = mock(IViewSite.class);
		when(site.getActionBars()).thenReturn(bars);
		IWorkbench workbench = mock(IWorkbench.class);
		when(workbench.getDisplay()).thenReturn(shell.getDisplay());
		try (MockedStatic<PlatformUI> ui = mockStatic(PlatformUI.class)) {
			ui.when(PlatformUI::getWorkbench).thenReturn(workbench);
			XSRView view = new XSRView();
			// init has to come before createPartControl so that the view can reach the mocked
			// site's status line.
			view.init(site);
			try {
				view.createPartControl(shell);
			} catch (SWTError noBrowserEngine) {
				// the links are built before the embedded browser
			}
			List<Hyperlink> found = new ArrayList<Hyperlink>();
			links(shell, found);
			// Notifying MouseEnter directly runs the link's listeners without a real pointer.
			found.get(0).notifyListeners(SWT.MouseEnter, new Event());
			verify(statusLine).setMessage("http://127.0.0.1:8080/sr/open");
			found.get(0).notifyListeners(SWT.MouseExit, new Event());
			// This is a separate verification from the one above; it passes only if leaving the
			// link sets an empty message.
			verify(statusLine).setMessage("");
		} finally {
			shell.dispose();
		}
	}
}
