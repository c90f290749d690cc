package com.ibm.esupport.remoteinstall.ui.uninstall;

import com.ibm.esupport.remoteinstall.ui.model.BaseFeatureModel;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;

import java.util.ArrayList;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard that shows the status of the uninstalled features.
 * 
 */
public class UninstallStatusWizard extends Wizard implements INewWizard {

	/** The status page. */
	private UninstallStatusWizardPage statusPage;

	/** the statuses. */
	private ArrayList<BaseFeatureModel> statuses;

	/**
	 * Constructor for UninstallStatusWizard.
	 * 
	 * @param name
	 *            the name
	 * @param statusArray
	 *            the status array
	 */
	public UninstallStatusWizard(String name,
			ArrayList<BaseFeatureModel> statusArray) {
		setWindowTitle(name);
		// The list is stored as given. The no-argument constructor leaves it null and sets no
		// title, so addPages then passes null to the status page.
		statuses = statusArray;
	}

	/**
	 * Constructor for UninstallStatusWizard.
	 */
	public UninstallStatusWizard() {
	}

	/**
	 * Add the status page
	 */
	public void addPages() {
		statusPage = new UninstallStatusWizardPage(Messages
				.getString("StatusWizard.0"), statuses);
		addPage(statusPage);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see Wizard#performFinish()
	 */
	public boolean performFinish() {
		// Clears the shared selection so the next uninstall wizard starts empty.
		UninstallFeaturesWizard.getSelectedFeaturesToUninstall().clear();
		return true;
	}

	/**
	 * init init method overriden
	 * 
	 * @param workbench
	 *            the workbench object to open the wizard
	 * @param selection
	 *            the selection object
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Opening this wizard through the workbench clears the shared selection at once.
		this.performFinish();
	}

	public boolean performCancel() {
		// Cancelling also clears the shared selection.
		UninstallFeaturesWizard.getSelectedFeaturesToUninstall().clear();
		return super.performCancel();
	}

}
