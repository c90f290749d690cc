/*
 * Tools-menu action that opens the privacy list preferences through a PrivacyListActionDelegate
 * and refreshes its enabled state each time the Tools menu is about to show. init(window) finds
 * that menu and registers this object as its listener. init(action) stores the action whose
 * enablement is updated, and dispose unregisters the listener and disposes the delegate.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.util.PlatformUtil;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.internal.WorkbenchWindow;

/**
 * Opens the privacy list preferences from the tools menu.
 * 
 */
public class PrivacyBuddyListAction implements IActionDelegate2, IWorkbenchWindowActionDelegate, IMenuListener {

	PrivacyListActionDelegate delegate = new PrivacyListActionDelegate();
	IAction action = null;
	IMenuManager tools = null;

	public void run(IAction action) {

		delegate.run(action);
	}

	public void selectionChanged(IAction action, ISelection selection) {

		// nothing
	}

	public void dispose() {

		if (tools != null)
			tools.removeMenuListener(this);
		delegate.dispose();
	}

	public void init(IWorkbenchWindow window) {

		MenuManager manager = ((WorkbenchWindow) window).getMenuManager();
		String path = "tools"; //$NON-NLS-1$
		// Outside standalone mode the Tools menu is found under a different path.
		if (!PlatformUtil.isStandalone())
			path = "com.ibm.rcp.ui.toolsmenu"; //$NON-NLS-1$
		IMenuManager menu = manager.findMenuUsingPath(path);
		// The listener is attached once; later init calls leave tools unchanged.
		if (menu != null && tools == null) {

			tools = menu;
			tools.addMenuListener(this);
		}
	}

	public void init(IAction action) {

		this.action = action;
		this.action.setEnabled(delegate.isEnabled());
	}

	public void runWithEvent(IAction action, Event event) {

		this.delegate.run(action);
	}

	public void menuAboutToShow(IMenuManager manager) {

		// Relies on init(IAction) having stored the action first.
		action.setEnabled(delegate.isEnabled());
	}
}
