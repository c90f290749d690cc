/*
 * Update counterpart of the install wizard: the same three pages (product selection, license,
 * summary) with different titles, and a Finish that schedules one MirrorJob per product selected
 * in the shared WizardUpdate singleton, mirroring it from its remote site into the local mirror
 * location from preferences. Finish is disabled on the first two pages and the summary is
 * refreshed when leaving a license page. The pages are created in addPages, which canFinish and
 * getNextPage rely on.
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

public class AgentFeatureUpdateWizard extends Wizard implements INewWizard {


    private static final String className = "com.ibm.esupport.remoteinstall.ui.wizard.AgentFeatureUpdateWizard "; //$NON-NLS-1$ 

    private static final Logger logger = Logger.getLogger(AgentFeatureUpdateWizard.className);

    private ProductsSelectionWizardPage  updateProductsWizard;
    private LicenseWizardPage license;
    private SummaryWizardPage summaryPage;

    /**
     * Set in the constructor and read in performFinish for the local mirror location.
     */
    PreferenceManager prefMan;

    /**
     * This method is called when 'Finish' button is pressed in wizard. It will download and mirror the agent.
     */
    @Override
    public boolean performFinish() {

        AgentFeatureUpdateWizard.logger.entering(AgentFeatureUpdateWizard.className, "performFinish" ); //$NON-NLS-1$

        // more info from wizard : selected products, licences, etc
        final BaseFeatureModel[] products = WizardUpdate.getInstance().getSelectedBaseFeatureModel().getSelectedProducts();
        final MirrorJob[] installJobs = new MirrorJob[products.length];
        // Passes true here; the listener is shared by every job and is given the array they are
        // stored in.
        InstallJobChangeListener installWatcher = new InstallJobChangeListener(installJobs, true);

        // installation invocation
        // Common rule for same Update
        long commonTime = System.currentTimeMillis();
        BaseFeatureModel product;
        String remoteSiteURL;
        // Counts down, e.g. 2 products give i = 1 then 0; with no selection nothing is scheduled
        // and true is still returned.
        for (int i = installJobs.length; --i >= 0;){
            product = products[i];
            remoteSiteURL =  product.getRemoteSite().getSiteURL().toExternalForm();
            installJobs[i] = new MirrorJob(product.getId(), product.getVersion(), remoteSiteURL,
                     this.prefMan.getLocalMirrorLocation(), "file://" +    //$NON-NLS-1$ //$NON-NLS-2$
                    this.prefMan.getLocalMirrorLocation(), "false"); //$NON-NLS-1$
            installJobs[i].setUser(true);
            // Attached before schedule so the listener sees every state change of the job.
            installJobs[i].addJobChangeListener(installWatcher);
            // Combining the update mutex rule with the batch rule means the scheduler holds this
            // job back while any running job holds a conflicting rule.
            installJobs[i].setRule(new MultiRule(new ISchedulingRule[] { new ISAUpdateMutexRule(),
                    new RemoteInstallRule(commonTime) }));
            // No error dialog pops up the moment the job fails.
            installJobs[i].setProperty(IProgressConstants.NO_IMMEDIATE_ERROR_PROMPT_PROPERTY, new Boolean(true));
            // schedule returns at once, so the wizard closes while the mirroring runs in the
            // background.
            installJobs[i].schedule();
        }

        AgentFeatureUpdateWizard.logger.exiting(AgentFeatureUpdateWizard.className, "performFinish");

        return true;
    }

    /**
     * Nothing is set up here; unlike the install wizard, help is not enabled.
     */
    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    /**
     * Adding the page to the wizard.
     */
    @Override
    public void addPages() {

        AgentFeatureUpdateWizard.logger.entering(AgentFeatureUpdateWizard.className, "addPages"); //$NON-NLS-1$

        // Passes true as the second argument, where the install wizard passes false.
        updateProductsWizard = new ProductsSelectionWizardPage(Messages.getString("AgentFeatureUpdateWizard.7"), true); //$NON-NLS-1$

        license = new LicenseWizardPage(Messages.getString("AgentFeatureUpdateWizard.4"), Messages.getString("AgentFeatureUpdateWizard.5"), null); //$NON-NLS-1$ //$NON-NLS-2$

        summaryPage = new SummaryWizardPage(Messages.getString("AgentFeatureUpdateWizard.6")); //$NON-NLS-1$

        addPage(updateProductsWizard);

        addPage(license);

        addPage(summaryPage);

        AgentFeatureUpdateWizard.logger.exiting(AgentFeatureUpdateWizard.className, "addPages"); //$NON-NLS-1$)


    }

    @Override
    public boolean canFinish() {

     // Logging
        AgentFeatureUpdateWizard.logger.entering(AgentFeatureUpdateWizard.className, "canFinish" ); //$NON-NLS-1$

        // Finish stays off on the product and license pages regardless of whether they are
        // complete; only the summary page reaches super.canFinish.
        if (
                getContainer().getCurrentPage() == this.updateProductsWizard
                ||
                getContainer().getCurrentPage() == this.license
        ) {
            // Logging
            AgentFeatureUpdateWizard.logger.exiting(AgentFeatureUpdateWizard.className, "canFinish - false"); //$NON-NLS-1$)
            return false;
        }

        boolean bCanFinish = super.canFinish();

        // Logging
        AgentFeatureUpdateWizard.logger.exiting(AgentFeatureUpdateWizard.className, "canFinish", new StringBuilder().append(bCanFinish).toString()); //$NON-NLS-1$ //$NON-NLS-2$)
        return bCanFinish;

    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.wizard.Wizard#getNextPage(org.eclipse.jface.wizard.IWizardPage)
     */
    @Override
    public IWizardPage getNextPage(IWizardPage currentPage) {
        // Matches any LicenseWizardPage by type rather than comparing with this wizard's own
        // license field.
        if (currentPage instanceof LicenseWizardPage) {
            summaryPage.setProviders();
        }
        return super.getNextPage(currentPage);
    }


    /**
     * Constructor for AgentFeatureUpdateWizard.
     */
    public AgentFeatureUpdateWizard(String title) {
        super();
        AgentFeatureUpdateWizard.logger.entering(AgentFeatureUpdateWizard.className, "AgentFeatureUpdateWizard", title); //$NON-NLS-1$
        setWindowTitle(title);
        // Preferences are fetched once here and reused for every Finish.
        prefMan = PreferenceManager.getInstance();
        AgentFeatureUpdateWizard.logger.exiting(AgentFeatureUpdateWizard.className, "AgentFeatureUpdateWizard"); //$NON-NLS-1$

    }
}
