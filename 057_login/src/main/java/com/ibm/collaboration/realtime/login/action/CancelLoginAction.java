/*
 * JFace push-button action that cancels any in-progress community logins and any pending automatic
 * reconnect. Its enablement is computed on demand in isEnabled and refreshed whenever the hosting
 * menu is about to show.
 */
package com.ibm.collaboration.realtime.login.action;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.login.CommunityLoginMgr;
import com.ibm.collaboration.realtime.login.strings.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

public class CancelLoginAction extends Action implements IMenuListener {

    public CancelLoginAction() {
        super(Messages.cancelLogin, AS_PUSH_BUTTON);
    }

    public String getId() {
        return this.getClass().getName();
    }

    public void run() {
        CommunityUtil.cancelLogins();
        CommunityLoginMgr.getInstance().cancelAutoReconnect();
    }

    public void menuAboutToShow(IMenuManager manager) {
        // Firing ENABLED with null values prompts listeners to re-read isEnabled(), because this
        // action computes its state instead of storing it.
        firePropertyChange(ENABLED, null, null);
    }

    /**
     * Enabled while any community is logging in or an auto-reconnect is in progress; the reconnect
     * query runs only when the first check is false.
     */
    public boolean isEnabled() {
        boolean rc = false;
        if (CommunityUtil.isAnyCommunityLoggingIn())
            rc = true;
        
        // See if an autoreconnect is running.
        if (!rc)
            rc = CommunityLoginMgr.getInstance().isAutoReconnectInProgress();
        
        return rc;
    }
}
