/*
 * Provides the IMHub ribbon button that runs the shared add-contact action. The button is enabled
 * only while some community is logged in. A listener registered in the constructor handles login,
 * logout and no-token login errors. For each, it queues a refresh of the ribbon page's buttons on
 * the UI thread, so the enabled state is queried again.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.ui.widgets.RibbonAction;
import com.ibm.collaboration.realtime.ui.widgets.RibbonPage;

import org.eclipse.swt.widgets.Display;

/**
 * IMHub ribbon action for adding contacts
 */
public class AddContactsRibbonAction extends RibbonAction {
	private final CommunityAdapter communityAdapter = new CommunityAdapter();
	
	public AddContactsRibbonAction() {
		super();
		// Registered for the action's whole lifetime so that login changes reach the refresh
		// logic.
		CommunityUtil.registerCommunityListener(this.communityAdapter);
	}
	
	@Override
	public void run() {
		GroupUtil.getGroupAction("com.ibm.collaboration.realtime.imhub.actions.AddContactAction").run();
		
	}
	
	@Override
	public boolean isEnabled() {
		// Queried whenever the ribbon buttons are refreshed, so its result follows the current
		// login state.
		return CommunityUtil.isAnyCommunityLoggedIn();
	}
	
	@Override
	public String getToolTipText() {
		return Messages.addcontact_dialog_title;
	}
	
	/**
	 * Refresh the buttons if the login state changes
	 */
	private class CommunityAdapter extends CommunityListenerAdapter {
		public void handleCommunityLoginEvent(CommunityLoginEvent event) {
			switch (event.getType()) {
			case CommunityLoginEvent.TYPE_LOGGED_IN:
			case CommunityLoginEvent.TYPE_LOGGED_OUT:
			case CommunityLoginEvent.TYPE_LOGIN_ERROR_NOTOKEN:
				// These three login event types all change whether any community is logged in;
				// other types are ignored.
				refresh();
				break;
			}
		}
		
		public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {			
		}
		
		public void handleCommunityStatusEvent(CommunityStatusEvent event) {			
		}
		
		private void refresh() {
			// asyncExec queues the refresh on the display's UI thread, because SWT widgets may
			// only be touched there.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					RibbonPage ribbonPage = getRibbonPage();
					// The action may not belong to a ribbon page yet, in which case there is
					// nothing to refresh.
					if (ribbonPage != null) {
						ribbonPage.refreshRibbonButtons();
					}
				}
			});
		}
	}
}
