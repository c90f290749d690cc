/*
 * Reports each finished deployment job and, once the job manager finds no job left in the TITLE
 * family, opens a status wizard on the UI thread. A job whose result is an error is first posted
 * to the error view. The agent set is held by reference and passed to the wizard as is, so changes
 * made to that set before the wizard opens are visible to it.
 */
package com.ibm.esupport.remoteinstall.ui.joblistener;

import com.ibm.esupport.remoteinstall.ErrorStatus;
import com.ibm.esupport.remoteinstall.ui.cas.CASStatusWizard;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASAgent;
import com.ibm.esupport.remoteinstall.ui.nls.BaseMessages;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;
import com.ibm.esupport.remoteinstall.ui.views.RemoteInstallErrorView;
import com.ibm.esupport.remoteinstall.ui.wizard.ResizableInstallWizardDialog;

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

public class CASJobChangeListener extends JobChangeAdapter {
	private final TreeSet<CASAgent> agentSet;
	private static final String className="com.ibm.esupport.remoteinstall.ui.joblistener.CASJobChangeListener";
	private static final Logger logger=Logger.getLogger(className); 
	/**
	 * Localized once at class load and used as the family key passed to find, so only jobs whose
	 * belongsTo accepts this string are counted.
	 */
	private static final String TITLE=BaseMessages.getString("CASDeployment.job.title");
	
	public CASJobChangeListener(final TreeSet<CASAgent>agentSet) {
		this.agentSet=agentSet;
	}
	/**
	 * Method will be called by the job change listener when the job has finished to report the results of the task.
	 * Once no more deployment jobs are running, the status wizard with the summary page is opened.
	 */
	public synchronized void done(IJobChangeEvent event) {
		IStatus result=event.getResult();
		if(event.getResult().getSeverity()==IStatus.ERROR) {
			ErrorStatus status=null;
			// A result that is not already an ErrorStatus is wrapped, so the error view always
			// receives an ErrorStatus.
			if(!(result instanceof ErrorStatus))
				status= new ErrorStatus(result);		
			else
				status=(ErrorStatus)result;
			// report the error in the error view
			RemoteInstallErrorView.addError(status);
		}
		Job[] jobs=Job.getJobManager().find(TITLE);
		
		if(logger.isLoggable(Level.FINEST))
			logger.log(Level.FINEST,"Current running job length "+jobs.length);		
		if(jobs==null || jobs.length<=0) {
			// done runs on the job's thread, so the SWT work is posted to the UI thread with
			// asyncExec, and this method returns without waiting for the dialog.
			Display.getDefault().asyncExec(new Runnable(){
				public void run() {
					Shell shell=new Shell(Display.getDefault());
					try {
					CASStatusWizard wizard= new CASStatusWizard (Messages.getString("CASUnInstallAction.summary"),agentSet);
					// status wizard dialog
					WizardDialog dialog =new ResizableInstallWizardDialog(shell,wizard,Messages.getString("CASInstallAction.3"));
					dialog.create();
					dialog.open();		
					} finally {
						// Runs even if building the wizard or the dialog throws, so the temporary
						// parent shell is always released.
						shell.dispose();
					}
				}
			});
		}
	}
}
