/*
 * Drop-down logout action whose submenu comes from a lazily created LogoutMenuCreator. Running it
 * logs out every community, first requesting a user reset when the resetAfterLogout preference is
 * set. Enablement is computed on each query and refreshed when the menu is about to show.
 */
package com.ibm.collaboration.realtime.login.action;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.login.LoginActivator;
import com.ibm.collaboration.realtime.login.LoginMgr;
import com.ibm.collaboration.realtime.login.strings.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

public class LogoutAction extends Action implements IMenuListener {

    public LogoutAction(int kind) {
        super(Messages.logOutMenuItem, kind);
    }

    public LogoutAction() {
        super(Messages.logOutMenuItem, IAction.AS_DROP_DOWN_MENU);
    }

    public String getId() {
        return this.getClass().getName();
    }

    public void run() {
        if (LoginActivator.getDefault().getPrefAsBoolean("resetAfterLogout")) {
            // The reset is requested before the logout call; the 1000L value and the flags are
            // passed unchanged to LoginMgr.resetUser.
            LoginMgr.getInstance().resetUser(1000L, true, true, null);
        }
        CommunityUtil.getCommunityMgr().logoutAllCommunities();
    }

    public void menuAboutToShow(IMenuManager manager) {
        firePropertyChange(ENABLED, null, null);
    }

    /**
     * Enabled only if some community is logged in and the always-logged-in mode is off; that mode
     * is checked last, so it overrides the first test.
     */
    public boolean isEnabled() {
        boolean enabled = false;

        if (CommunityUtil.isAnyCommunityLoggedIn())
            enabled = true;
        if (LoginActivator.getDefault().alwaysLoggedIn())
            enabled = false;

        return enabled;
    }

    public IMenuCreator getMenuCreator() {
        // Created on first request and then reused, so one creator owns the logout menus for this
        // action.
        if (loginMenuCreator == null) {
            loginMenuCreator = new LogoutMenuCreator();
        }
        return loginMenuCreator;
    }

    private IMenuCreator loginMenuCreator;

}
