/*
 * Checks that the first-run customize wizard opens on the proxy page, cannot finish there, and can
 * finish after two steps forward bring it to the products search page. PlatformUI is statically
 * mocked so that the pages can build without a running workbench.
 */
package com.ibm.esupport.notification.ui.wizard;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/**
 * Job: the first-run customize wizard leads through the proxy and update settings to the search
 * for products, which only its last page may start.
 */
class CustomizeISAWizardTest {

	@Test
	void finishesOnlyOnTheLastPage() {
		Shell shell = new Shell(Display.getDefault());
		try (MockedStatic<PlatformUI> ui = mockStatic(PlatformUI.class)) {
			// With deep stubs, any chain of workbench calls returns further mocks instead of null.
			ui.when(PlatformUI::getWorkbench).thenReturn(mock(IWorkbench.class, RETURNS_DEEP_STUBS));
			CustomizeISAWizard wizard = new CustomizeISAWizard();
			WizardDialog dialog = new WizardDialog(shell, wizard);
			// create builds the dialog and its pages and shows the first page.
			dialog.create();
			assertTrue(dialog.getCurrentPage() instanceof ProxyPrefsPage);
			assertFalse(wizard.canFinish());
			// Two steps forward move from the proxy page, through the next page, to the last page.
			dialog.showPage(wizard.getNextPage(dialog.getCurrentPage()));
			dialog.showPage(wizard.getNextPage(dialog.getCurrentPage()));
			assertTrue(dialog.getCurrentPage() instanceof FindProductsPage);
			assertTrue(wizard.canFinish());
		} finally {
			shell.dispose();
		}
	}
}
