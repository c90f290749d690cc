/*
 * Tests AsyncPerspectiveRunner against a Mockito-built workbench. The tests check that a tool's
 * perspective is cloned, or added as a model perspective when no clone comes back. They check that
 * the result view opens with the tool's string as its secondary id, and that run finds a
 * single-instance view with no secondary id. The last test uses a real SWT shell to check that
 * StandAloneResultView's output combo is filled and enabled again after a failed launch. Each test
 * builds its own mocks, so no state is shared between tests.
 */
package com.ibm.esupport.tools.launcher.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ibm.esupport.tools.IToolAdapter;

import java.io.File;
import java.util.HashMap;

import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.views.IViewDescriptor;
import org.eclipse.ui.internal.registry.PerspectiveRegistry;
import org.eclipse.ui.views.IViewRegistry;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

/** Job: each running tool gets its own clone of the tool perspective, showing its result view. */
class AsyncPerspectiveRunnerTest {

	@Test
	void toolRunsInItsOwnPerspectiveWithItsResultView() throws Exception {
		IWorkbench bench = mock(IWorkbench.class);
		IPerspectiveRegistry perspectives = mock(IPerspectiveRegistry.class);
		IViewRegistry views = mock(IViewRegistry.class);
		IWorkbenchWindow window = mock(IWorkbenchWindow.class);
		IWorkbenchPage page = mock(IWorkbenchPage.class);
		IPerspectiveDescriptor base = mock(IPerspectiveDescriptor.class);
		IPerspectiveDescriptor clone = mock(IPerspectiveDescriptor.class);
		IViewDescriptor output = mock(IViewDescriptor.class);
		IToolAdapter tool = mock(IToolAdapter.class);
		// The clone's id joins the base perspective id and the tool's toString with a slash. Each
		// test builds it the same way the runner is expected to.
		String cloneId = ActiveToolsPerspective.perspectiveId + "/" + tool;
		when(bench.getPerspectiveRegistry()).thenReturn(perspectives);
		when(bench.getViewRegistry()).thenReturn(views);
		when(bench.getActiveWorkbenchWindow()).thenReturn(window);
		when(perspectives.findPerspectiveWithId(ActiveToolsPerspective.perspectiveId)).thenReturn(base);
		// This stub matches only the exact label "Trace" and the base descriptor. With any other
		// arguments the call would return null.
		when(perspectives.clonePerspective(cloneId, "Trace", base)).thenReturn(clone);
		when(clone.getId()).thenReturn(cloneId);
		when(bench.showPerspective(cloneId, window)).thenReturn(page);
		when(page.getWorkbenchWindow()).thenReturn(window);
		when(views.find(StandAloneResultView.viewName)).thenReturn(output);
		// Allowing multiple instances is what leads the runner to open the view under the tool's
		// string as its secondary id, which is checked below.
		when(output.getAllowMultiple()).thenReturn(true);

		AsyncPerspectiveRunner runner = new AsyncPerspectiveRunner(bench, tool);
		runner.setView(StandAloneResultView.viewName);
		// The null argument and "trace.tool" go straight through. Only the label "Trace" has to
		// match the stubs.
		runner.create("Trace", null, "trace.tool");

		// The listener on the window is the runner's hook for perspective changes. Each of the
		// first two tests checks that it is registered.
		verify(window).addPerspectiveListener(any(IPerspectiveListener.class));
		verify(page).showView(StandAloneResultView.viewName, tool.toString(), IWorkbenchPage.VIEW_ACTIVATE);
	}

