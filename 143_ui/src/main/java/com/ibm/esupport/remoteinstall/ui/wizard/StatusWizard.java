/*
 * Wizard with a single status page built from the given list of BaseFeatureModel entries and the
 * update flag; init, finishing and cancelling each clear the shared selected-products model held
 * by WizardUpdate.
 */
package com.ibm.esupport.remoteinstall.ui.wizard;

import com.ibm.esupport.remoteinstall.ui.model.BaseFeatureModel;
import com.ibm.esupport.remoteinstall.ui.model.WizardUpdate;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;

import java.util.ArrayList;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * The status wizard
 */

public class StatusWizard extends Wizard implements INewWizard {

	private StatusWizardPage statusPage;
    private final ArrayList<BaseFeatureModel> statuses;
    private final boolean update;
	
	/**
	 * The status wizard
	 */
	public StatusWizard(final String title, final ArrayList<BaseFeatureModel> statusList, final boolean update) {
		setWindowTitle(title);
		this.update = update;
		// A null list becomes an empty one, so the page and getStatuses never see null.
		statuses = statusList == null ? new ArrayList<BaseFeatureModel>() : statusList;
	}

	/**
	 * Adds the pages to the wizard.
	 */
	public void addPages() {
		statusPage = new StatusWizardPage(Messages.getString("StatusWizard.0"), statuses, update); //$NON-NLS-1$
		addPage(statusPage);
	}

	/**
	 * Perform any operations when the wizard is finished.
	 */
	public boolean performFinish() {
		WizardUpdate.getInstance().getSelectedBaseFeatureModel().clear();
		return true;
	}

	/* (non-Javadoc)
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Clearing here makes the wizard start with an empty shared selection.
		this.performFinish();		
	}

	public boolean performCancel() {
		WizardUpdate.getInstance().getSelectedBaseFeatureModel().clear();
		// Clears the selection before Wizard's own cancel handling decides whether to close.
		return super.performCancel();
	}
    public ArrayList<BaseFeatureModel> getStatuses() {
		return statuses;
	}
}
