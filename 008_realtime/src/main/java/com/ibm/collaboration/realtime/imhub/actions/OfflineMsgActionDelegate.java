/*
 * Supplies the offline-message pulldown action for the workbench and the system tray, and hands
 * menu building to an OfflineMsgMenuCreator held in menuCreator. The constructor, init or
 * getMenuCreator creates that builder on first need, and both getMenu overloads and dispose
 * forward to it. selectionChanged and checkSystemTrayEnable both call isEnabled, so the toolbar
 * button and the tray entry follow one rule: at least one community must report the offline
 * message service as available. run does nothing, so the per-community menu items carry all the
 * behavior.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.application.ISystemTrayActionDelegate;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * The offline message pulldown menu delegate.
 * 
 */
public class OfflineMsgActionDelegate extends MenuCreatorPulldownDelegate
		implements ISystemTrayActionDelegate {

	/**
	 * Shared menu builder, created on first need and never replaced afterwards, so every getMenu
	 * call and dispose act on the same instance.
	 */
	IMenuCreator menuCreator;

	public OfflineMsgActionDelegate() {
		if (menuCreator == null)
			menuCreator = new OfflineMsgMenuCreator();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
		if (menuCreator == null)
			menuCreator = new OfflineMsgMenuCreator();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
		// Disposes the builder's menu, if one was built.
		menuCreator.dispose();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchWindowPulldownDelegate#getMenu(org.eclipse.swt.widgets.Control)
	 */
	public Menu getMenu(Control parent) {
		return menuCreator.getMenu(parent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchWindowPulldownDelegate2#getMenu(org.eclipse.swt.widgets.Menu)
	 */
	public Menu getMenu(Menu parent) {
		return menuCreator.getMenu(parent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		action.setEnabled(isEnabled());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {

	}

	/**
	 * Determines if one or more communities are logged in and offline messages enabled
	 */
	public boolean isEnabled() {

		// Until the service hub is initialized, no community is checked and the action stays
		// disabled.
		if (ServiceHub.isInitialized()) {

			List allComm = CommunityUtil.getAllCommunities();
			for (Iterator iter = allComm.iterator(); iter.hasNext();) {
				CommunityInternal comm = (CommunityInternal) iter.next();
				// Returns at the first community with an available service; an empty community
				// list ends the loop and gives false.
				if (OfflineMsgActionUtils.isOMSAAvailableByCommunity(comm))
					return true;
			}
		}
		return false;
	}

	public boolean checkSystemTrayEnable() {
		return isEnabled();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.imhub.actions.MenuCreatorPulldownDelegate#getMenuCreator()
	 */
	protected IMenuCreator getMenuCreator() {

		if (menuCreator == null)
			menuCreator = new OfflineMsgMenuCreator();

		return menuCreator;
	}
}
