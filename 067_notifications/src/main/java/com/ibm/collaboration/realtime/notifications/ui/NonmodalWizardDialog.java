/*
 * Wizard dialog whose shell is modeless, closable, bordered, titled and resizable, and keeps the
 * default orientation, so other windows stay usable while it is open.
 */
package com.ibm.collaboration.realtime.notifications.ui;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class NonmodalWizardDialog extends WizardDialog {

	public NonmodalWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);

		setShellStyle(SWT.CLOSE | SWT.MODELESS | SWT.BORDER | SWT.TITLE
				| SWT.RESIZE | getDefaultOrientation());
	}
}
