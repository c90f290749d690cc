/*
 * Runs a four-page JFace wizard: product selection, optional tool selection, license acceptance
 * and a summary. getNextPage skips the tool page when toolSelection reports no tools after its
 * setProviders call. It calls summaryPage.setProviders only when leaving an accepted license page.
 * Finish is blocked on the first three pages, and cancel resets the checked state of the shared
 * UpdateModel.
 */
package com.ibm.esupport.update.ui.wizards;

import com.ibm.esupport.client.update.core.model.UpdateModel;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class FindNewProductsWizard extends Wizard implements INewWizard {
	protected IWorkbench workbench;
	private ProductsSelectionWizardPage prodSelection;
	private ToolSelectionWizardPage toolSelection;
	private LicenseWizardPage license;
	private SummaryWizardPage summaryPage;

	public FindNewProductsWizard(String title) {
		super();
		setWindowTitle(title);
	}
	public FindNewProductsWizard() {
		super();
		setWindowTitle("");
	}

	public void addPages() {
		// Pages are added in this order, and super.getNextPage follows it for every page that
		// getNextPage does not handle itself, such as the tool page leading to the license page.
		prodSelection = new ProductsSelectionWizardPage("ProductSelectionPage");
		toolSelection = new ToolSelectionWizardPage("ToolsSelectionPage");
		license = new LicenseWizardPage("LicenseAcceptancePage");
		summaryPage = new SummaryWizardPage("SumaryPage");		
		addPage(prodSelection);
		addPage(toolSelection);
		addPage(license);		
		addPage(summaryPage);
	}

	/**
	 * From the product page, setProviders must run on the tool page before hasTools is asked. From
	 * the license page, the summary is prepared only if accepted, and navigation then falls
	 * through to the default order.
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		if (page instanceof ProductsSelectionWizardPage) {
			toolSelection.setProviders();
			if (toolSelection.hasTools()) return toolSelection;			
			return license;
		} 
		else if (page instanceof LicenseWizardPage) {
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
	 * Returning false on the selection, tool and license pages means Finish is offered only on the
	 * summary page, and there only if the base check that every page is complete passes.
	 */
	public boolean canFinish() {
		if (getContainer().getCurrentPage() == prodSelection) {
			return false;
		} 
		else if (getContainer().getCurrentPage() == toolSelection) {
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
		// UpdateModel is reached through a shared getInstance, so its checked state is reset here
		// before the cancel goes on.
		UpdateModel.getInstance().clearAllChecked();
		return super.performCancel();
	}
}
