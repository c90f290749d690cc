package com.ibm.esupport.tools.launcher.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ibm.esupport.tools.IToolAdapter;

import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IPerspectiveRegistry;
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
		String cloneId = ActiveToolsPerspective.perspectiveId + "/" + tool;
		when(bench.getPerspectiveRegistry()).thenReturn(perspectives);
		when(bench.getViewRegistry()).thenReturn(views);
		when(bench.getActiveWorkbenchWindow()).thenReturn(window);
		when(perspectives.findPerspectiveWithId(ActiveToolsPerspective.perspectiveId)).thenReturn(base);
		when(perspectives.clonePerspective(cloneId, "Trace", base)).thenReturn(clone);
		when(clone.getId()).thenReturn(cloneId);
		when(bench.showPerspective(cloneId, window)).thenReturn(page);
		when(page.getWorkbenchWindow()).thenReturn(window);
		when(views.find(StandAloneResultView.viewName)).thenReturn(output);
		when(output.getAllowMultiple()).thenReturn(true);

		AsyncPerspectiveRunner runner = new AsyncPerspectiveRunner(bench, tool);
		runner.setView(StandAloneResultView.viewName);
		runner.create("Trace", null, "trace.tool");

		verify(window).addPerspectiveListener(any(IPerspectiveListener.class));
		verify(page).showView(StandAloneResultView.viewName, tool.toString(), IWorkbenchPage.VIEW_ACTIVATE);
	}

	/** The 4.18 workbench clones no perspective: the registry takes a perspective of the clone's id. */
	@Test
	void cloneIsAddedWhereTheWorkbenchClonesNone() throws Exception {
		IWorkbench bench = mock(IWorkbench.class);
		PerspectiveRegistry perspectives = mock(PerspectiveRegistry.class);
		IWorkbenchWindow window = mock(IWorkbenchWindow.class);
		IWorkbenchPage page = mock(IWorkbenchPage.class);
		IPerspectiveDescriptor clone = mock(IPerspectiveDescriptor.class);
		IToolAdapter tool = mock(IToolAdapter.class);
		String cloneId = ActiveToolsPerspective.perspectiveId + "/" + tool;
		when(bench.getPerspectiveRegistry()).thenReturn(perspectives);
		when(bench.getActiveWorkbenchWindow()).thenReturn(window);
		when(perspectives.findPerspectiveWithId(ActiveToolsPerspective.perspectiveId)).thenReturn(mock(IPerspectiveDescriptor.class));
		when(perspectives.findPerspectiveWithId(cloneId)).thenReturn(clone);
		when(clone.getId()).thenReturn(cloneId);
		when(bench.showPerspective(cloneId, window)).thenReturn(page);
		when(page.getWorkbenchWindow()).thenReturn(window);

		new AsyncPerspectiveRunner(bench, tool).create("Trace", null, "trace.tool");

		ArgumentCaptor<MPerspective> model = ArgumentCaptor.forClass(MPerspective.class);
		verify(perspectives).addPerspective(model.capture());
		assertEquals(cloneId, model.getValue().getElementId());
		assertEquals("Trace", model.getValue().getLabel());
		verify(window).addPerspectiveListener(any(IPerspectiveListener.class));
	}
}
