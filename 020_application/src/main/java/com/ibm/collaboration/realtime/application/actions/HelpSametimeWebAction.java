/*
 * Opens a browser window at the address stored under the DEFAULT_SAMETIME_WEB_URL preference,
 * using that same address as the window title.
 */
package com.ibm.collaboration.realtime.application.actions;

import com.ibm.collaboration.realtime.application.RTCMainPlugin;
import com.ibm.collaboration.realtime.ui.ExplorerWindow;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class HelpSametimeWebAction implements IWorkbenchWindowActionDelegate {

	/**
	 * This constant is the preference key, not the web address itself.
	 */
	public static final String DEFAULT_SAMETIME_WEB_URL = "DEFAULT_SAMETIME_WEB_URL"; 
	public void dispose() {}

	public void init(IWorkbenchWindow window) {}

	public void run(IAction action) {
		// The preference is read on every run, so a changed value takes effect the next time
		// without a restart.
		String url = RTCMainPlugin.getDefault().getPref(DEFAULT_SAMETIME_WEB_URL);
		ExplorerWindow.launchBrowser(url, url);
	}
	
	public void selectionChanged(IAction action, ISelection selection) {}
}
