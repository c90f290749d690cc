/*
 * Workbench action with the same run guards and permission-check step as the install action,
 * leading to an agent search against the local mirror repository. A repository failure is handled
 * differently. The search still goes ahead if there is at least one child status and every child
 * is a no-local-download warning. Any other failure, including one with no children, is added to
 * the error view, logged, and the search is dropped. The search job is scheduled without the user
 * flag, and a failed permission check is shown as a restricted-user error.
 */
package com.ibm.esupport.remoteinstall.ui.actions;

import com.ibm.esupport.client.update.core.ISARemoteSite;
import com.ibm.esupport.client.update.core.ISAUpdateManagerException;
import com.ibm.esupport.remoteinstall.ErrorStatus;
import com.ibm.esupport.remoteinstall.LocalRepository;
import com.ibm.esupport.remoteinstall.ui.job.CheckPermissionJob;
import com.ibm.esupport.remoteinstall.ui.job.FindISAAgentsJob;
import com.ibm.esupport.remoteinstall.ui.job.scheduleingrule.RemoteInstallRule;
import com.ibm.esupport.remoteinstall.ui.joblistener.ExceptionDetailsErrorDialog;
import com.ibm.esupport.remoteinstall.ui.joblistener.FindISAAgentJobChangeListener;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;
import com.ibm.esupport.remoteinstall.ui.preferences.PreferenceManager;
import com.ibm.esupport.remoteinstall.ui.views.RemoteInstallErrorView;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.progress.IProgressConstants;

public class CASRollbackAction extends JobChangeAdapter implements
		IWorkbenchWindowActionDelegate {
	protected static String className = "com.ibm.esupport.remoteinstall.ui.actions.CASInstallAction"; //$NON-NLS-1$
	protected static Logger logger = Logger.getLogger(className);
	/**
	 * Written by run after its guards pass, and read by done for the action id given to the search
	 * listener.
	 */
	private IAction action;
	PreferenceManager prefMan = PreferenceManager.getInstance();

	public CASRollbackAction() throws Exception {
	}

	public void dispose() {

	}

	public void init(IWorkbenchWindow window) {
	}

	public void run(IAction action) {
		if (Job.getJobManager().find("com.ibm.esupport.remoteinstall").length > 0) { //$NON-NLS-1$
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
		this.action = action;
		CheckPermissionJob job = new CheckPermissionJob(
				Messages
						.getString("CASInstallAction.checkPermissionJobTitle")); //$NON-NLS-1$
		job.addJobChangeListener(this);
		job.setRule(new RemoteInstallRule(System.currentTimeMillis()));
		job
				.setProperty(
						IProgressConstants.NO_IMMEDIATE_ERROR_PROMPT_PROPERTY,
						new Boolean(true));
		job.schedule();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void done(IJobChangeEvent event) {
		super.done(event);
		// Captured by the Runnable below as effectively final, so assigning it again anywhere in
		// done would stop that Runnable from compiling.
		IStatus status = event.getResult();
		if (status != null && status.getSeverity() == IStatus.OK) {
			ISARemoteSite localRepository = null;
			try {
				localRepository = LocalRepository
						.getInstance().getLocalRepository(
								PreferenceManager.getInstance()
										.getLocalMirrorLocation());
			} catch (ISAUpdateManagerException failure) {
				boolean hasNoLocalProductsFound = false;
				// The flag ends true only if every child matched, because the first non-matching
				// child clears it and stops the loop. E.g. [WARNING -8989, ERROR] gives true then
				// false, so the failure is reported; [WARNING -8989, WARNING -8989] stays true and
				// the search proceeds; an empty array leaves it false.
				for (final IStatus childStatus : failure.getStatusChildren()) {
					// no local download available
					if (childStatus.getCode() == -8989
							&& childStatus.getSeverity() == IStatus.WARNING) {
						hasNoLocalProductsFound = true;
					} else {
						hasNoLocalProductsFound = false;
						break;
					}
				}

				// When every child is a no-local-download warning, the failure is neither reported
				// nor logged. The search below still runs, with localRepository left null.
				if (!hasNoLocalProductsFound) {
					// Unlike the install action, no dialog is shown here; the failure only reaches
					// the error view, with empty first and solution arguments, and the log.
					RemoteInstallErrorView
							.addError(new ErrorStatus(
									"", IStatus.ERROR, "com.ibm.esupport.remoteinstall", -1, Messages.getString("FindNewAgentProductsAction.8"), "", failure));
					if (logger.isLoggable(Level.SEVERE)) {
						logger.log(Level.SEVERE, failure.getMessage(), failure);
					}

					return; // bail
				}
			}

			// Needs the action stored by run, which schedules the permission job only after that
			// assignment.
			final String id = action.getId();
			FindISAAgentsJob job = new FindISAAgentsJob(
					Messages
							.getString("CASInstallAction.findAgentJobTitle")); //$NON-NLS-1$
			job.addJobChangeListener(new FindISAAgentJobChangeListener(job, id,
					localRepository));
			// setUser is not called, so unlike the install action this search is not flagged as
			// user-initiated.
			job.setRule(new RemoteInstallRule(System.currentTimeMillis()));
			job
					.setProperty(
							IProgressConstants.NO_IMMEDIATE_ERROR_PROMPT_PROPERTY,
							new Boolean(true));
			job.schedule();
		} else {
			// should be permissions error
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					String errorTitle = Messages
							.getString("FindNewAgentProductsAction.restrictedUserTitle"); //$NON-NLS-1$
					String message = Messages
							.getString("FindNewAgentProductsAction.restrictedUserMessage"); //$NON-NLS-1$
					Shell shell = new Shell(Display.getDefault());
					ErrorStatus status2 = null;
					// A null status also lands in the wrapping branch, since instanceof is false
					// for null.
					if (!(status instanceof ErrorStatus)) {
						status2 = new ErrorStatus(status);

					} else {
						status2 = (ErrorStatus) status;
					}
					RemoteInstallErrorView.addError(status2);
					ExceptionDetailsErrorDialog.openError(shell, errorTitle,
							message, status);
					shell.dispose();
				}
			});
		}
	}

}
