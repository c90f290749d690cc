/*
 * Runs a two-phase tool installation from a workbench window action. run schedules a background
 * search job. When it finishes, its listener reads the job status and, on the UI thread, does one
 * of three things: opens the selection wizard, resets the remote sites after an interruption, or
 * shows an error dialog. Finishing the wizard schedules a second job, an install job, whose
 * listener shows a status summary and may request a restart. Both phases overwrite the job,
 * jobListener and multi fields. init must store the window before run, because every dialog uses
 * its shell as parent.
 */
package com.ibm.esupport.update.ui.actions;

import com.ibm.esupport.client.update.core.BaseUpdateJob;
import com.ibm.esupport.client.update.core.ISAFeatureStatus;
import com.ibm.esupport.client.update.core.ISAUpdateManager;
import com.ibm.esupport.client.update.core.ISAUpdateManagerStatus;
import com.ibm.esupport.client.update.ui.UpdateJob;
import com.ibm.esupport.client.update.ui.UpdateUIActivator;
import com.ibm.esupport.update.ui.nls.UIStrings;
import com.ibm.esupport.update.ui.wizards.FindNewToolsWizard;
import com.ibm.esupport.update.ui.wizards.ResizableInstallWizardDialog;
import com.ibm.esupport.update.ui.wizards.StatusWizard;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class FindNewToolsAction implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;
	/**
	 * Status of the last search job. run clears it, and the error dialog runnable reads it later.
	 */
	ISAUpdateManagerStatus multi;
	ISAUpdateManager manager = ISAUpdateManager.getInstance();

	private IJobChangeListener jobListener;
	private Job job; // The one currently running (in the process of finding updates)

	/**
	 * Returns the dialog's open code. Only 0, the JFace OK code for Finish, leads the caller to
	 * start the install; cancel returns another value and nothing is scheduled.
	 */
	public int selectFeaturesToInstall() {
		
		FindNewToolsWizard wizard = new FindNewToolsWizard(
				UIStrings.FindNewToolsWizardTitle);
		WizardDialog dialog = new ResizableInstallWizardDialog(
				window.getShell(), wizard, UIStrings.NewToolsWizardTitle);
		dialog.create();
		return dialog.open();
	}

	public void run(IAction action) {
		
		multi = null;
		job = new UpdateJob(UIStrings.FindNewToolsWizardTitle_Job, false, "findNew"); //$NON-NLS-1$
		jobListener = new FindNewToolsJobChangeListener();
		
		// The listener is added to this job before it is scheduled, so the done event cannot be
		// missed.
		job.addJobChangeListener(jobListener);
		job.setRule(BaseUpdateJob.UPDATE_RULE);
		job.setUser(true);
		job.setPriority(Job.INTERACTIVE);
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
	 * Only the first entry of the array reaches the wizard, so the install job must report at
	 * least one status.
	 */
	private void displayResultsSummary(ISAFeatureStatus[] statuses) {

		StatusWizard wizard = new StatusWizard(
				UIStrings.InstallNewPluginsWizardTitle_Job, statuses[0]);
		WizardDialog dialog = new ResizableInstallWizardDialog(
				window.getShell(), wizard, UIStrings.FindNewAddOns);
		dialog.create();
		int code = dialog.open();
		// A restart is requested only when the user closes with Finish (code 0) and the wizard
		// reports that one is needed.
		if (code == 0) {
			if (wizard.restartNeeded()) {
				UpdateUIActivator.requestRestart(true);
			}
		}
	}


	private void installFeatures() {
		job = new UpdateJob(UIStrings.InstallNewPluginsWizardTitle_Job, false, "install"); //$NON-NLS-1$
		jobListener = new InstallFeaturesJobChangeListener();
		
		// This listener is registered with the job manager, not with the job, so it hears done
		// events from every job; its done method filters by type and name.
		Job.getJobManager().addJobChangeListener(jobListener);
		job.setRule(BaseUpdateJob.UPDATE_RULE);
		job.setUser(true);
		job.setPriority(Job.INTERACTIVE);
		job.schedule();
	}

	
	
	
	
	
	
	
	
	
	
	
	// inner classes :
	
	
	private class FindNewToolsJobChangeListener extends JobChangeAdapter {
		public void done(IJobChangeEvent event) {
			// Matching on class and job name picks out the search job among any events this
			// listener receives.
			if (event.getJob() instanceof UpdateJob &&
		    	event.getJob().getName().equals(UIStrings.FindNewToolsWizardTitle_Job)) {
				Job.getJobManager().removeJobChangeListener(this);
				Job.getJobManager().cancel(job);
				// The local variable shadows the job field, so the status is read from the job
				// that actually finished.
				final UpdateJob job = (UpdateJob)event.getJob();
				multi = job.getStatus();
				if (multi.isOK()) {
					// done runs on a job thread, so all dialog work is posted to the display
					// thread; asyncExec returns at once without waiting for the wizard.
					Display.getDefault().asyncExec(new Runnable() {
				    	public void run() {
				    		if (selectFeaturesToInstall() == 0) {
				    			installFeatures();
				    		}
				    	} 
					});
				} else if (multi.isInterruptedException()) {
					// An interrupted search opens no dialog; only the remote sites are reset.
					Display.getDefault().asyncExec(new Runnable() {
				    	public void run() {
				    		manager.resetRemoteSites();
				    	} 
					});
				} else {
					Display.getDefault().asyncExec(new Runnable() {
				    	public void run() {
							ErrorDialog.openError(window.getShell(), UIStrings.FindNewToolsErrorTitle,
									UIStrings.FindNewToolsErrorTitle, multi);
				    	}
				    });
				}
			}
		}
	}
	
	private class InstallFeaturesJobChangeListener extends JobChangeAdapter {
		public void done(IJobChangeEvent event) {
			// This listener hears every job, so it acts only on an UpdateJob whose name is the
			// install title.
			if (event.getJob() instanceof UpdateJob &&
					    	event.getJob().getName().equals(UIStrings.InstallNewPluginsWizardTitle_Job)) {
				// The listener removes itself on its first match, so the summary is shown once per
				// install.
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
