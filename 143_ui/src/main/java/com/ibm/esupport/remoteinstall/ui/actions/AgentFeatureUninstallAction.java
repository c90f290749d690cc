/*
 * Workbench action that opens a wizard for uninstalling agent features once a permission check has
 * passed. When it is run, it first stops if the job manager knows any job in the remote-install
 * family, or if agent access is turned off in preferences, and shows an error dialog. Otherwise it
 * schedules a permission-check job and listens to it itself. When that job ends, done moves to the
 * UI thread. It then either opens the uninstall wizard or adds the result to the error view and
 * shows a restricted-user dialog.
 */
package com.ibm.esupport.remoteinstall.ui.actions;

import com.ibm.esupport.remoteinstall.ErrorStatus;
import com.ibm.esupport.remoteinstall.ui.job.CheckPermissionJob;
import com.ibm.esupport.remoteinstall.ui.job.scheduleingrule.RemoteInstallRule;
import com.ibm.esupport.remoteinstall.ui.joblistener.ExceptionDetailsErrorDialog;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;
import com.ibm.esupport.remoteinstall.ui.preferences.PreferenceManager;
import com.ibm.esupport.remoteinstall.ui.uninstall.UninstallFeaturesWizard;
import com.ibm.esupport.remoteinstall.ui.views.RemoteInstallErrorView;
import com.ibm.esupport.remoteinstall.ui.wizard.ResizableInstallWizardDialog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.progress.IProgressConstants;

/**
 * Acts as both the menu action delegate and the listener for the job it schedules; extending
 * JobChangeAdapter lets done be the only job callback it overrides.
 */
public class AgentFeatureUninstallAction extends JobChangeAdapter implements
		IWorkbenchWindowActionDelegate {

	public AgentFeatureUninstallAction() {
	}

	public void dispose() {

	}

	public void init(IWorkbenchWindow window) {
	}

	public void run(IAction action) {
		// Job.find returns each job whose belongsTo accepts this family name, so any match means a
		// remote-install job is already scheduled or running and no second one is started.
		if (Job.getJobManager().find("com.ibm.esupport.remoteinstall").length > 0) { //$NON-NLS-1$
			// asyncExec puts the dialog on the UI thread; a throwaway Shell is its parent and is
			// disposed once the modal dialog returns.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					Shell shell = new Shell(Display.getDefault());
					String message = Messages
							.getString("RemoteInstall.multipleJobs.error.message"); //$NON-NLS-1$
					IStatus status = new Status(IStatus.ERROR,
							"com.ibm.esupport.remoteinstall", -1, message, //$NON-NLS-1$
							null);
					ExceptionDetailsErrorDialog.openError(shell, Messages
							.getString("RemoteInstall.multipleJobs.error.title"), //$NON-NLS-1$
							message, status);
					shell.dispose();
				}
			});
			return;
		}
        // This test runs after the job-family test, so a busy job manager is the error reported
        // even when access is also disabled.
        if (!PreferenceManager.getInstance().isAgentAccessEnabled()) {
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    Shell shell = new Shell(Display.getDefault());
                    String message = Messages.getString("RemoteInstall.ui.agentaccess.disabled"); //$NON-NLS-1$
                    IStatus status = new Status(IStatus.ERROR,
                            "com.ibm.esupport.remoteinstall", -1, message, //$NON-NLS-1$
                            null);
                    ExceptionDetailsErrorDialog
                            .openError(
                                    shell,
                                    Messages
                                            .getString("RemoteInstall.ui.agentaccess.disabled.title"), //$NON-NLS-1$
                                    message, status);
                    shell.dispose();
                }
            });
            return;
        }
		CheckPermissionJob job = new CheckPermissionJob(
				Messages
						.getString("CASInstallAction.checkPermissionJobTitle")); //$NON-NLS-1$
		job.addJobChangeListener(this);
		// Each run builds a new rule from the current millisecond time; whether it blocks other
		// jobs depends on RemoteInstallRule's conflict test.
		job.setRule(new RemoteInstallRule(System.currentTimeMillis()));
		// Asks the progress service not to raise its own prompt when the job fails, so the failure
		// is reported by done.
		job
				.setProperty(
						IProgressConstants.NO_IMMEDIATE_ERROR_PROMPT_PROPERTY,
						new Boolean(true));
		job.schedule();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * A job listener may be called off the UI thread, so all dialog and wizard work below goes
	 * through asyncExec.
	 */
	public void done(IJobChangeEvent event) {
		super.done(event);
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				IStatus result = event.getResult();
				// Only OK severity opens the wizard; a null result, or a WARNING, INFO or CANCEL
				// status, takes the error branch.
				if (result != null && result.getSeverity() == IStatus.OK) {
					String title = Messages
							.getString("AgentFeatureUninstallAction.24"); //$NON-NLS-1$
					UninstallFeaturesWizard wizard = new UninstallFeaturesWizard(
							title);
					Shell shell = new Shell(Display.getDefault());
					WizardDialog dialog = new ResizableInstallWizardDialog(
							shell,
							wizard,
							Messages
									.getString("AgentFeatureUninstallAction.25")); //$NON-NLS-1$
					dialog.create();
					dialog.open();
					shell.dispose();
				} else {
					String errorTitle = Messages
							.getString("FindNewAgentProductsAction.restrictedUserTitle"); //$NON-NLS-1$
					String message = Messages
							.getString("FindNewAgentProductsAction.restrictedUserMessage"); //$NON-NLS-1$
					Shell shell = new Shell(Display.getDefault());
					ErrorStatus status = null;
					// instanceof is false for null, so a null result also takes the wrapping
					// branch; the dialog itself still receives the unwrapped result.
					if (!(result instanceof ErrorStatus)) {
						status = new ErrorStatus(result);
					} else {
						status = (ErrorStatus) result;
					}
					RemoteInstallErrorView.addError(status);
					ExceptionDetailsErrorDialog.openError(shell, errorTitle,
							message, result);
					shell.dispose();
				}
			}
		});
	}

}
