/*
 * Runs a three-page wizard: installed products, license acceptance and a summary. The
 * installed-products page always leads to the license page. Leaving the license page calls
 * summaryPage.setProviders only when the license was accepted. Finish is disabled until the
 * summary page, and cancel resets the checked state in the shared UpdateModel.
 */
package com.ibm.esupport.update.ui.wizards;

import com.ibm.esupport.client.update.core.model.UpdateModel;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class FindNewToolsWizard extends Wizard implements INewWizard {
	protected IWorkbench workbench;
	private ProductsInstalledWizardPage prodInstalled;
	private LicenseWizardPage license;
	private SummaryWizardPage summaryPage;

	public FindNewToolsWizard(String title) {
		super();
		setWindowTitle(title);
	}
	/**
	 * Unlike the titled constructor, this one sets no window title.
	 */
	public FindNewToolsWizard() {
		super();
	}

	public void addPages() {
		prodInstalled = new ProductsInstalledWizardPage("InstalledProductsPage");
		license = new LicenseWizardPage("LicenseAcceptancePage");
		summaryPage = new SummaryWizardPage("SummaryPage");		
		addPage(prodInstalled);
		addPage(license);		
		addPage(summaryPage);
	}

	/**
	 * An accepted license prepares the summary before super.getNextPage returns it as the page
	 * after the license page.
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		if (page instanceof LicenseWizardPage) {
			if (license.isAccepted()) 
				summaryPage.setProviders();
		}
		else if (page instanceof ProductsInstalledWizardPage) {
			return license;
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
	 * Only the summary page can finish, and only when the base check finds every page complete.
	 */
	public boolean canFinish() {
		if (getContainer().getCurrentPage() == prodInstalled) {
			return false;
		} 		
		else if (getContainer().getCurrentPage() == license) {
			return false;
		}
		return super.canFinish();
	}

	public void setHelpAvailable(boolean b) {
		super.setHelpAvailable(b);
	}

	/**
	 * Clears all selections.
	 */
	public boolean performCancel() {
		// The model is shared through getInstance, so cancelling resets its checked state before
		// the dialog closes.
		UpdateModel.getInstance().clearAllChecked();
		return super.performCancel();
	}
}
