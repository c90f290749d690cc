/*
 * Wizard dialog whose shell is modeless and resizable and carries the hub's default shell icons.
 * Those icons are disposed together with the shell.
 */
package com.ibm.collaboration.realtime.addpartnerwizard;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * Sets the wizard to be non-modal and sets the icons 
 *
 */
public class NonmodalWizardDialog extends WizardDialog {
	public NonmodalWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
		// This replaces the style outright, so the dialog does not block its parent while it is
		// open.
		setShellStyle(SWT.DIALOG_TRIM | SWT.MODELESS | SWT.BORDER | SWT.TITLE
				| SWT.RESIZE | getDefaultOrientation());

	}

	/**
	 * @see org.eclipse.jface.window.Window#configureShell(Shell)
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
	
		// Set the default icons
		Image[] imgs = ImHub.getDefault().getShellImages();
		shell.setImages(imgs);
    	// The images are disposed when the shell is disposed.
    	shell.addDisposeListener(new SwtUtils.ResourceDisposer(imgs));
	}
}
