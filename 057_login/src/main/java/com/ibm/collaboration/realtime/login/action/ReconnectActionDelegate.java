package com.ibm.collaboration.realtime.login.action;

import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Event;

/**
 * This action is called when the user chooses to reconnect.
 * 
 * <p>We listen to community events so that the enabled state can be read 
 * at runtime as changes occur.
 */
public class ReconnectActionDelegate extends BaseLoginActionDelegate {

	/**
	 * Constructor
	 */
	public ReconnectActionDelegate() {
		super();
	}

	/**
	 * Initialize the action. This is called only once.
	 * Disable the action until a connection status event 
	 * is received.
	 */
	public void init(IAction action) {
		super.init(action);
		// Starts disabled. Only a login event for the default community can enable it.
		action.setEnabled(false);
	}	
	
	public void runWithEvent(IAction action, Event event) {
		// This reconnects every community, although only default-community events drive the
		// enabled state.
		CommunityUtil.getCommunityMgr().reconnectAllCommunities();
	}
	
	/**
	 * Handle Community Connection event
	 * @param event event for changes in connection
	 */
	public void handleCommunityLoginEvent(CommunityLoginEvent event) {	
		// ignore all communities not registered as being default
		if (!CommunityUtil.isDefaultCommunity(event.getCommunityId()))
			return;
		
		int eventType = event.getType();
		// Only types 1 and 2 change the state. Success disables reconnect and failure enables it.
		// Any other type leaves it as it was.
		switch (eventType) {
			case CommunityLoginEvent.TYPE_LOGGED_IN: // logged in
				proxyAction.setEnabled(false);
				break;
			case CommunityLoginEvent.TYPE_LOGGED_OUT: // login failed
				proxyAction.setEnabled(true);
				break;
		}
	}

}
