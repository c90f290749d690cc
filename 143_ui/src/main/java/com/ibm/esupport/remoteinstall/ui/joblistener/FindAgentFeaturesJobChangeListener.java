/*
 * When the search for agent features ends, posts an error result to the error view and then, on
 * the UI thread, opens either the update or the install feature wizard, as chosen by the
 * constructor flag. The dialog opens whether or not the job failed. A dialog closed without OK
 * frees the shared WizardUpdate state.
 */
package com.ibm.esupport.remoteinstall.ui.joblistener;

import com.ibm.esupport.remoteinstall.ErrorStatus;
import com.ibm.esupport.remoteinstall.ui.model.WizardUpdate;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;
import com.ibm.esupport.remoteinstall.ui.views.RemoteInstallErrorView;
import com.ibm.esupport.remoteinstall.ui.wizard.AgentFeatureInstallWizard;
import com.ibm.esupport.remoteinstall.ui.wizard.AgentFeatureUpdateWizard;
import com.ibm.esupport.remoteinstall.ui.wizard.ResizableInstallWizardDialog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class FindAgentFeaturesJobChangeListener extends JobChangeAdapter {
	private final boolean update;
	
	public FindAgentFeaturesJobChangeListener(boolean update) {
		this.update=update;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#done(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void done(IJobChangeEvent event) {
		super.done(event);
		IStatus result=event.getResult();
		// Every error result is wrapped in a new ErrorStatus, even one that already is an
		// ErrorStatus.
		if(result.getSeverity()==IStatus.ERROR)
			RemoteInstallErrorView.addError(new ErrorStatus(result));
		Display.getDefault().asyncExec(new Runnable(){
			public void run() {
				Shell shell=new Shell(Display.getDefault());
				WizardDialog dialog=null;
				// true selects the update wizard and false the install wizard, and each uses the
				// same message for its wizard and its dialog title.
				if(update) {
					AgentFeatureUpdateWizard wizard= new AgentFeatureUpdateWizard(Messages.getString("FindNewAgentProductsAction.22"));
					dialog =new ResizableInstallWizardDialog(shell,wizard,Messages.getString("FindNewAgentProductsAction.22"));//$NON-NLS-1$
				} else {
					AgentFeatureInstallWizard wizard= new AgentFeatureInstallWizard(Messages.getString("FindNewAgentProductsAction.23"));
					dialog =new ResizableInstallWizardDialog(shell,wizard,Messages.getString("FindNewAgentProductsAction.23"));//$NON-NLS-1$
				}
				dialog.create();
				int returnCode=dialog.open();	
				shell.dispose();
				// Any return other than Window.OK, such as a cancel, calls free on the shared
				// WizardUpdate instance; on OK that instance is left in place.
				if(returnCode!=Window.OK)
					WizardUpdate.getInstance().free();
			}
			
		});
	}
}
