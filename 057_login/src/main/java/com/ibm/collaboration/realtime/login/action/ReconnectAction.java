package com.ibm.collaboration.realtime.login.action;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreUtil;
import com.ibm.collaboration.realtime.login.CommunityLoginMgr;
import com.ibm.collaboration.realtime.login.strings.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

/**
 * Action that reconnects all communities.
 */
public class ReconnectAction extends Action implements IMenuListener {
    
    /**
     * Constructor.
     */
    public ReconnectAction() {        
        super(Messages.reconnectMenuItem, AS_PUSH_BUTTON);
    }
    
    public String getId() {
    	// The id is the fully qualified class name, so all instances share one id.
    	return getClass().getName();
    }

    /**
     * The user chose to reconnect; try to log in to all communities again.
     */
    public void run() {
        CommunityLoginMgr.getInstance().reconnectAllCommunities();
    }
	
	/**
	 * Firing ENABLED with null values makes listeners ask isEnabled() again. Its result is
	 * computed on each call, not stored.
	 */
	public void menuAboutToShow(IMenuManager mgr) {
        // Update the enabled state for this action
		firePropertyChange(IAction.ENABLED, null, null);
    }
    
    /**
     * Enabled only when the credential store is unlocked and the default
     * community is not logged in.
     */
    public boolean isEnabled() {
    	// Both conditions must hold. A locked credential store keeps reconnect disabled even when
    	// the default community is logged out.
    	boolean enabled = false;
    	if (CredentialStoreUtil.isCredentialStoreUnlocked()) {
    		if (!CommunityUtil.isDefaultCommunityLoggedIn()) {
    			enabled = true;
    		}
    	}
    	return enabled;
    }   
}
