/*
 * Workbench action that opens the topology view. init stores the window, and run asks that
 * window's active page to show TopologyManagerView by its ID. If the view cannot be created, run
 * logs a severe entry.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.ui.internal.nls.Messages;

import java.text.Format;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;

public class TopologyManagerViewImpl implements IWorkbenchWindowActionDelegate {
	IWorkbenchWindow window;
	private static final String TOPOLOGY_VIEW_EXCEPTION = Messages.TOPOLOGY_VIEW_EXCEPTION;
	private static final String ID = "com.ibm.esupport.managers.ui.TopologyManagerViewImpl"; //$NON-NLS-1$
	private static final Logger logger = Logger.getLogger(ID);

	/**
	 * The constructor.
	 */
	public TopologyManagerViewImpl() {
		
	}

	public void dispose() {
	}

	
	/**
	 * init must have been called first, because window is only set there.
	 */
	public void run(IAction action) {

		try {
			window.getActivePage().showView(TopologyManagerView.ID);
		} catch (PartInitException e) {
		
				// The pattern takes no arguments, but formatting still applies MessageFormat
				// quoting rules to it.
				Object[] params = new Object[]{};
				Format formatter = new MessageFormat(TOPOLOGY_VIEW_EXCEPTION);
				String detailedMessage = formatter.format(params);

				logger.logp(Level.SEVERE, ID, "run", detailedMessage,  e); //$NON-NLS-1$
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {

	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

}