	/** The 4.18 workbench clones no perspective: the registry takes a perspective of the clone's id. */
	@Test
	void cloneIsAddedWhereTheWorkbenchClonesNone() throws Exception {
		IWorkbench bench = mock(IWorkbench.class);
		// The internal PerspectiveRegistry class is mocked because addPerspective, which is
		// verified below, is declared there and not on IPerspectiveRegistry.
		PerspectiveRegistry perspectives = mock(PerspectiveRegistry.class);
		IWorkbenchWindow window = mock(IWorkbenchWindow.class);
		IWorkbenchPage page = mock(IWorkbenchPage.class);
		IPerspectiveDescriptor clone = mock(IPerspectiveDescriptor.class);
		IToolAdapter tool = mock(IToolAdapter.class);
		String cloneId = ActiveToolsPerspective.perspectiveId + "/" + tool;
		when(bench.getPerspectiveRegistry()).thenReturn(perspectives);
		when(bench.getActiveWorkbenchWindow()).thenReturn(window);
		// clonePerspective is not stubbed, so Mockito returns null for it. The runner must then
		// fall back to adding a model perspective and looking it up by the clone's id.
		when(perspectives.findPerspectiveWithId(ActiveToolsPerspective.perspectiveId)).thenReturn(mock(IPerspectiveDescriptor.class));
		when(perspectives.findPerspectiveWithId(cloneId)).thenReturn(clone);
		when(clone.getId()).thenReturn(cloneId);
		when(bench.showPerspective(cloneId, window)).thenReturn(page);
		when(page.getWorkbenchWindow()).thenReturn(window);

		new AsyncPerspectiveRunner(bench, tool).create("Trace", null, "trace.tool");

		// The captor records the MPerspective model that was passed in, so its id and label can be
		// checked.
		ArgumentCaptor<MPerspective> model = ArgumentCaptor.forClass(MPerspective.class);
		verify(perspectives).addPerspective(model.capture());
		assertEquals(cloneId, model.getValue().getElementId());
		assertEquals("Trace", model.getValue().getLabel());
		verify(window).addPerspectiveListener(any(IPerspectiveListener.class));
	}

	/** A tool's view that allows one instance is open with no secondary id: run reaches it there. */
	@Test
	void runReachesAViewThatAllowsOneInstance() {
		IWorkbench bench = mock(IWorkbench.class);
		IPerspectiveRegistry perspectives = mock(IPerspectiveRegistry.class);
		IViewRegistry views = mock(IViewRegistry.class);
		IWorkbenchWindow window = mock(IWorkbenchWindow.class);
		IWorkbenchPage page = mock(IWorkbenchPage.class);
		// A plain mock answers false to getAllowMultiple, so this descriptor describes a view that
		// allows one instance.
		IViewDescriptor single = mock(IViewDescriptor.class);
		IViewReference reference = mock(IViewReference.class);
		IViewPart view = mock(IViewPart.class);
		IToolAdapter tool = mock(IToolAdapter.class);
		when(bench.getPerspectiveRegistry()).thenReturn(perspectives);
		when(bench.getViewRegistry()).thenReturn(views);
		when(bench.getActiveWorkbenchWindow()).thenReturn(window);
		when(window.getActivePage()).thenReturn(page);
		// Only the clone's id is stubbed here, so run finds the perspective that already exists
		// and does not create it again.
		when(perspectives.findPerspectiveWithId(ActiveToolsPerspective.perspectiveId + "/" + tool))
				.thenReturn(mock(IPerspectiveDescriptor.class));
		when(views.find("tool.view")).thenReturn(single);
		// The reference is found only with a null secondary id. A lookup with the tool's string
		// would return null, and execute would not receive this view.
		when(page.findViewReference("tool.view", null)).thenReturn(reference);
		when(reference.getView(false)).thenReturn(view);

		IViewPart[] executed = new IViewPart[1];
		// Overriding execute records the part the runner hands over, instead of launching a tool.
		AsyncPerspectiveRunner runner = new AsyncPerspectiveRunner(bench, tool) {
			protected void execute(IViewPart part, String label) {
				executed[0] = part;
			}
		};
		runner.setView("tool.view");
		runner.run();
		assertSame(view, executed[0]);
	}

	/** After a failed launch, the artifacts of a later run in the same output view can be picked. */
	@Test
	void artifactsOfALaterRunCanBePickedAfterAFailedLaunch() {
		// A real Shell on the default Display is needed because the view builds real SWT widgets.
		// The finally block disposes it even if an assertion fails.
		Shell shell = new Shell(Display.getDefault());
		try {
			StandAloneResultView view = new StandAloneResultView();
			view.createPartControl(shell);
			// The failed launch comes first, so the later tool result must re-enable the combo
			// that the failure left behind.
			view.setLaunchFailed(null, "Trace", new Exception("no such command"));
			HashMap<String, Object> artifacts = new HashMap<String, Object>();
			artifacts.put("report", new File("report.html"));
			view.setToolResult(0, artifacts);

			Combo outputs = find(shell);
			// One item matches the single report artifact.
			assertEquals(1, outputs.getItemCount());
			assertTrue(outputs.getEnabled());
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Searches depth-first through nested composites and returns the first Combo it meets, or null
	 * if there is none.
	 */
	private static Combo find(Composite parent) {
		for (Control c : parent.getChildren()) {
			Combo found = c instanceof Combo ? (Combo) c : c instanceof Composite ? find((Composite) c) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
