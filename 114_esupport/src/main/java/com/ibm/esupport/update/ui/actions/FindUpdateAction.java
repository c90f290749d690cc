/*
 * Searches for updates to installed features in the background, then lets the user pick updates
 * and install them. run schedules a search job. Its listener checks the status and then either
 * opens the update selection wizard, resets the remote sites, or reports an error. The wizard is
 * skipped with an information message when the update model holds no updates. Finishing the wizard
 * schedules an install job, whose global listener shows a status summary and may request a
 * restart. Both phases overwrite the job, jobListener and multi fields, and init must set the
 * window first because its shell parents each dialog.
 */
package com.ibm.esupport.update.ui.actions;

import com.ibm.esupport.client.update.core.BaseUpdateJob;
import com.ibm.esupport.client.update.core.ISAFeatureStatus;
import com.ibm.esupport.client.update.core.ISAUpdateManager;
import com.ibm.esupport.client.update.core.ISAUpdateManagerStatus;
import com.ibm.esupport.client.update.core.model.UpdateModel;
import com.ibm.esupport.client.update.ui.UpdateJob;
import com.ibm.esupport.client.update.ui.UpdateUIActivator;
import com.ibm.esupport.update.ui.nls.UIStrings;
import com.ibm.esupport.update.ui.wizards.FindUpdatesWizard;
import com.ibm.esupport.update.ui.wizards.ResizableInstallWizardDialog;
import com.ibm.esupport.update.ui.wizards.StatusWizard;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class FindUpdateAction implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;
	/**
	 * Status of the last search job, reset to null by run and read by the error dialog runnable
	 * after the search ends.
	 */
	ISAUpdateManagerStatus multi;
	ISAUpdateManager manager = ISAUpdateManager.getInstance();

	private IJobChangeListener jobListener;
	private Job job; // The one currently running (in the process of finding updates)

	/**
	 * Returns a dialog open code, and callers install only on 0 (Finish).
	 */
	public int selectFeaturesToInstall() {
		
		// No updates on workspace so warn them and don't launch the selection wizard
		if (UpdateModel.getInstance().getUpgradesFeatureModel().getUpdateFeaturesAndValidDependents().length == 0) {
			MessageDialog.openInformation(window.getShell(), UIStrings.UpdateWizard_zeroUpdatesTitle, UIStrings.UpdateWizard_zeroUpdates_initiated);
			// Returning -1 makes the caller's check against 0 fail, so no install job is scheduled
			// when there are no updates.
			return -1;
		}
		
		FindUpdatesWizard wizard = new FindUpdatesWizard(
				UIStrings.FindUpdatesWizardTitle);
		WizardDialog dialog = new ResizableInstallWizardDialog(
				window.getShell(), wizard, UIStrings.FindUpdatesWizardTitle);
		dialog.create();
		return dialog.open();
	}
 
	
	public void run(IAction action) {
		multi = null;
		job = new UpdateJob(UIStrings.FindUpgradesWizardTitle_Job, false, "findUpdates"); //$NON-NLS-1$
		jobListener = new FindUpdatesJobChangeListener();
		job.setRule(BaseUpdateJob.UPDATE_RULE);
		job.setUser(true);
		job.setPriority(Job.INTERACTIVE);
		// The listener is attached to this job before schedule, so its done event reaches
		// FindUpdatesJobChangeListener.
		job.addJobChangeListener(jobListener);
		job.schedule();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Intentionally do nothing
	}

	@Override
	public void dispose() {
		// Intentionally do nothing
	}

	@Override
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	
	
	/**
	 * Only statuses[0] is shown, so the install job must return a non-empty array.
	 */
	private void displayResultsSummary(ISAFeatureStatus[] statuses) {

		StatusWizard wizard = new StatusWizard(
				UIStrings.InstallNewPluginsWizardTitle_Job, statuses[0]);
		WizardDialog dialog = new ResizableInstallWizardDialog(
				window.getShell(), wizard, UIStrings.FindNewAddOns);
		dialog.create();
		int code = dialog.open();
		// Code 0 means Finish. A restart is requested only then, and only if the wizard reports
		// that one is required.
		if (code == 0) {
			if (wizard.restartNeeded()) {
				UpdateUIActivator.requestRestart(true);
			}
		}
	}


	private void installFeatures() {
		job = new UpdateJob(UIStrings.InstallNewPluginsWizardTitle_Job, false, "install"); //$NON-NLS-1$
		jobListener = new InstallFeaturesJobChangeListener();
		// Registered globally rather than on the job, so InstallFeaturesJobChangeListener must
		// filter events by job name.
		Job.getJobManager().addJobChangeListener(jobListener);
		job.setRule(BaseUpdateJob.UPDATE_RULE);
		job.setUser(true);
		job.setPriority(Job.INTERACTIVE);
		job.schedule();
	}

	
	private class FindUpdatesJobChangeListener extends JobChangeAdapter {
		public void done(IJobChangeEvent event) {
			// Accepts only an UpdateJob named with the update-search title and ignores every other
			// job.
			if (event.getJob() instanceof UpdateJob &&
					    	event.getJob().getName().equals(UIStrings.FindUpgradesWizardTitle_Job)) {
				Job.getJobManager().removeJobChangeListener(this);
				Job.getJobManager().cancel(job);
				// Shadows the job field so that the status is taken from the job in the event.
				final UpdateJob job = (UpdateJob)event.getJob();
				multi = job.getStatus();
				
				// the search succeeded so let the user select the features to install
				if (multi.isOK()) {
					// The wizard must open on the display thread, and done is called from a job
					// thread, so it is posted with asyncExec.
					Display.getDefault().asyncExec(new Runnable() {
				    	public void run() {
				    		if (selectFeaturesToInstall() == 0) {
				    			installFeatures();
				    		}
				    	} 
					});
				}
				
				// the search was interrupted so reset the remote sites
				else if (multi.isInterruptedException()) {
					Display.getDefault().asyncExec(new Runnable() {
				    	public void run() {
				    		manager.resetRemoteSites();
				    	} 
					});
				}
				
				// any other failure is shown to the user as an error
				else {
					Display.getDefault().asyncExec(new Runnable() {
				    	public void run() {
							ErrorDialog.openError(window.getShell(), UIStrings.FindNewProductsErrorTitle,
									UIStrings.FindNewProductsErrorTitle, multi);
				    	}
				    });
				}
			}
		}
	}
	
	private class InstallFeaturesJobChangeListener extends JobChangeAdapter {
		public void done(IJobChangeEvent event) {
			// Because this listener hears all jobs, it reacts only to an UpdateJob carrying the
			// install title.
			if (event.getJob() instanceof UpdateJob &&
					    	event.getJob().getName().equals(UIStrings.InstallNewPluginsWizardTitle_Job)) {
				// Removing the listener on its first match keeps the summary from reappearing for
				// later jobs.
				Job.getJobManager().removeJobChangeListener(this);
				Job.getJobManager().cancel(job);
				final UpdateJob installJob = (UpdateJob)event.getJob();
				Display.getDefault().asyncExec(new Runnable() {
			    	public void run() {
			    		displayResultsSummary(installJob.getInstallStatuses());
			    	}
				});
			}
		}
	}
	
	
	
}
