/*
 * Push-button login action that is always enabled. When run, it calls LoginEarlyStartup.startLogin
 * with -1, -1 and both flags true, the same call the menu creator uses before the service hub is
 * up.
 */
package com.ibm.collaboration.realtime.login.action;

import com.ibm.collaboration.realtime.login.LoginEarlyStartup;
import com.ibm.collaboration.realtime.login.strings.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

public class LoginActionFacade extends Action {

    public LoginActionFacade() {
        super(Messages.loginMenuItem, IAction.AS_PUSH_BUTTON);
    }

    public void run() {
        LoginEarlyStartup.startLogin(-1, -1, true, true);
    }

    public String getId() {
        return this.getClass().getName();
    }

    public boolean isEnabled() {
        return true;
    }

}
