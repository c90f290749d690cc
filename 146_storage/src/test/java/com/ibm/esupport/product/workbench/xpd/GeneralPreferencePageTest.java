/*
 * Builds the General preference page in a real shell, with PlatformUI, the API preference store
 * and the workbench plug-in mocked. It then presses OK and checks that a save interval already in
 * the plug-in's store survives being loaded into the page's field and written back.
 */
package com.ibm.esupport.product.workbench.xpd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.util.PrefUtil;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/** Job: Window > Preferences > General, then Apply and Close. */
class GeneralPreferencePageTest {

	@Test
	void applyAndCloseStoresTheGeneralSettings() {
		Shell shell = new Shell(Display.getDefault());
		PreferenceStore store = new PreferenceStore();
		// The page should load this value into its field and write the same value back on OK.
		store.setValue("WORKBENCH_SAVE_INTERVAL", 7);
		try (MockedStatic<PlatformUI> ui = mockStatic(PlatformUI.class);
				MockedStatic<PrefUtil> prefs = mockStatic(PrefUtil.class);
				MockedStatic<WorkbenchPlugin> workbench = mockStatic(WorkbenchPlugin.class)) {
			IWorkbench wb = mock(IWorkbench.class, RETURNS_DEEP_STUBS);
			// An empty window array, so code on the page that walks the workbench windows has
			// nothing to visit.
			when(wb.getWorkbenchWindows()).thenReturn(new IWorkbenchWindow[0]);
			ui.when(PlatformUI::getWorkbench).thenReturn(wb);
			prefs.when(PrefUtil::getAPIPreferenceStore).thenReturn(new PreferenceStore());
			WorkbenchPlugin plugin = mock(WorkbenchPlugin.class);
			// The save-interval setting is read from and written to this store, so the assertion
			// below checks it.
			when(plugin.getPreferenceStore()).thenReturn(store);
			workbench.when(WorkbenchPlugin::getDefault).thenReturn(plugin);
			GeneralPreferencePage page = new GeneralPreferencePage();
			page.createControl(shell);
			assertTrue(page.performOk());
			assertEquals(7, store.getInt("WORKBENCH_SAVE_INTERVAL"));
		} finally {
			shell.dispose();
		}
	}
}
