package com.ibm.esupport.tools.launcher.ui;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ibm.esupport.tools.IToolAdapter;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.views.IViewDescriptor;
import org.eclipse.ui.views.IViewRegistry;
import org.junit.jupiter.api.Test;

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
}
