/*
 * Checks ProductWorkbenchAdvisor's initial perspective, then follows SidebarHelper's events
 * through one recording listener. The steps are two perspective activations, one guide opened with
 * the workbench mocked, and one activation after the listener is removed. Each event is recorded
 * as property=newValue, so the expected list shows the order and contexts received. The last
 * activation must add nothing.
 */
package com.ibm.esupport.product.workbench.xpd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.ibm.esupport.product.workbench.xpd.NewDefaultWindowWorkbenchWindowAdvisor.SidebarHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/** Job: the start opens on the activities, and the sidebar follows the active perspective. */
class SidebarHelperTest {

	@Test
	void sidebarIsToldOfPerspectivesAndGuides() throws Exception {
		assertEquals("com.ibm.esupport.activity.analyzeproblem.Perspective",
				new ProductWorkbenchAdvisor().getInitialWindowPerspectiveId());

		final List<Object> contexts = new ArrayList<Object>();
		// Records strings such as "PerspectiveActivated=null".
		IPropertyChangeListener sidebar = event -> contexts.add(event.getProperty() + "=" + event.getNewValue());
		// SidebarHelper's list is static, so this listener stays registered for other code until
		// it is removed below.
		SidebarHelper.addPropertyChangeListener(sidebar);
		IPerspectiveDescriptor manage = mock(IPerspectiveDescriptor.class);
		when(manage.getId()).thenReturn("com.ibm.esupport.activity.manageservice.Perspective");
		IPerspectiveDescriptor analyze = mock(IPerspectiveDescriptor.class);
		when(analyze.getId()).thenReturn("com.ibm.esupport.activity.analyzeproblem.Perspective");
		SidebarHelper.perspectiveActivated(manage);
		// Any perspective other than manage-service is recorded with a null context.
		SidebarHelper.perspectiveActivated(analyze);

		IWorkbench workbench = mock(IWorkbench.class);
		IWorkbenchWindow window = mock(IWorkbenchWindow.class);
		IWorkbenchPage page = mock(IWorkbenchPage.class);
		when(workbench.getActiveWorkbenchWindow()).thenReturn(window);
		when(window.getActivePage()).thenReturn(page);
		try (MockedStatic<PlatformUI> ui = mockStatic(PlatformUI.class)) {
			ui.when(PlatformUI::getWorkbench).thenReturn(workbench);
			// Opens the sidebar view, then fires an event that carries "collect_data" as its
			// context.
			SidebarHelper.openIGAASidebar("collect_data");
			org.mockito.Mockito.verify(page).showView("com.ibm.esupport.igaa.ui.IGAASidebarView");
		}
		SidebarHelper.removePropertyChangeListener(sidebar);
		// After removal this activation records nothing, so the expected list holds exactly three
		// entries.
		SidebarHelper.perspectiveActivated(manage);

		assertEquals("[PerspectiveActivated=managed_service_request, PerspectiveActivated=null, "
				+ "PerspectiveActivated=collect_data]", contexts.toString());
	}
}
