package com.ibm.esupport.remoteinstall.ui.actions;

import com.ibm.esupport.client.update.core.ISAUpdateMutexRule;
import com.ibm.esupport.remoteinstall.ErrorStatus;
import com.ibm.esupport.remoteinstall.ui.job.CheckPermissionJob;
import com.ibm.esupport.remoteinstall.ui.job.FindAgentFeaturesJob;
import com.ibm.esupport.remoteinstall.ui.job.scheduleingrule.RemoteInstallRule;
import com.ibm.esupport.remoteinstall.ui.joblistener.ExceptionDetailsErrorDialog;
import com.ibm.esupport.remoteinstall.ui.joblistener.FindAgentFeaturesJobChangeListener;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;
import com.ibm.esupport.remoteinstall.ui.preferences.PreferenceManager;
import com.ibm.esupport.remoteinstall.ui.views.RemoteInstallErrorView;

import java.util.logging.Logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.progress.IProgressConstants;

/**
 * Workbench action delegate that checks permission and then looks for
 * installable or updatable features of the agents.
 * 
 */

public class FindNewAgentProductsAction extends JobChangeAdapter implements IWorkbenchWindowActionDelegate {

	protected static String className = "com.ibm.esupport.remoteinstall.ui.actions.FindNewAgentProductsAction";

	protected static Logger logger = Logger.getLogger(className);

	// PreferenceManager instance to get preference values.
	PreferenceManager prefMan = PreferenceManager.getInstance();

	
	public FindNewAgentProductsAction() throws Exception{
	}

	/**
	 * The action has been activated. The argument of the
	 * method represents the 'real' action sitting
	 * in the workbench UI.
	 * @see IWorkbenchWindowActionDelegate#run
	 */
	// Tool action
	private IAction action;
	/**
	 * Refuses to start while a job of the remote install family is running or agent access is
	 * disabled; otherwise schedules the permission check, and done() continues the flow.
	 */
	public void run(IAction action) {
		logger.entering("FindNewAgentProductsAction", "run", this.action);
		// is there is already a job in progress,
		// prohibit the user from running this action
		if(Job.getJobManager().find("com.ibm.esupport.remoteinstall").length > 0){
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
		
		// Stored before scheduling because done() reads the action id to choose between update and
		// install.
		this.action = action;
		CheckPermissionJob job = new CheckPermissionJob(Messages.getString("CASInstallAction.checkPermissionJobTitle")); //$NON-NLS-1$
		job.addJobChangeListener(this);
		job.setRule(new RemoteInstallRule(System.currentTimeMillis()));
		// Suppresses the progress service's own error prompt; done() reports failures itself.
		job.setProperty(IProgressConstants.NO_IMMEDIATE_ERROR_PROMPT_PROPERTY, new Boolean(true));
		job.schedule();
		logger.exiting("FindNewAgentProductsAction", "run");
	}

	public void selectionChanged(IAction action, ISelection selection) {

	}

	/**
	 * @see IWorkbenchWindowActionDelegate#dispose
	 */
	public void dispose() {
		// we hold on to no resources
	}

	public void init(IWorkbenchWindow window) {
	}

	/**
	 * Callback method that is invoked upon this job finishes
	 */

	public void done(final IJobChangeEvent event){
		// Any result other than OK, including null, is reported as a restricted-user error.
		super.done(event);
		final IStatus status = event.getResult();

		if (status != null && status.getSeverity() == IStatus.OK){
			// all is ok, start a new job to find available installable features of the specified agents
			final boolean isUpdateOp = "com.ibm.esupport.remoteinstall.ui.actions.UpdateSoftware".equals(action.getId());

			FindAgentFeaturesJob job = new FindAgentFeaturesJob(Messages.getString("FindNewAgentProductsAction.findFeaturesJob"),isUpdateOp); //$NON-NLS-1$
			job.addJobChangeListener(new FindAgentFeaturesJobChangeListener(isUpdateOp));
			// Combining both rules makes the feature job wait for any job whose rule conflicts
			// with either the update mutex or a remote install rule.
			MultiRule multiRule = new MultiRule(new ISchedulingRule[]{new ISAUpdateMutexRule(),new RemoteInstallRule(System.currentTimeMillis())});
			job.setRule(multiRule);
			// Marked as a user job so the workbench shows its progress to the user.
			job.setUser(true);
			job.setProperty(IProgressConstants.NO_IMMEDIATE_ERROR_PROMPT_PROPERTY, new Boolean(true));
			job.schedule();
		} else {
			// Posted with asyncExec so the dialog opens on the UI thread whatever thread done()
			// runs on.
			Display.getDefault().asyncExec(new Runnable(){
				public void run() {
					// alert user that the action he is trying to take cannot be performed due to his membership status
					String title = Messages.getString("FindNewAgentProductsAction.restrictedUserTitle");  //$NON-NLS-1$
					String message =Messages.getString("FindNewAgentProductsAction.restrictedUserMessage");  //$NON-NLS-1$
					Shell shell = new Shell(Display.getDefault());
					ErrorStatus errorStatus = null;
					// The error view takes an ErrorStatus, so a plain status is wrapped first.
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
