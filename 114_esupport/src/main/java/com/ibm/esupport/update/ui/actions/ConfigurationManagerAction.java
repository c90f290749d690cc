package com.ibm.esupport.update.ui.actions;

import com.ibm.esupport.client.update.ui.ConfigurationManagerWindow;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Workbench action that opens the window managing the installed configuration: its features,
 * their properties and their uninstall.
 */
public class ConfigurationManagerAction implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;

	public void run(IAction action) {
		new ConfigurationManagerWindow(window.getShell()).open();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Intentionally do nothing
	}

	public void dispose() {
		// Intentionally do nothing
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}
}
