/*
 * Workbench pull-down delegate for logout. init(IWorkbenchWindow) creates the LogoutMenuCreator
 * that supplies both getMenu forms, and dispose releases it. Clicking the button logs out all
 * communities. The delegate has no enablement logic of its own.
 */
package com.ibm.collaboration.realtime.login.action;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

/**
 * Create the controlled UI Logout menu based on the community policy and environment.
 * 
 * 
 */
public class LogoutActionDelegate implements //
        IWorkbenchWindowPulldownDelegate2 {

    public void init(IWorkbenchWindow window) {
        menuCreator = new LogoutMenuCreator();
    }

    public void dispose() {
        // This depends on init(IWorkbenchWindow) having run, since menuCreator is only created
        // there.
        menuCreator.dispose();
    }

    public Menu getMenu(Control parent) {
        return menuCreator.getMenu(parent);
    }

    public Menu getMenu(Menu parent) {
        return menuCreator.getMenu(parent);
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

    public void run(IAction action) {
        CommunityUtil.getCommunityMgr().logoutAllCommunities();
    }

    LogoutMenuCreator menuCreator;
}
