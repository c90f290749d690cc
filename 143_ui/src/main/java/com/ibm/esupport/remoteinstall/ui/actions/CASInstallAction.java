/*
 * Workbench action that, after a permission check, searches for agents against the locally
 * mirrored product repository. run applies the same two guards as the other remote-install
 * actions, an active remote-install job or disabled agent access. It then stores the triggering
 * action and schedules a permission-check job with itself as listener. On a successful check, done
 * loads the repository from the preferred mirror location and schedules a cancellable agent-search
 * job whose listener gets the action id and repository. A repository failure is instead reported
 * through dialogs, the error view and the logger, and a failed check is shown as a restricted-user
 * error.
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
import com.ibm.esupport.remoteinstall.ui.nls.BaseMessages;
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
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.progress.IProgressConstants;

public class CASInstallAction extends JobChangeAdapter implements
		IWorkbenchWindowActionDelegate {
	protected static String className = "com.ibm.esupport.remoteinstall.ui.actions.CASInstallAction"; //$NON-NLS-1$
	protected static Logger logger = Logger.getLogger(className);

	PreferenceManager prefMan = PreferenceManager.getInstance();
	/**
	 * Written by run and read by done to pass the action id to the agent-search listener.
	 */
	private IAction action;

	public CASInstallAction() throws Exception {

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
					IStatus status = new Status(IStatus.ERROR, "com.ibm.esupport.remoteinstall.ui", -1, message, //$NON-NLS-1$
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
                            "com.ibm.esupport.remoteinstall.ui", -1, message, //$NON-NLS-1$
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
		// Stored only after both guards pass, before scheduling, so done, which runs after the job
		// ends, finds it set.
		this.action = action;
		CheckPermissionJob job = new CheckPermissionJob(Messages.getString("CASInstallAction.checkPermissionJobTitle")); //$NON-NLS-1$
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

	/**
	 * Unlike the uninstall action, the repository lookup and the scheduling of the next job run on
	 * the listener's own thread; only dialogs are posted to the UI thread.
	 */
	public void done(IJobChangeEvent event) {
		super.done(event);
		final IStatus status = event.getResult();
		if (status != null && status.getSeverity() == IStatus.OK) {
			ISARemoteSite localRepository = null;
			try {
				// The mirror path comes from preferences; the repository returned here is handed
				// to the agent-search listener.
				localRepository = LocalRepository
						.getInstance().getLocalRepository(
								PreferenceManager.getInstance()
										.getLocalMirrorLocation());
			} catch (final ISAUpdateManagerException failure) {
				boolean hasNoLocalProductsFound = false;
				IStatus[] statusChildren = failure.getStatusChildren();
				// Walks the child statuses from last to first. Each child with code -8989 and
				// WARNING severity sets the flag and posts its own dialog, so two such children
				// give two dialogs, and a child with another code or severity is skipped.
				for (int index = statusChildren.length - 1; index >= 0; index--) {
					final IStatus childStatus = statusChildren[index];
					// no local download available
					if (childStatus.getCode() == -8989
							&& childStatus.getSeverity() == IStatus.WARNING) {
						hasNoLocalProductsFound = true;
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								Shell shell = new Shell(Display.getDefault());
								ErrorDialog
										.openError(
												shell,
												BaseMessages
														.getString("RemoteInstall.Preference.nolocaldownloadavailable.warning.title"), //$NON-NLS-1$
												failure.getMessage()
														+ BaseMessages
																.getString("RemoteInstall.Preference.nolocaldownloadavailable.warning.solution"), //$NON-NLS-1$
												childStatus);
								shell.dispose();
							}
						});
					}
				}

				// The flag only chooses the text: e.g. children [INFO, WARNING -8989] give the
				// no-local-download message and its solution, while [ERROR] gives the
				// FindNewAgentProductsAction.8 message and an empty solution. Either way the
				// failure is added to the error view and logged, and the search is not started.
				String solution = hasNoLocalProductsFound ? BaseMessages
						.getString("RemoteInstall.Preference.nolocaldownloadavailable.warning.solution") : "";//$NON-NLS-1$ //$NON-NLS-2$
				String message = hasNoLocalProductsFound ? BaseMessages
						.getString("RemoteInstall.Preference.nolocaldownloadavailable.warning") : //$NON-NLS-1$
						Messages
								.getString("FindNewAgentProductsAction.8"); //$NON-NLS-1$
				// The first ErrorStatus argument is taken from the this.workbench message; the
				// rollback action passes an empty string in this place.
				String logFileLocation = BaseMessages.getString("this.workbench"); //$NON-NLS-1$
				RemoteInstallErrorView.addError(new ErrorStatus(logFileLocation,
						IStatus.ERROR, "com.ibm.esupport.remoteinstall.ui", //$NON-NLS-1$
						-1, message, solution, failure));

				// The isLoggable guard skips the log call when SEVERE records are filtered out for
				// this logger.
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, failure.getMessage(), failure);
				}

				return; // bail
			}
			// Needs the action stored by run; the permission job that leads here is only scheduled
			// from run after that assignment.
			final String id = action.getId();
			final FindISAAgentsJob job = new FindISAAgentsJob(
					Messages
							.getString("CASInstallAction.findAgentJobTitle")); //$NON-NLS-1$
			job.addJobChangeListener(new FindISAAgentJobChangeListener(job, id,
					localRepository));
			job.setUser(true); // cancelable on UI
			// The search job gets its own time-based rule and is scheduled from inside the
			// permission job's done callback, with the same error-prompt property.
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
					// status is final so this Runnable can read it; a null status is not an
					// ErrorStatus and is wrapped, while the dialog gets the original.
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
