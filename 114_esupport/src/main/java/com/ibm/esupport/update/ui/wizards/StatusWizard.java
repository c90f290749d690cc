/*
 * Wraps a single StatusWizardPage that lists per-feature install results; finishing always
 * succeeds and does nothing more. The restart answer comes from that page, so restartNeeded may be
 * called only after addPages has created it.
 */
package com.ibm.esupport.update.ui.wizards;

import com.ibm.esupport.client.update.core.ISAFeatureStatus;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class StatusWizard extends Wizard implements INewWizard {
	private StatusWizardPage statusPage;
	private ISAFeatureStatus statuses;

	public StatusWizard(String title, ISAFeatureStatus statuses) {
		setWindowTitle(title);
		this.statuses = statuses;
	}
	
	public StatusWizard() { }

	public void addPages() {
		statusPage = new StatusWizardPage("StatusPage", statuses);
		addPage(statusPage);

	}
	public boolean performFinish() {
		return true;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {	
	}
	
	public boolean restartNeeded(){
		return statusPage.getRestartNeeded();
	}

}
