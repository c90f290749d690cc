package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.ui.internal.nls.Messages;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;

/**
 * Workbench window action that opens the case manager view in the active page of the window passed
 * to init.
 */
public class CaseManagerViewImpl implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;

	private static final String CASE_VIEW_EXCEPTION = Messages.CASE_VIEW_EXCEPTION;
	private static final String ID = "com.ibm.esupport.managers.ui.CaseManagerViewImpl";
	private static final Logger logger = Logger.getLogger(ID);
	
	/**
	 * The constructor.
	 */
	public CaseManagerViewImpl() {
	}

	/**
	 * Nothing to dispose.
	 * @see IWorkbenchWindowActionDelegate#dispose
	 */
	public void dispose() {
	}

	/**
	 * Caches the workbench window so the view can be opened in its active page.
	 * @see IWorkbenchWindowActionDelegate#init
	 */
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	/**
	 * The action has been activated; shows the case manager view.
	 * @see IWorkbenchWindowActionDelegate#run
	 */
	public void run(IAction action) {
		try {
			// If the view is already open, showView brings it to the front instead of opening a
			// second one.
			window.getActivePage().showView(CaseManagerView.ID);
		} catch (PartInitException e) {
			// The message is formatted with no arguments. A failure to open is only logged as
			// severe.
			Object[] args = {};			
			String msg = MessageFormat.format(CASE_VIEW_EXCEPTION, args);
			logger.logp(Level.SEVERE, ID, "run", msg, e);
		}
	}


	/**
	 * Selection in the workbench has been changed; nothing to do.
	 * @see IWorkbenchWindowActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
