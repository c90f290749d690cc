/*
 * Opens the help system's FAQ topic in a browser window. run calls the static getShell, which
 * returns nothing and does all the work: it reads the current port of the help web application and
 * passes the built address to launchBrowser, with a localized help title.
 */
package com.ibm.collaboration.realtime.application.actions;

import com.ibm.collaboration.realtime.application.strings.Messages;
import com.ibm.collaboration.realtime.ui.ExplorerWindow;

import org.eclipse.help.internal.appserver.WebappManager;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class HelpContentsAction implements IWorkbenchWindowActionDelegate{

	public static final String ACTION_ID = "com.ibm.collaboration.realtime.application.helpContents"; //$NON-NLS-1$

	public void dispose() {	}

	public void init(IWorkbenchWindow window) {	}

	public void run(IAction action) {
		HelpContentsAction.getShell();
	}

	public void selectionChanged(IAction action, ISelection selection) {	}

	/**
	 * Opens the help contents in a browser window
	 */
	public static void getShell() {
		// The port is read on each call, so the address follows the port the help server is on at
		// that moment.
		int port = WebappManager.getPort();
		// Only the port varies. The host and the topic path are fixed.
		String url = "http://localhost:" + port +"/help/index.jsp?topic=/com.ibm.collaboration.realtime.help/st_faq.html";
		ExplorerWindow.launchBrowser(Messages.Help + " - Sametime", url);
	}
}
