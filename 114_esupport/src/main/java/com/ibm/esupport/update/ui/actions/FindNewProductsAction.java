/*
 * Workbench action that searches for new products and tools in a background job, lets the user
 * pick features, and installs them in a second job. run schedules the search. The search listener
 * stores the job status in multi, then on the UI thread it opens the selection wizard, resets
 * remote sites after an interruption, or shows an error dialog. When selection ends with OK,
 * installFeatures schedules the install job; that job's listener opens the status wizard, which
 * may request a restart. The workbench calls init before run, supplying the window whose shell
 * parents every dialog.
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
import com.ibm.esupport.update.ui.wizards.FindNewProductsWizard;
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
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Handler for 'Find New Products and Tools' action
 * 
 * 
 */

public class FindNewProductsAction implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;
	/**
	 * Status of the latest search. It is cleared in run and set by the search listener before the
	 * error-dialog runnable reads it.
	 */
	ISAUpdateManagerStatus multi;
	/**
	 * Fetched once when the action is created; it is used only to reset remote sites after an
	 * interrupted search.
	 */
	ISAUpdateManager manager = ISAUpdateManager.getInstance();
	private IJobChangeListener	jobListener;
	/**
	 * Holds whichever job was scheduled last, search or install, because both run and
	 * installFeatures overwrite it.
	 */
	private Job					job;

	/**
	 * Constructor
	 */
	public FindNewProductsAction() {
	}

	/**
	 * @return the return code of the wizard dialog, or -1 if there are no new
	 *         features
	 */
	public int selectFeaturesToInstall() {
		// With no new features the wizard is skipped and -1 is returned. That value never equals
		// Window.OK, so the caller installs nothing.
		if(UpdateModel.getInstance().getNewFeatures().length == 0) {
			MessageDialog.openConfirm(window.getShell(), UIStrings.UpdateWizard_zeroProductsAndToolsTitle, UIStrings.UpdateWizard_zeroProductsAndTools);
			return -1; // nothing to install
		} else {
			FindNewProductsWizard wizard = new FindNewProductsWizard(UIStrings.FindNewProductsWizardTitle);
		   
		    WizardDialog dialog = new ResizableInstallWizardDialog(window.getShell(), wizard, UIStrings.FindNewProductsWizardTitle);
		    dialog.create();
		    return dialog.open();
		}
	}

	/**
	 * Schedules the search for new features. If the search is successful, a
	 * pop-up lets the user select features to install; otherwise a dialog with
	 * the error is displayed
	 */
	public void run(IAction action) {
		multi = null;
		job = new UpdateJob(UIStrings.FindNewProductsAndToolsWizardTitle_Job, false, "findNew");
		jobListener = new FindNewFeaturesJobChangeListener();
		// This listener is attached to the search job itself, so it receives only that job's
		// events.
		job.addJobChangeListener(jobListener);
		job.setRule(BaseUpdateJob.UPDATE_RULE);
		job.setUser(true);
		job.setPriority(Job.INTERACTIVE);
		job.schedule();		
	}

	/**
	 * Not implemented
	 */
	public void selectionChanged(IAction action, ISelection selection) {

	}

	public void dispose() {
	}

	/**
	 * Opens the summary wizard that says whether the feature installation was a
	 * success or failure
	 */
	private void displayResultsSummary(ISAFeatureStatus[] statuses) {
		// Only the first status reaches the wizard. A restart is requested only if the dialog
		// closes with OK and the wizard then reports that one is needed.
		StatusWizard wizard = new StatusWizard(UIStrings.InstallNewPluginsWizardTitle_Job, statuses[0]);
		WizardDialog dialog = new ResizableInstallWizardDialog(window.getShell(), wizard, UIStrings.FindNewProductsWizardTitle);
		dialog.create();
		if (dialog.open() == Window.OK) {
			
			if (wizard.restartNeeded()) {
				UpdateUIActivator.requestRestart(true);
			}
		}

	}

	/**
	 * Creates a job to install the features selected from the pop-up that
	 * appeared in selectFeaturesToInstall()
	 */
	private void installFeatures() {
		job = new UpdateJob(UIStrings.InstallNewPluginsWizardTitle_Job, false, "install");
		jobListener = new InstallFeaturesJobChangeListener();
		// The listener is registered with the global job manager, so it has to filter completions
		// by job type and name.
		Job.getJobManager().addJobChangeListener(jobListener);
		job.setRule(BaseUpdateJob.UPDATE_RULE);
		job.setUser(true);
		job.setPriority(Job.INTERACTIVE);
		job.schedule();	
	}
	
	/**
	 * Stores the workbench window
	 */
	public void init(IWorkbenchWindow _window) {
		this.window = _window;
	}
	
	private class FindNewFeaturesJobChangeListener extends JobChangeAdapter {
		public void done(IJobChangeEvent event) {
			// The name check ties this listener to the search job started in run.
			if (event.getJob() instanceof UpdateJob && event.getJob().getName().equals(UIStrings.FindNewProductsAndToolsWizardTitle_Job)) {
				Job.getJobManager().removeJobChangeListener(this);
				Job.getJobManager().cancel(job);
				// This local variable shadows the job field, so the cancel call above is the last
				// place this method uses the field.
				final UpdateJob job = (UpdateJob) event.getJob();
				multi = job.getStatus();
				// Each outcome is posted to the UI thread with asyncExec, because done can run on
				// the job's thread and dialogs need the display thread.
				if(multi.isOK()) {					
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// Installation starts only when the selection wizard closes with OK; a
							// return of -1 or CANCEL ends the flow.
							if (selectFeaturesToInstall() == Window.OK) {
								installFeatures();
							}
						}
					});
				} else if(multi.isInterruptedException()){
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {							
							manager.resetRemoteSites();
						}
					});
				} else {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							ErrorDialog.openError(window.getShell(), 
									UIStrings.FindNewProductsErrorTitle, UIStrings.FindNewProductsErrorTitle,multi);
						}
					});
				}
			}
		}
	}

	private class InstallFeaturesJobChangeListener extends JobChangeAdapter {
		public void done(IJobChangeEvent event) {

			// Once it has matched the install job, the listener removes itself so the summary
			// opens only once.
			if (event.getJob() instanceof UpdateJob
					&& event.getJob().getName().equals(UIStrings.InstallNewPluginsWizardTitle_Job)) {
				Job.getJobManager().removeJobChangeListener(this);
				Job.getJobManager().cancel(job);
				final UpdateJob j = (UpdateJob) event.getJob();
				Display.getDefault().asyncExec(
						new Runnable() {
							public void run() {
								FindNewProductsAction.this.displayResultsSummary(j.getInstallStatuses());
							}
						});
			}
		}
	}

}
