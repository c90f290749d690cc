package com.ibm.esupport.remoteinstall.ui.joblistener;

import com.ibm.esupport.remoteinstall.ErrorStatus;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASAgent;
import com.ibm.esupport.remoteinstall.ui.casfactory.CASWizardFactory;
import com.ibm.esupport.remoteinstall.ui.job.CASRunnable;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;
import com.ibm.esupport.remoteinstall.ui.views.RemoteInstallErrorView;
import com.ibm.esupport.remoteinstall.ui.wizard.ResizableInstallWizardDialog;

import java.util.ArrayList;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * One instance is attached to every CASRunnable of a batch, so the wizard for id opens once, after
 * the last of them ends.
 */
public class CASRunnableJobListener extends JobChangeAdapter{
	String id;
	TreeSet<CASAgent> agentSet;
	ArrayList<CASRunnable> runnables;
	private static final String className = "com.ibm.esupport.remoteinstall.ui.joblistener.CASRunnableJobListener";
	private static final Logger logger = Logger.getLogger(className);
	/**
	 * This is the same message key used for the progress group title, so find matches the
	 * runnables of this batch family.
	 */
	private final String TITLE = Messages.getString("CASRunnable.CASRunnable.jobTitle");

	/**
	 * Stores the agents, the runnables and the id used to pick the wizard shown when all jobs are done.
	 */
	public CASRunnableJobListener(final TreeSet<CASAgent> agentSet,final ArrayList<CASRunnable>runnables, String id) {
		this.agentSet = agentSet;
		this.id = id;
		// The runnables list is the one the caller fills after this constructor returns.
		this.runnables = runnables;
	}
	/**
	 * Method will be called by the job change listener when the job has finished to report the results of the task.
	 * Once no more CAS jobs are running, the wizard dialog for the id is opened.
	 */
	public synchronized void done(IJobChangeEvent event) {	
		IStatus result = event.getResult();
		// Only ERROR results are reported; WARNING or CANCEL results pass silently.
		if (event.getResult().getSeverity() == IStatus.ERROR) {
			ErrorStatus status = null;
			if (!(result instanceof ErrorStatus))
				status = new ErrorStatus(result);
			else
				status = (ErrorStatus) result;
			// report the error in the error view
			RemoteInstallErrorView.addError(status);
		}
		// An empty result means no CAS job of this family is still running.
		Job[] jobs = Job.getJobManager().find(TITLE);

		if (logger.isLoggable(Level.FINEST))
			logger.log(Level.FINEST, "Current running job length " + jobs.length);
		if (jobs == null || jobs.length <= 0) {
			// The dialog must be built on the UI thread, not on the job thread that calls done.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					Shell shell = new Shell(Display.getDefault());				
					// Both the wizard and its title come from the factory for id, so an id it does
					// not know fails here.
					WizardDialog dialog =new ResizableInstallWizardDialog(
							shell,CASWizardFactory.createCASWizard(id,agentSet),
							CASWizardFactory.getWizardTitle(id));
					dialog.create();
					dialog.open();
					shell.dispose();
				}
			});
		}
	}
}
