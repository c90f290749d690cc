/*
 * A WizardDialog that can be resized and maximized, and that uses the given title for its shell
 * when one is supplied.
 */
package com.ibm.esupport.remoteinstall.ui.wizard;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * A wizard dialog the user can resize, with the given window title.
 */
public class ResizableInstallWizardDialog extends WizardDialog {

	private final String title;

	public ResizableInstallWizardDialog(Shell parentShell, IWizard wizard, String title) {
		super(parentShell, wizard);
		// Adds RESIZE and MAX to the shell style before the shell is created.
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
		this.title = title;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// A null title leaves the shell text as the superclass set it.
		if (title != null)
			newShell.setText(title);
	}
}
