/*
 * Drives an automatic update from the active workbench window. selectFeaturesToInstall opens the
 * update wizard, or shows a notice when the model has no updates. installFeatures schedules an
 * install job and shows it in a progress dialog. A job manager listener waits for that job to
 * finish and then, on the UI thread, opens a status wizard that may request a restart. The window
 * is captured once in the constructor, and the job and listener fields are replaced on every
 * installFeatures call.
 */
package com.ibm.esupport.update.ui.actions;

import com.ibm.esupport.client.update.core.BaseUpdateJob;
import com.ibm.esupport.client.update.core.ISAFeatureStatus;
import com.ibm.esupport.client.update.core.model.UpdateModel;
import com.ibm.esupport.client.update.ui.ISAUpdateManagerUILogger;
import com.ibm.esupport.client.update.ui.UpdateJob;
import com.ibm.esupport.client.update.ui.UpdateUIActivator;
import com.ibm.esupport.update.ui.nls.UIStrings;
import com.ibm.esupport.update.ui.wizards.FindUpdatesWizard;
import com.ibm.esupport.update.ui.wizards.ResizableInstallWizardDialog;
import com.ibm.esupport.update.ui.wizards.StatusWizard;

import java.util.logging.Logger;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Handles automatic updates
 * 
 */
public class AutomaticUpdateAction {

	private static final Logger logger = ISAUpdateManagerUILogger.logger;

	private IWorkbenchWindow	window;

	private IJobChangeListener	jobListener;

	private Job					job;

	/**
	 * Constructor
	 */
	public AutomaticUpdateAction() {
		// getActiveWorkbenchWindow returns null when no workbench window is active, and every
		// dialog in this class is parented on this window's shell.
		window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	/**
	 * @return the return code of the update wizard dialog, or -1 if there are
	 *         no updates
	 */
	public int selectFeaturesToInstall() {
		// An empty update list skips the wizard and returns -1, which differs from Window.OK (0)
		// and Window.CANCEL (1), so callers can tell the cases apart.
		if (UpdateModel.getInstance().getUpdateFeatures().length == 0) {
			MessageDialog.openConfirm(window.getShell(), UIStrings.UpdateWizard_zeroUpdatesTitle,
					UIStrings.UpdateWizard_zeroUpdates_automatic);
			return -1; // nothing to update
		} else {
			FindUpdatesWizard wizard = new FindUpdatesWizard(UIStrings.FindUpdatesWizardTitle);

			WizardDialog dialog = new ResizableInstallWizardDialog(window.getShell(), wizard, UIStrings.FindUpdatesWizardTitle);
			// create builds the dialog's controls; open then blocks until the wizard closes and
			// returns its code.
			dialog.create();
			return dialog.open();
		}
	}

	/**
	 * Installs the selected features
	 */
	public void installFeatures() {

		logger.fine("Scheduling install job");

		job = new UpdateJob(UIStrings.InstallNewPluginsWizardTitle_Job, false, "install");
		jobListener = new InstallFeaturesJobChangeListener();
		// The listener is added to the global job manager, so it sees every job's completion and
		// has to filter for this one.
		Job.getJobManager().addJobChangeListener(jobListener);
		job.setUser(true);
		// The shared rule stops this job from running alongside any other update job whose rule
		// conflicts with it.
		job.setRule(BaseUpdateJob.UPDATE_RULE);
		job.setPriority(Job.INTERACTIVE);
		job.schedule();
		PlatformUI.getWorkbench().getProgressService().showInDialog(window.getShell(), job);
	}

	/**
	 * Display summary of features that were installed
	 */
	public void displayResultsSummary(ISAFeatureStatus[] statuses) {
		// Only the first status reaches the wizard. A restart is requested only when the dialog
		// closes with OK and performFinish then returns true.
		StatusWizard wizard = new StatusWizard(UIStrings.InstallNewPluginsWizardTitle_Job, statuses[0]);
		WizardDialog dialog = new ResizableInstallWizardDialog(window.getShell(), wizard, UIStrings.FindNewAddOns);
		dialog.create();
		if (dialog.open() == Window.OK) {
			if (wizard.performFinish()) {
				UpdateUIActivator.requestRestart(true);
			}
		}
	}

	/**
	 * Listens for the "Install New Features" job to complete
	 * 
	 */
	private class InstallFeaturesJobChangeListener extends JobChangeAdapter {
		public void done(IJobChangeEvent event) {

			// Matching on both type and name picks the install job out of all the jobs the manager
			// reports. The listener then removes itself, so the summary appears once per install.
			if (event.getJob() instanceof UpdateJob
					&& event.getJob().getName().equals(UIStrings.InstallNewPluginsWizardTitle_Job)) {
				Job.getJobManager().removeJobChangeListener(this);
				Job.getJobManager().cancel(job);
				final UpdateJob j = (UpdateJob) event.getJob();
				// done can be called off the UI thread, so the summary dialog is posted to the
				// display thread with asyncExec.
				Display.getDefault().asyncExec(
						new Runnable() {
							public void run() {
								AutomaticUpdateAction.this.displayResultsSummary(j.getInstallStatuses());
							}
						});
			}
		}
	}

}
