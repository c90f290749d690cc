/*
 * Runs a three-page wizard: choosing updates, accepting the license, and a summary. Page order
 * comes from addPages through the default getNextPage. The one hook is that the summary's
 * setProviders runs when leaving a license page that was accepted. Finish appears only on the
 * summary, and cancel resets the checked state in the shared UpdateModel.
 */
package com.ibm.esupport.update.ui.wizards;

import com.ibm.esupport.client.update.core.model.UpdateModel;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class FindUpdatesWizard extends Wizard implements INewWizard {
	protected IWorkbench workbench;
	private UpdatesSelectionWizardPage updatesSelection;
	private LicenseWizardPage license;
	private SummaryWizardPage summaryPage;
		
	public FindUpdatesWizard(String title) {
		super();
		setWindowTitle(title);
	}
	public FindUpdatesWizard() {
		super();
	}
	
	public void addPages() {
		updatesSelection = new UpdatesSelectionWizardPage("ProductSelectionPage");
		license = new LicenseWizardPage("LicenseAcceptancePage");
		summaryPage = new SummaryWizardPage("SummaryPage");
		addPage(updatesSelection);
		addPage(license);	
		addPage(summaryPage);
	}
	
	/**
	 * A declined license leaves the summary unprepared, but super.getNextPage still names the
	 * summary as the next page.
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		if (page instanceof LicenseWizardPage) {
			if (license.isAccepted()) 
				summaryPage.setProviders();
		}
		return super.getNextPage(page);
	}
		
	public void createPageControls(Composite pageContainer) {
		super.createPageControls(pageContainer);
	}
			
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.setHelpAvailable(true);
	}
		
	public boolean performFinish() {
			return true;
	}
	
	/**
	 * Both earlier pages refuse Finish, so the base check that all pages are complete decides it
	 * only on the summary page.
	 */
	public boolean canFinish() {
		if(getContainer().getCurrentPage() == updatesSelection) {
			return false;
		}
		else if(getContainer().getCurrentPage() == license)
			return false;
		return super.canFinish();
	}
	
	public void setHelpAvailable(boolean b) {
		super.setHelpAvailable(b);
	}
	
	/**
	 * Clears all selections.
	 */
	public boolean performCancel() {
		// Resets the checked state of the shared model before the cancel proceeds.
		UpdateModel.getInstance().clearAllChecked();
		return super.performCancel();
	}
}
