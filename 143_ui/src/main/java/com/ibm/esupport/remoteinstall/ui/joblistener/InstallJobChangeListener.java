/*
 * Waits until every mirror job in the shared array has finished, then reports the outcome once.
 * Each done call checks all job states. The first call that finds them all at Job.NONE records
 * failed results in the error view and marks each selected product with its job's success. That
 * call then optionally purges old features, resets remote sites, frees the wizard state and queues
 * a status wizard on the display thread. A static flag, reset by the constructor, stops later done
 * calls from repeating this work.
 */
package com.ibm.esupport.remoteinstall.ui.joblistener;

import com.ibm.esupport.client.update.core.ISAUpdateManager;
import com.ibm.esupport.remoteinstall.ErrorStatus;
import com.ibm.esupport.remoteinstall.mirror.MirrorJob;
import com.ibm.esupport.remoteinstall.ui.model.BaseFeatureModel;
import com.ibm.esupport.remoteinstall.ui.model.WizardUpdate;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;
import com.ibm.esupport.remoteinstall.ui.preferences.PreferenceManager;
import com.ibm.esupport.remoteinstall.ui.views.RemoteInstallErrorView;
import com.ibm.esupport.remoteinstall.ui.wizard.ResizableInstallWizardDialog;
import com.ibm.esupport.remoteinstall.ui.wizard.StatusWizard;

import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * When the install mirror jobs are completed, this jobchange listener is
 * triggered. The job is to inform the user of the job status.
 */
public class InstallJobChangeListener extends JobChangeAdapter {

    private final MirrorJob[] mirrorJobs;
    private boolean update = false;
    /**
     * Shared by all instances; once true, done returns at once until a new listener is
     * constructed.
     */
    public volatile static boolean displayed = false;

    public InstallJobChangeListener(MirrorJob[] mirrorJobs, boolean update) {
        super();
        this.update = update;
        this.mirrorJobs = mirrorJobs;
        displayed = false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.runtime.jobs.JobChangeAdapter#done(org.eclipse.core.runtime.jobs.IJobChangeEvent
     * )
     */
    @Override
    public synchronized void done(IJobChangeEvent event) {

        // only act once all mirror jobs are in state Job.NONE

        if (displayed)
            return;

        boolean isLast = true;
        int l = mirrorJobs.length;
        while (--l > -1) {
            // Any job not yet back in Job.NONE clears the flag. For example, states NONE, RUNNING,
            // NONE give false, so only a call made after the final job ends goes on.
            isLast &= (mirrorJobs[l].getState() == Job.NONE);
        }

        if (isLast) {

            l = mirrorJobs.length;
            while (--l > -1) {
                IStatus r = mirrorJobs[l].getResult();
                if (r.getSeverity() == IStatus.ERROR) {
                    ErrorStatus es = null;
                    // Results that are not already an ErrorStatus are wrapped, so the error view
                    // always receives an ErrorStatus.
                    if (!(r instanceof ErrorStatus)) {
                        es = new ErrorStatus(r);
                    } else {
                        es = (ErrorStatus) r;
                    }

                    RemoteInstallErrorView.addError(es);

                }
            }

            boolean showAll = true;

            // Set before the slower work below, so done calls for the other jobs, which also see
            // every job at NONE, return early.
            displayed = showAll;

            ArrayList<BaseFeatureModel> featureList = new ArrayList<BaseFeatureModel>(20);

            WizardUpdate wu = WizardUpdate.getInstance();
            BaseFeatureModel[] bfmArr = wu.getSelectedBaseFeatureModel().getSelectedProducts();

            BaseFeatureModel bfm;
            int i = bfmArr.length;
            while (--i >= 0) {
                bfm = bfmArr[i];
                // Product i is paired with mirror job i, so the job array must be at least as long
                // as the selected products and in the same order.
                bfm.setDownLoadSuccess(mirrorJobs[i].getResult().isOK());
                featureList.add(bfm);
            }

            PreferenceManager pm = PreferenceManager.getInstance();

            // Old features are purged only for an update run with the delete preference turned on.
            if (update && pm.isDeleteOldFeatures()) {

                wu.purgeRepository(bfmArr, pm.getLocalMirrorLocation(),
                        new NullProgressMonitor());
            }

            ISAUpdateManager.getInstance().resetRemoteSites();
            // Runs after bfmArr has been read, since the product list is taken from this object.
            wu.free();

            // done can run on a job thread, so asyncExec builds the dialog later on the display
            // thread.
            Display.getDefault().asyncExec(new SummaryPage(featureList));
        }
    }

    private final class SummaryPage implements Runnable {

        ArrayList<BaseFeatureModel> featureList;

        public SummaryPage(ArrayList<BaseFeatureModel> featueList) {
            super();
            this.featureList = featueList;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Runnable#run()
         */
        public void run() {
            StatusWizard commitToServer = new StatusWizard(Messages
                    .getString("FindNewAgentProductsAction.4"), featureList, update); //$NON-NLS-1$

            // A temporary parent shell, disposed once open returns.
            Shell shell = new Shell(Display.getDefault());
            WizardDialog statusPgDlg = new ResizableInstallWizardDialog(shell, commitToServer, Messages
                    .getString("FindNewAgentProductsAction.3"));
            statusPgDlg.create();
            statusPgDlg.open();
            shell.dispose();
        }
    }

}
