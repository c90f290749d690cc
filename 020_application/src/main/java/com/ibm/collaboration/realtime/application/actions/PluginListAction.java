/*
 * Workbench action delegate whose run opens a PluginListWindow, built with a null argument. Its
 * other delegate methods do nothing.
 */
package com.ibm.collaboration.realtime.application.actions;

import com.ibm.collaboration.realtime.application.PluginListWindow;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class PluginListAction implements IWorkbenchWindowActionDelegate{
	
	public void init(IWorkbenchWindow window) {	/*	Nothing to do */}
	
	public void run(IAction action) {
		
		// A new window is created on each run, and no reference to it is kept after open is
		// called.
		PluginListWindow plWin = new PluginListWindow(null);
		plWin.open();
	}

	public void selectionChanged(IAction action, ISelection selection) {	/* Nothing to do	 */	}
	public void dispose() {	/* Nothing to do	 */	}
}
