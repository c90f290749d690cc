/*
 * Edits a case description in the UpdateableTextBox of the case details view and presses Update
 * twice, checking after each press that the description read back through the case manager equals
 * the text just typed. The second round shows a later save replaces the earlier one.
 */
package com.ibm.esupport.managers.ui.details;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.esupport.managers.artifact.ArtifactManagerHelper;
import com.ibm.esupport.managers.casemgr.CaseManagerService;
import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.esupport.managers.ui.casemgr.handlers.NewCaseHandlerTest;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job: a case's description, edited in the case details and saved with Update, each time. */
class CaseDetailsViewTest {
	@TempDir
	Path root;

	@Test
	void eachUpdateSavesTheTextJustEntered() throws Exception {
		ArtifactManagerHelper.setArtifactRootParentDirectory(root.toFile());
		ICase c = CaseManagerService.getCaseManagerService().createNewCase("described");
		Shell shell = new Shell(Display.getDefault());
		try {
			// SWT.NULL is style 0, no style bits.
			DetailsView view = DetailsViewManager.getDetailsView(shell, SWT.NULL, c);
			view.update();
			UpdateableTextBox box = (UpdateableTextBox) NewCaseHandlerTest.find(view, UpdateableTextBox.class, null);
			for (String text : new String[] { "first", "second" }) {
				// The text area and button are reached as fields of the box, not through the
				// widget tree.
				box.contentTextArea.setText(text);
				// Fires the Update button's selection listeners directly, with no event object.
				box.updateButton.notifyListeners(SWT.Selection, null);
				// read again from the case store, as after a restart
				assertEquals(text, CaseManagerService.getCaseManagerService().getCase("described").getDescription());
			}
		} finally {
			shell.dispose();
		}
	}
}
