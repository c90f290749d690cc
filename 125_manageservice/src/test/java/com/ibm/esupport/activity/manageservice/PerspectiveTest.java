/*
 * Checks Perspective.createInitialLayout against a mocked IPageLayout: the folder it creates holds
 * a placeholder for views opened later, and the editor area is hidden. No view is added, so only
 * the placeholder id is verified.
 */
package com.ibm.esupport.activity.manageservice;

import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.junit.jupiter.api.Test;

/** Job: the "Manage service" perspective keeps one folder for the views the helpers open in it. */
class PerspectiveTest {

	@Test
	void layoutReservesTheServiceFolder() {
		IPageLayout layout = mock(IPageLayout.class);
		IFolderLayout folder = mock(IFolderLayout.class);
		when(layout.createFolder(anyString(), anyInt(), anyFloat(), anyString())).thenReturn(folder);
		// The editor area id is returned so the perspective can place its folder relative to it.
		when(layout.getEditorArea()).thenReturn(IPageLayout.ID_EDITOR_AREA);

		new Perspective().createInitialLayout(layout);

		verify(folder).addPlaceholder("com.ibm.esupport.placeholder.View");
		verify(layout).setEditorAreaVisible(false);
	}
}
