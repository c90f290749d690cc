/*
 * Opens the remote install error view in the active page of the window passed to init, unless
 * agent access is disabled in the preferences. When access is disabled, an error dialog is queued
 * on the display thread and run returns without opening the view. A failure to open the view is
 * only logged at SEVERE level.
 */
package com.ibm.esupport.remoteinstall.ui.actions;

import com.ibm.esupport.remoteinstall.ui.joblistener.ExceptionDetailsErrorDialog;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;
import com.ibm.esupport.remoteinstall.ui.preferences.PreferenceManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;

/**
 * Opens the remote install error view.
 */

public class RemoteInstallErrorViewAction implements IWorkbenchWindowActionDelegate {

    /**
     * Set by init and dereferenced in run, so init must be called before run.
     */
    private IWorkbenchWindow window;
	private final static String className = "com.ibm.esupport.remoteinstall.ui.actions.RemoteInstallErrorViewAction"; //$NON-NLS-1$
	private final static Logger logger = Logger.getLogger(className);
    
    public void dispose() {
    }

    public void init(IWorkbenchWindow window) {
        this.window = window;
    }

    public void run(IAction action) {
		// If agent access is disabled show error and return to the user
		if(!PreferenceManager.getInstance().isAgentAccessEnabled()){
			// asyncExec queues the dialog on the UI thread, and run returns before the dialog is
			// shown.
			Display.getDefault().asyncExec(new Runnable(){
				public void run(){
					// A temporary shell parents the error dialog and is disposed as soon as
					// openError returns.
					Shell s = new Shell(Display.getDefault());
					String message = Messages.getString("RemoteInstall.ui.agentaccess.disabled"); //$NON-NLS-1$
					IStatus status = new Status(IStatus.ERROR,"com.ibm.esupport.remoteinstall",-1,message,null);
					ExceptionDetailsErrorDialog.openError(s,Messages.getString("RemoteInstall.ui.agentaccess.disabled.title"),message,status); //$NON-NLS-1$
					s.dispose();
				}
			});
			return;
		}
		
		try {
			// The id must match the id under which the error view is registered. If opening it
			// throws PartInitException, the exception is only logged and no dialog is shown.
			window.getActivePage().showView("com.ibm.esupport.remoteinstall.ui.views.RemoteInstallErrorView"); //$NON-NLS-1$
		} catch (PartInitException e) {
			if(logger.isLoggable(Level.SEVERE)){
				logger.log(Level.SEVERE,"Exception", e); //$NON-NLS-1$
			}
		}
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }
    
}
