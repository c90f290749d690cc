/*
 * Builds a three-step wizard (product selection, license, summary) for installing agent features
 * and, on Finish, schedules one MirrorJob per selected product to copy it from its remote site
 * into the local mirror location from preferences. The selection lives in the WizardUpdate
 * singleton shared with the pages; cancelling clears it. canFinish and getNextPage compare against
 * page fields that addPages creates, so they rely on addPages having run.
 */
package com.ibm.esupport.remoteinstall.ui.wizard;

import com.ibm.esupport.client.update.core.ISAUpdateMutexRule;
import com.ibm.esupport.remoteinstall.mirror.MirrorJob;
import com.ibm.esupport.remoteinstall.ui.job.scheduleingrule.RemoteInstallRule;
import com.ibm.esupport.remoteinstall.ui.joblistener.InstallJobChangeListener;
import com.ibm.esupport.remoteinstall.ui.model.BaseFeatureModel;
import com.ibm.esupport.remoteinstall.ui.model.WizardUpdate;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;
import com.ibm.esupport.remoteinstall.ui.preferences.PreferenceManager;

import java.util.logging.Logger;

import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.progress.IProgressConstants;

public class AgentFeatureInstallWizard extends Wizard implements INewWizard {

    private static final String className = "com.ibm.esupport.remoteinstall.ui.wizard.AgentFeatureInstallWizard"; //$NON-NLS-1$ 

    private static final Logger logger = Logger.getLogger(AgentFeatureInstallWizard.className);

    private ProductsSelectionWizardPage  prodSelection;
    private LicenseWizardPage license;
    private SummaryWizardPage summaryPage;

    /**
     * Preference singleton read in performFinish for the local mirror location.
     */
    PreferenceManager prefMan;

    /**
     * Constructor for AgentFeatureInstallWizard.
     */
    public AgentFeatureInstallWizard(String title) {

        super();
        setWindowTitle(title);
        prefMan = PreferenceManager.getInstance();;

    }

    /**
     * Adding the page to the wizard.
     */

    @Override
    public void addPages() {

        AgentFeatureInstallWizard.logger.entering(AgentFeatureInstallWizard.className, "addPages" ); //$NON-NLS-1$)

        // Passes false as the second argument, where the update wizard passes true.
        prodSelection = new ProductsSelectionWizardPage(Messages.getString("AgentFeatureInstallWizard.3"),false); //$NON-NLS-1$

        license = new LicenseWizardPage(Messages.getString("AgentFeatureInstallWizard.4"), Messages.getString("AgentFeatureInstallWizard.5"), null); //$NON-NLS-1$  //$NON-NLS-2$

        summaryPage = new SummaryWizardPage(Messages.getString("AgentFeatureInstallWizard.6")); //$NON-NLS-1$

        addPage(prodSelection);

        addPage(license);

        addPage(summaryPage);

        AgentFeatureInstallWizard.logger.exiting(AgentFeatureInstallWizard.className, "addPages"); //$NON-NLS-1$)


    }


    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {

        AgentFeatureInstallWizard.logger.entering(AgentFeatureInstallWizard.className, "init", new Object[] {workbench, selection} ); //$NON-NLS-1$
        // Only turns on the wizard's help button; the workbench and selection are just logged.
        setHelpAvailable(true);
        AgentFeatureInstallWizard.logger.exiting(AgentFeatureInstallWizard.className, "init" ); //$NON-NLS-1$

	}

	/**
	 * This method is called when 'Finish' button is pressed in wizard. It will download and mirror the agent.
	 *
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	@Override
	public boolean performFinish() {

	    // Logging
	    AgentFeatureInstallWizard.logger.entering(AgentFeatureInstallWizard.className, "performFinish" ); //$NON-NLS-1$

	    // more info from wizard : selected products, licences, etc
        final BaseFeatureModel[] products = WizardUpdate.getInstance().getSelectedBaseFeatureModel().getSelectedProducts();
        final MirrorJob[] installJobs = new MirrorJob[products.length];
        // One listener is shared by all jobs and is given the array they are stored in; false is
        // the flag the update wizard sets to true.
        InstallJobChangeListener installWatcher = new InstallJobChangeListener(installJobs, false);

        // installation invocation
        // Common rule for same Installation
        long commonTime = System.currentTimeMillis();
        BaseFeatureModel product;
        String remoteSiteURL;
        // Walks indices from last to first, e.g. 3 products give i = 2, 1, 0; an empty selection
        // schedules nothing and Finish still returns true.
        for (int i = installJobs.length; --i >= 0;){
            product = products[i];
            remoteSiteURL = product.getRemoteSite().getSiteURL().toExternalForm();

            installJobs[i] = new MirrorJob(product.getId(), product.getVersion(), remoteSiteURL,
                    this.prefMan.getLocalMirrorLocation(), "file://" + this.prefMan.getLocalMirrorLocation(),  //$NON-NLS-1$
                    "false"); //$NON-NLS-1$
            installJobs[i].setUser(true);
            // Attached before schedule so no state change of the job is missed.
            installJobs[i].addJobChangeListener(installWatcher);
            // Each job needs both the update mutex rule and the batch rule; the job scheduler will
            // not run two jobs at once whose rules conflict.
            installJobs[i].setRule(new MultiRule(new ISchedulingRule[] { new ISAUpdateMutexRule(),
                    new RemoteInstallRule(commonTime) }));
            // Keeps the progress service from popping an error dialog the moment a job fails.
            installJobs[i].setProperty(IProgressConstants.NO_IMMEDIATE_ERROR_PROMPT_PROPERTY, new Boolean(true));
            // schedule returns at once, so the wizard closes while the mirroring runs in the
            // background.
            installJobs[i].schedule();
        }

        // Logging
        AgentFeatureInstallWizard.logger.exiting(AgentFeatureInstallWizard.className, "performFinish"); //$NON-NLS-1$)
        return true;

	}

	/**
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#canFinish()
	 */
	@Override
	public boolean canFinish() {

	     // Logging
	    AgentFeatureInstallWizard.logger.entering(AgentFeatureInstallWizard.className, "canFinish" ); //$NON-NLS-1$

	    // On the selection and license pages Finish is always off, whatever their completion
	    // state; only the summary page reaches super.canFinish.
	    if(getContainer().getCurrentPage() == prodSelection || getContainer().getCurrentPage() == license) {
	        // Logging
	        AgentFeatureInstallWizard.logger.exiting(AgentFeatureInstallWizard.className, "canFinish - false"); //$NON-NLS-1$)
	        return false;
        }

	    // Wizard.canFinish is true only when every page reports itself complete.
	    boolean bCanFinish = super.canFinish();

	    // Logging
        AgentFeatureInstallWizard.logger.exiting(AgentFeatureInstallWizard.className, "canFinish", new StringBuilder().append("").append(bCanFinish).toString()); //$NON-NLS-1$ //$NON-NLS-2$)
	    return bCanFinish;

	}


	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.wizard.Wizard#getNextPage(org.eclipse.jface.wizard.IWizardPage)
	 */
    @Override
	public IWizardPage getNextPage(IWizardPage currentPage) {

        if (currentPage==license) {
            // Refreshed just before the summary is shown so it reflects the choices made on the
            // earlier pages.
            summaryPage.setProviders();
        }
        return super.getNextPage(currentPage);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.wizard.Wizard#performCancel()
     */
    @Override
    public boolean performCancel() {
        // reset the model
        WizardUpdate.getInstance().getSelectedBaseFeatureModel().clear();
        // Clearing the shared singleton keeps a cancelled selection from carrying into the next
        // wizard that reads it.
        return super.performCancel();
    }

}
