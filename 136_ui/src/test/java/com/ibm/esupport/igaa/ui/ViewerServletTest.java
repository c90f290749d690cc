/*
 * Exercises the viewer servlet through mocked requests and responses. A preference POST sets the
 * content level that later pages carry, a sidebar GET lists the steps as links, and an unknown
 * step is refused. Helper calls through /do are then made against a deep-stubbed workbench: an
 * offered call succeeds and one no page offers is refused.
 */
package com.ibm.esupport.igaa.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Answers.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/** Job: the guided views load their pages from /viewer, whose links reach the helpers. */
class ViewerServletTest {

	/**
	 * Every GET in a test writes into this one buffer, so its text accumulates across calls.
	 */
	private final StringWriter body = new StringWriter();

	/**
	 * Builds a request from a path and name/value pairs taken two at a time; parameters not given
	 * stay null, which the servlet treats as absent.
	 */
	private HttpServletResponse send(boolean post, String path, String... params) throws Exception {
		HttpServletRequest req = mock(HttpServletRequest.class);
		when(req.getPathInfo()).thenReturn(path);
		for (int i = 0; i < params.length; i += 2)
			when(req.getParameter(params[i])).thenReturn(params[i + 1]);
		HttpServletResponse resp = mock(HttpServletResponse.class);
		when(resp.getWriter()).thenReturn(new PrintWriter(body));
		if (post)
			new ViewerServlet().doPost(req, resp);
		else
			new ViewerServlet().doGet(req, resp);
		return resp;
	}

	@Test
	void pagesListStepsAndLinksCallHelpers() throws Exception {
		// The primary view sends the content level; the pages then carry it.
		verify(send(true, null, "action", "preference", "content-level", "1")).setStatus(204);
		// "x" fails the check, gives 400 and leaves the kept level at "1".
		verify(send(true, null, "action", "preference", "content-level", "x")).sendError(400);
		// With the service step open, the sidebar links every step to the troubleshooter helper
		// and lists that step's helper actions.
		send(false, "/sidebar", "c", "managed_service_request");
		String page = body.toString();
		// The level comes from the earlier POST, because the field is static and outlives each
		// servlet instance.
		assertTrue(page.contains("<body class=\"level1\">"), page);
		assertTrue(page.contains("method=openGuidedTroubleshooterView&amp;arg=tools"), page);
		assertTrue(page.contains("helper=ISAServiceHelper&amp;method=openCollectorView"), page);
		// An unknown pageId matches no step, so steps() yields null and the GET gives 404.
		verify(send(false, null, "pageId", "nope")).sendError(404);

		Display display = Display.getDefault();
		IWorkbench workbench = mock(IWorkbench.class, RETURNS_DEEP_STUBS);
		IWorkbenchPage wbPage = workbench.getActiveWorkbenchWindow().getActivePage();
		when(workbench.getDisplay()).thenReturn(display);
		try (MockedStatic<PlatformUI> ui = mockStatic(PlatformUI.class)) {
			ui.when(PlatformUI::getWorkbench).thenReturn(workbench);
			// openCollectorView is listed among the actions, so the call passes the offered check,
			// runs through reflection and answers 204.
			verify(send(false, "/do", "helper", "ISAServiceHelper", "method", "openCollectorView")).setStatus(204);
			// A helper call that no page offers is refused.
			verify(send(false, "/do", "helper", "ISACaseManagerHelper", "method", "openDialog", "arg", "x")).sendError(404);
			// Queued events are drained so that work posted to the display by the helper has run
			// before the verification.
			while (display.readAndDispatch()) {
			}
			verify(wbPage).showView("com.ibm.esupport.autopd.ui.DataCollectorView");
		}
	}
}
