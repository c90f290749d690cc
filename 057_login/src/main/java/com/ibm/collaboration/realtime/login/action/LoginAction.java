/*
 * Drop-down login action whose submenu comes from a lazily created LoginMenuCreator. It is enabled
 * unless every community is already logged in, and it re-evaluates that when its menu is about to
 * show.
 */
package com.ibm.collaboration.realtime.login.action;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.login.strings.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

public class LoginAction extends Action implements IMenuListener {

    public LoginAction() {
        super(Messages.loginMenuItem, IAction.AS_DROP_DOWN_MENU);
    }

    public String getId() {
        return this.getClass().getName();
    }

    public IMenuCreator getMenuCreator() {
        // The creator is built once and reused, so one instance owns the menus it produces for
        // this action.
        if (loginMenuCreator == null) {
            loginMenuCreator = new LoginMenuCreator();
        }
        return loginMenuCreator;
    }

    public void menuAboutToShow(IMenuManager manager) {
        firePropertyChange(ENABLED, null, null);
    }

    /**
     * Computed on each query rather than stored, so the menuAboutToShow refresh always sees
     * current login state.
     */
    public boolean isEnabled() {
        boolean enabled = true;

        if (CommunityUtil.areAllCommunitiesLoggedIn())
            enabled = false;

        return enabled;
    }

    private IMenuCreator loginMenuCreator;

}
