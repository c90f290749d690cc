/*
 * Reports the result of a single uninstall job when it ends. An ERROR result is logged to the
 * error view, wrapped in ErrorStatus if needed. The features chosen for removal are copied into a
 * set sorted by IISAFeatureComparator, and a status wizard over that copy is queued on the display
 * thread. The shared selection is then cleared and remote sites are reset.
 */
package com.ibm.esupport.remoteinstall.ui.joblistener;

import com.ibm.esupport.client.update.core.ISAUpdateManager;
import com.ibm.esupport.remoteinstall.ErrorStatus;
import com.ibm.esupport.remoteinstall.ui.IISAFeatureComparator;
import com.ibm.esupport.remoteinstall.ui.model.BaseFeatureModel;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;
import com.ibm.esupport.remoteinstall.ui.uninstall.UninstallFeaturesWizard;
import com.ibm.esupport.remoteinstall.ui.uninstall.UninstallStatusWizard;
import com.ibm.esupport.remoteinstall.ui.views.RemoteInstallErrorView;
import com.ibm.esupport.remoteinstall.ui.wizard.ResizableInstallWizardDialog;

import java.util.ArrayList;
import java.util.TreeSet;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * When the uninstall job is completed, this jobchange listener is
 * triggered. The job is to inform the user of the job status.
 */
public class UnInstallJobChangeListener extends JobChangeAdapter {

    public UnInstallJobChangeListener() {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.runtime.jobs.JobChangeAdapter#done(org.eclipse.core.runtime.jobs.IJobChangeEvent
     * )
     */
    @Override
    public void done(IJobChangeEvent event) {
        // display results
        IStatus r = event.getResult();

        // Only ERROR severity is recorded; warnings and cancellations still lead to the summary.
        if (r.getSeverity() == IStatus.ERROR) {
            ErrorStatus es = null;
            if (!(r instanceof ErrorStatus)) {
                es = new ErrorStatus(r);             
            } else {
                es = (ErrorStatus) r;
            }

            RemoteInstallErrorView.addError(es);
        }
        
        // The copy is needed because the shared selection is cleared before the queued summary
        // runs. Entries that the comparator ranks equal are kept once.
        TreeSet<BaseFeatureModel> selectedFeaturesToUninstall = new TreeSet<BaseFeatureModel>(new IISAFeatureComparator());   
        selectedFeaturesToUninstall.addAll(UninstallFeaturesWizard.getSelectedFeaturesToUninstall());
        // asyncExec keeps widget creation on the display thread, since done may be called from a
        // job thread.
        Display.getDefault().asyncExec(new SummaryPage(selectedFeaturesToUninstall));
        
        ISAUpdateManager.getInstance().resetRemoteSites();
        // Empties the shared selection for the next uninstall; the summary keeps its own copy.
        UninstallFeaturesWizard.getSelectedFeaturesToUninstall().clear();


    }

    private final class SummaryPage implements Runnable {
        private final TreeSet<BaseFeatureModel> selectedFeaturesToUninstall;

        private SummaryPage(TreeSet<BaseFeatureModel> selectedFeaturesToUninstall) {
            this.selectedFeaturesToUninstall = selectedFeaturesToUninstall;
        }

        public void run() {

           
            Shell shell = new Shell(Display.getDefault());
            // The wizard gets a list in the set's comparator order.
            UninstallStatusWizard statusWizard = new UninstallStatusWizard(Messages
                    .getString("AgentFeatureUninstallAction.0"), new ArrayList<BaseFeatureModel>(selectedFeaturesToUninstall)); //$NON-NLS-1$


            WizardDialog statusPgDlg = new ResizableInstallWizardDialog(shell, statusWizard, Messages
                    .getString("AgentFeatureUninstallAction.26")); //$NON-NLS-1$
            // The finally block disposes the temporary shell even if create or open throws.
            try {
                statusPgDlg.create();
                statusPgDlg.open();
            } finally {
                shell.dispose();
            }
        }
    }

}
