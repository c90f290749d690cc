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

/**
 * 
 * Workbench action delegate that checks permission and then looks for agents to uninstall features from.
 */
public class CASUnInstallAction extends JobChangeAdapter implements IWorkbenchWindowActionDelegate {

	protected static String className = "com.ibm.esupport.remoteinstall.ui.actions.CASUnInstallAction";

	protected static Logger logger = Logger.getLogger(className);
	
	// PreferenceManager instance to get preference values.
	PreferenceManager prefMan = PreferenceManager.getInstance();

	/**
	 * The constructor.
	 * @throws Exception
	 */
	public CASUnInstallAction() throws Exception {
	}

	/**
	 * Nothing is allocated by this delegate, so there is nothing to release.
	 */
	public void dispose() {

	}

	/**
	 * The window is not kept; run() opens its dialogs on a new Shell of the default display
	 * instead.
	 */
	public void init(IWorkbenchWindow window) {

	}


	// Tool action
	private IAction action;

	/**
	 * Checks that no remote install job is running and agent access is enabled,
	 * then schedules the permission check.
	 */
	public void run(IAction action) {
		// is there is already a job in progress,
		// prohibit the user from running this action
		if(Job.getJobManager().find("com.ibm.esupport.remoteinstall").length > 0){
			// The dialog is posted with asyncExec so it opens on the UI thread; run() returns at
			// once and schedules no job.
			Display.getDefault().asyncExec(new Runnable(){
				public void run(){
					Shell s = new Shell(Display.getDefault());
					String message = Messages.getString("RemoteInstall.multipleJobs.error.message"); //$NON-NLS-1$
					IStatus status = new Status(IStatus.ERROR,"com.ibm.esupport.remoteinstall",-1,message,null);
					ExceptionDetailsErrorDialog.openError(s,Messages.getString("RemoteInstall.multipleJobs.error.title"),message,status); //$NON-NLS-1$
					s.dispose();
				}
			});
			return;
		}
		// If agent access is disabled show error and return to the user
		if(!PreferenceManager.getInstance().isAgentAccessEnabled()){
			Display.getDefault().asyncExec(new Runnable(){
				public void run(){
					Shell s = new Shell(Display.getDefault());
					String message = Messages.getString("RemoteInstall.ui.agentaccess.disabled"); //$NON-NLS-1$
					IStatus status = new Status(IStatus.ERROR,"com.ibm.esupport.remoteinstall",-1,message,null);
					ExceptionDetailsErrorDialog.openError(s,Messages.getString("RemoteInstall.ui.agentaccess.disabled.title"),message,status); //$NON-NLS-1$
					s.dispose();
				}
			});
			return;
		}

		// check permission first; agents are searched for once this job is done
		this.action = action;
		
		CheckPermissionJob job = new CheckPermissionJob(Messages.getString("CASInstallAction.checkPermissionJobTitle")); //$NON-NLS-1$
		// This instance is the listener, so the agent search continues in done() once the
		// permission check ends.
		job.addJobChangeListener(this);
		job.setRule(new RemoteInstallRule(System.currentTimeMillis()));
		// Keeps the progress service from showing its own error prompt; failures are reported by
		// done() instead.
		job.setProperty(IProgressConstants.NO_IMMEDIATE_ERROR_PROMPT_PROPERTY, new Boolean(true));
		job.schedule();
	}

	public void selectionChanged(IAction action, ISelection selection) {

	}
	/**
	 * Callback method that is invoked upon this job finishes
	 */
	public void done(final IJobChangeEvent event){
		// Runs for every result. Any result other than OK, including a null one, takes the
		// restricted-user branch.
		super.done(event);
		final IStatus status = event.getResult();

		if (status != null && status.getSeverity() == IStatus.OK){
			// check permission job finished ok
			final String id = action.getId();
			FindISAAgentsJob job = new FindISAAgentsJob(Messages.getString("CASInstallAction.findAgentJobTitle")); //$NON-NLS-1$

			// Stays null when the lookup throws but the exception is treated as handled below.
			ISARemoteSite localRepository = null;
			try {
				localRepository = LocalRepository.getInstance().getLocalRepository(PreferenceManager.getInstance().getLocalMirrorLocation());
			} catch (ISAUpdateManagerException e) {
				// a missing local product database is tolerated: we continue with a null local repository
				// instead of erroring out
				// NOTE: we loop through the exception children to make sure there is no other errors
				// contained within the exception that is not handled
				boolean childExcpHandled = false;
				IStatus[] childrenStatus = e.getStatusChildren();
				int i=childrenStatus.length;
				// Walks the children from last to first; childExcpHandled is true only if there is at
				// least one child and every child has code -8989 and WARNING severity.
				while(--i>=0){
					IStatus chs = childrenStatus[i];
					if(chs.getCode() == -8989 && chs.getSeverity() == IStatus.WARNING){
						childExcpHandled = true;
						// this is the only error we know how to handle
						continue;
					}
					childExcpHandled = false;
					break;
				}
				// Any other failure goes to the error view and the log, and no agent search is
				// scheduled.
				if(!childExcpHandled){
					ErrorStatus errorStatus = new ErrorStatus("", IStatus.ERROR, "com.ibm.esupport.remoteinstall", -1, Messages.getString("FindNewAgentProductsAction.8"),"", e); //$NON-NLS-1$ //$NON-NLS-2$
					RemoteInstallErrorView.addError(errorStatus);
					if(logger.isLoggable(Level.SEVERE)){
						logger.log(Level.SEVERE, e.getMessage(), e);
					}
					return;
				}
			}
			// localRepository may be null here, so the listener has to accept a missing
			// repository.
			job.addJobChangeListener(new FindISAAgentJobChangeListener(job,id,localRepository));
			job.setRule(new RemoteInstallRule(System.currentTimeMillis()));
			job.setProperty(IProgressConstants.NO_IMMEDIATE_ERROR_PROMPT_PROPERTY, new Boolean(true));
			job.schedule();
		} else {
			// done() is not guaranteed to run on the UI thread, so the dialog is opened through
			// asyncExec.
			Display.getDefault().asyncExec(new Runnable(){
				public void run() {
					// alert user that the action he is trying to take cannot be performed due to his membership status
					String title = Messages.getString("FindNewAgentProductsAction.restrictedUserTitle");  //$NON-NLS-1$
					String message =Messages.getString("FindNewAgentProductsAction.restrictedUserMessage");  //$NON-NLS-1$
					Shell shell = new Shell(Display.getDefault());
					ErrorStatus errorStatus = null;
					// The error view takes an ErrorStatus, so a plain status is wrapped while an
					// ErrorStatus is used as is.
					if(!(status instanceof ErrorStatus)){
						errorStatus = new ErrorStatus(status);
					} else {
						errorStatus = (ErrorStatus)status;
					}
					RemoteInstallErrorView.addError(errorStatus);
					ExceptionDetailsErrorDialog.openError(
							shell,
							title, message, status);
					shell.dispose();
				}
			});
		}
	}
}
