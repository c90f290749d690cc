/*
 * Checks that SelectPluginsPage labels its folder field by the version chosen on
 * MigrationMainPage. Choosing version 3 shows the installation directory label; choosing 4 changes
 * the same label to the workspace directory and sets the workspace default under the user's home.
 * The two pages are never linked in the test, so the choice reaches the page through state set by
 * toggleVersion. Every ISALocalSite built during the test is a mock reporting no installed
 * features.
 */
package com.ibm.esupport.migration.wizard.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.when;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.ISALocalSite;
import com.ibm.esupport.internal.migration.nls.UIStrings;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.mockito.MockedConstruction;

/** Job: the migration wizard's add-on page asks for the folder of the version chosen on the first page. */
class MigrationWizardTest {

	/**
	 * Depth-first search for the first Label whose text ends with "folder:", or null if none.
	 */
	private static Label folderLabel(Composite parent) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Label && ((Label) c).getText().endsWith("folder:")) return (Label) c;
			if (c instanceof Composite && folderLabel((Composite) c) != null) return folderLabel((Composite) c);
		}
		return null;
	}

	@Test
	void addOnPageAsksForTheFolderOfTheChosenVersion() {
		Shell shell = new Shell(Display.getDefault());
		// The local site, which the platform's update configuration holds, has no features installed.
		try (MockedConstruction<ISALocalSite> site = mockConstruction(ISALocalSite.class,
				(s, c) -> when(s.getInstalledFeatures(anyBoolean(), any())).thenReturn(new IISAFeature[0]))) {
			MigrationMainPage main = new MigrationMainPage(null, null);
			SelectPluginsPage page = new SelectPluginsPage(null, null);
			// Chosen before createControl, so the page is built with the version 3 label.
			main.toggleVersion(3);
			page.createControl(shell);
			Label label = folderLabel(shell);
			assertEquals(UIStrings.INSTALLATION_DIRECTORY, label.getText());

			// The label already on screen is updated in place after the version changes.
			main.toggleVersion(4);
			assertEquals(UIStrings.WORKSPACE_DIRECTORY, label.getText());
			// The default is built with "/" after the user.home property, e.g.
			// "/home/u/IBM/isav4".
			assertEquals(System.getProperty("user.home") + "/IBM/isav4", SelectPluginsPage.getWorkspaceDir());
			page.dispose();
		} finally {
			shell.dispose();
		}
	}
}
