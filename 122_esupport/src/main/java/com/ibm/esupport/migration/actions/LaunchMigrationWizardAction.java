/*
 * Opens the plug-in migration wizard in a WizardDialog with no parent shell and pages sized 500 by
 * 300. It does nothing when the workbench has no active window.
 */
package com.ibm.esupport.migration.actions;

import com.ibm.esupport.migration.wizard.wizards.PluginMigrationWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public class LaunchMigrationWizardAction extends Action {
	
	public void run() {
		// no active workbench window, nothing to launch from
		if(PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null) return;

		PluginMigrationWizard w = new PluginMigrationWizard();
		WizardDialog dialog = new WizardDialog(null, w);
		dialog.setPageSize(500,300);
		dialog.create();
		dialog.open();
	}
}
