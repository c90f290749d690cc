/*
 * Checks Perspective.createInitialLayout against a mocked IPageLayout: a folder receives the
 * search view and that view is made non-closable. createFolder is stubbed for any arguments, and
 * the editor area's visibility is not checked here.
 */
package com.ibm.esupport.activity.findinfo;

import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewLayout;
import org.junit.jupiter.api.Test;

/** Job: the "Find information" perspective shows the search view, which the user cannot close. */
class PerspectiveTest {

	@Test
	void layoutShowsTheSearchView() {
		IPageLayout layout = mock(IPageLayout.class);
		IFolderLayout folder = mock(IFolderLayout.class);
		IViewLayout searchView = mock(IViewLayout.class);
		when(layout.createFolder(anyString(), anyInt(), anyFloat(), anyString())).thenReturn(folder);
		// The editor area id is returned so the perspective can place its folder relative to it.
		when(layout.getEditorArea()).thenReturn(IPageLayout.ID_EDITOR_AREA);
		// Only this view id returns searchView; any other id gets null from the mock.
		when(layout.getViewLayout("com.ibm.esupport.search.ui.views.SearchView")).thenReturn(searchView);

		new Perspective().createInitialLayout(layout);

		verify(folder).addView("com.ibm.esupport.search.ui.views.SearchView");
		verify(searchView).setCloseable(false);
	}
}
