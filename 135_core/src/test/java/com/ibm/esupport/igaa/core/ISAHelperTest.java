/*
 * Checks that the helper classes open the expected views and perspective and announce the
 * troubleshooter step, using a deep-stubbed workbench returned by a mocked PlatformUI. A second
 * test checks that the search view builds its query URL from a system property and gives no URL
 * for blank text.
 */
package com.ibm.esupport.igaa.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Answers.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ibm.esupport.search.ui.views.SearchView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/** Job: the guided pages open the support assistant's views and perspectives through the helpers. */
class ISAHelperTest {

	/**
	 * Drains only the events already queued and returns as soon as none is left, without sleeping.
	 */
	private static void runQueued(Display display) {
		while (display.readAndDispatch()) {
		}
	}

	@Test
	void helpersOpenViewsPerspectivesAndSteps() throws Exception {
		Display display = Display.getDefault();
		// Deep stubs return the same mock for a repeated call chain, so the window and page taken
		// here are the ones the helpers reach.
		IWorkbench workbench = mock(IWorkbench.class, RETURNS_DEEP_STUBS);
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		IWorkbenchPage page = window.getActivePage();
		// The real display is returned, so any work posted to it through the workbench runs when
		// the queue is drained.
		when(workbench.getDisplay()).thenReturn(display);
		when(page.showView("com.ibm.esupport.igaa.ui.IGAAPrimaryView")).thenReturn(mock(org.eclipse.ui.IViewPart.class));
		List<Object> steps = new ArrayList<Object>();
		// Records each change as "property:newValue"; the listener is registered on the class
		// itself.
		ISAGuidedTroubleshooterHelper.addPropertyChangeListener(e -> steps.add(e.getProperty() + ":" + e.getNewValue()));
		try (MockedStatic<PlatformUI> ui = mockStatic(PlatformUI.class)) {
			ui.when(PlatformUI::getWorkbench).thenReturn(workbench);

			new ISAServiceHelper().openServiceRequestView();
			new ISACaseManagerHelper().openCaseManagerView();
			new ISAGuidedTroubleshooterHelper().openGuidedTroubleshooterView("step42");
			// The queue is drained once, after all three calls, so the verifications see any
			// deferred work.
			runQueued(display);

			verify(page).showView("XSR.view");
			verify(page).showView("com.ibm.esupport.managers.ui.CaseManagerView");
			verify(workbench).showPerspective("com.ibm.esupport.activity.analyzeproblem.Perspective", window);
			// Exactly one event is expected: the step change carrying "step42".
			assertEquals(List.of("StepChange:step42"), steps);
		}
	}

	@Test
	void searchViewAsksTheSupportSite() {
		Shell shell = new Shell(Display.getDefault());
		// Supplies the search base URL; it is cleared in finally so other tests do not see it.
		System.setProperty("isa.search.url", "http://127.0.0.1:8080/support/search");
		try {
			SearchView view = new SearchView();
			view.createPartControl(shell);
			view.setSearchText("out of memory");
			// The text is appended as parameter q, with spaces encoded as '+'.
			assertEquals("http://127.0.0.1:8080/support/search?q=out+of+memory", view.getSearchURL().toString());
			view.setSearchText(" ");
			// Whitespace-only search text gives no URL at all.
			assertEquals(null, view.getSearchURL());
		} finally {
			System.clearProperty("isa.search.url");
			shell.dispose();
		}
	}
}
