package com.ibm.esupport.client.update.ui;

import com.ibm.esupport.update.ui.nls.UIStrings;

import java.util.logging.Logger;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.osgi.util.NLS;

/**
 * This JobChangeAdapter is used to process notification from a provisioning operation.
 * When a job of the provisioning operation family completes with result code -1,
 * a warning is logged.
 */
public class ProvisioningJobChangeAdapter extends JobChangeAdapter {
    /**
     * Warnings go through the shared UI logger and its message bundle.
     */
    private static final Logger logger = ISAUpdateManagerUILogger.logger;
    private ProvisioningJobChangeAdapter() {}

    /**
     * Job family key. Only jobs whose belongsTo accepts this value are handled.
     */
    public static final String OPERATION = UIStrings.ProvisioningJobCompleteOperation;

    /**
     * Singleton
     */
	public static final ProvisioningJobChangeAdapter INSTANCE = new ProvisioningJobChangeAdapter();

    /**
     * Finished jobs of any other family are ignored.
     */
    public void done(IJobChangeEvent event) {
        Job job = event.getJob();
        if (job.belongsTo(OPERATION))
            handleJobCode(job);
    }

    private void handleJobCode(Job job) {
        // Only result code -1 logs a warning. Other codes pass silently.
        if ((job.getResult().getCode()) == -1){
            // Message is bound with no arguments.
            String msg = NLS.bind(UIStrings.Job_completed_with_code, new Object[] {});
            logger.warning(msg);
        }
    }
}
