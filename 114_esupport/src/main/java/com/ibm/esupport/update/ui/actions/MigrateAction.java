/*
 * Migrates a set of features by searching remote sites and then installing the features the user
 * chooses. The list of feature ids comes from one of the setFeatures overloads. run uses the fixed
 * list whenever local migration data is enabled, then schedules a search job. On success, its
 * listener opens the migration wizard with that list on the UI thread. Finishing the wizard
 * schedules an install job, whose listener shows the status summary and may request a restart.
 * Both phases overwrite the job, jobListener and multi fields. init must supply the window before
 * run, since its shell parents each dialog.
 */
package com.ibm.esupport.update.ui.actions;

import com.ibm.esupport.client.update.core.BaseUpdateJob;
import com.ibm.esupport.client.update.core.ISAFeatureStatus;
import com.ibm.esupport.client.update.core.ISAUpdateManager;
import com.ibm.esupport.client.update.core.ISAUpdateManagerStatus;
import com.ibm.esupport.client.update.core.ISAUpdateManagerUtil;
import com.ibm.esupport.client.update.ui.UpdateJob;
import com.ibm.esupport.client.update.ui.UpdateUIActivator;
import com.ibm.esupport.update.ui.nls.UIStrings;
import com.ibm.esupport.update.ui.wizards.MigrationWizard;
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

public class MigrateAction implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;
	ISAUpdateManagerStatus multi;
	ISAUpdateManager manager = ISAUpdateManager.getInstance();

	private IJobChangeListener jobListener;
	private Job job; // The one currently running (in the process of finding updates)
	/**
	 * Feature ids handed to the migration wizard; they stay null until one of the setFeatures
	 * methods runs.
	 */
	private String[] featuresToMigrate;
	
	// set the features to migrate so we can fetch from this list
	public void setFeatures(String[] features) {
		// Copies the caller's array one element at a time, so later changes to that array do not
		// alter this list; a null argument throws NullPointerException.
		featuresToMigrate = new String[features.length];
		for (int i = 0; i < features.length; i++) {
			featuresToMigrate[i] = features[i];
		}
	}
	
	/**
	 * Replaces any list set earlier with the fixed five-entry list below.
	 */
	public void setFeatures() {
		// features to migrate when the local migration data is used
		final String[] features = {
			"com.ibm.esupport.client.product.TSMClient53.featurea",
			"com.ibm.esupport.client.product.SSKTMJR6.featurea",
			"com.ibm.esupport.client.product.SSKTMJR7.featurea",
			"com.ibm.esupport.client.product.SSNVBF14.featurea",
			"com.ibm.esupport.client.product.SSZQDW51.featurea",
		};
		
		// populate the features to migrate list
		featuresToMigrate = new String[features.length];
		for (int i = 0; i < features.length; i++) {
			featuresToMigrate[i] = features[i];
		}
	}

	/**
	 * The wizard receives featuresToMigrate as it stands, which is null if no setter has run.
	 */
	public int selectFeaturesToInstall() {
		
		MigrationWizard wizard = new MigrationWizard(
				UIStrings.MigrationWizardTitle, featuresToMigrate);
		WizardDialog dialog = new ResizableInstallWizardDialog(
				window.getShell(), wizard, UIStrings.MigrationWizardTitle);
		dialog.create();
		return dialog.open();
	}

	public void run(IAction action) {
		
		// With local migration data, the fixed list overrides whatever setFeatures(String[])
		// stored before.
		if (ISAUpdateManagerUtil.useLocalMigrationData()) {		// set the features that will be used if using local data source
			setFeatures();
		}
		multi = null;
		// The search job uses the find-new operation under the products-and-tools title, which its
		// listener matches on.
		job = new UpdateJob(UIStrings.FindNewProductsAndToolsWizardTitle_Job, false, "findNew"); //$NON-NLS-1$
		jobListener = new MigrateFeaturesJobChangeListener();
		
		// The listener is attached before schedule, so the job's done event is delivered to it.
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

	
	private void displayResultsSummary(ISAFeatureStatus[] statuses) {

		StatusWizard wizard = new StatusWizard(
				UIStrings.InstallNewPluginsWizardTitle_Job, statuses[0]);
		WizardDialog dialog = new ResizableInstallWizardDialog(
				window.getShell(), wizard, UIStrings.FindNewProductsWizardTitle);
		dialog.create();
		int code = dialog.open();
		// Code 0 means Finish. A restart is requested only then, and only when the wizard needs
		// one.
		if (code == 0) {
			if (wizard.restartNeeded()) {
				UpdateUIActivator.requestRestart(true);
			}
		}
	}


	private void installFeatures() {
		job = new UpdateJob(UIStrings.InstallNewPluginsWizardTitle_Job, false, "install"); //$NON-NLS-1$
		jobListener = new InstallFeaturesJobChangeListener();
		
		// Registered with the job manager, not the job, so the listener sees every job and filters
		// by name.
		Job.getJobManager().addJobChangeListener(jobListener);
		job.setRule(BaseUpdateJob.UPDATE_RULE);
		job.setUser(true);
		job.setPriority(Job.INTERACTIVE);
		job.schedule();
	}

	
	
	
	
	
	
	
	
	
	
	
	// inner classes :
	
	
	private class MigrateFeaturesJobChangeListener extends JobChangeAdapter {
		public void done(IJobChangeEvent event) {
			// Acts only on an UpdateJob named with the products-and-tools search title.
			if (event.getJob() instanceof UpdateJob &&
		    	event.getJob().getName().equals(UIStrings.FindNewProductsAndToolsWizardTitle_Job)) {
				Job.getJobManager().removeJobChangeListener(this);
				Job.getJobManager().cancel(job);
				// Shadows the job field, so the status is read from the finished job in the event.
				final UpdateJob job = (UpdateJob)event.getJob();
				multi = job.getStatus();
				if (multi.isOK()) {
					// done runs off the UI thread, so the wizard and the install are started from
					// a runnable on the display.
					Display.getDefault().asyncExec(new Runnable() {
				    	public void run() {
				    		if (selectFeaturesToInstall() == 0) {
				    			installFeatures();
				    		}
				    	} 
					});
				} else if (multi.isInterruptedException()) {
					Display.getDefault().asyncExec(new Runnable() {
				    	public void run() {
				    		manager.resetRemoteSites();
				    	} 
					});
				} else {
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
			// This global listener handles only an UpdateJob with the install title.
			if (event.getJob() instanceof UpdateJob &&
					    	event.getJob().getName().equals(UIStrings.InstallNewPluginsWizardTitle_Job)) {
				// Removing itself on the first match shows the summary once per install.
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
