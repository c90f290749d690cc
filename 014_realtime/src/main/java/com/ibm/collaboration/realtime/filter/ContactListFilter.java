/*
 * A filter that accepts every node and shows a copy of the whole buddy list, with all groups set
 * to start expanded. It rebuilds that copy whenever the buddy list service reports the local or
 * server list. It also rebuilds on group or partner added and removed message events, but only
 * while active. Those message listeners are registered in activate and removed in deactivate. The
 * buddy list listener is added in the constructor and is not removed in this class.
 */
package com.ibm.collaboration.realtime.filter;

import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.buddylist.BuddyListEvent;
import com.ibm.collaboration.realtime.buddylist.BuddyListListener;
import com.ibm.collaboration.realtime.buddylist.BuddyListServiceUtil;
import com.ibm.collaboration.realtime.filteredbuddies.BuddyListView;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

public class ContactListFilter extends ContactFilterImpl implements BuddyListListener
{
    /**
     * One handler object is shared by all four event registrations, so deactivate can remove
     * exactly what activate added.
     */
    private final MessageEventMgr msgEventMgr;
    
    public ContactListFilter() {
		super();
		BuddyListServiceUtil.getBuddyListService().addBuddyListListener(this);
		msgEventMgr = new MessageEventMgr();
	}

	/**
	 * Lets every node through; this filter changes which list is shown, not which nodes pass.
	 */
	public boolean accept(Node node) {
		return true;
	}	
	
	/**
	 * Listeners are registered before super.activate, which sets the active flag and schedules the
	 * first rebuild.
	 */
	public void activate() {
        MessageProcessor.getInstance().registerEventListener(MessageEventConstants.ImHubGroupAdded, msgEventMgr);
        MessageProcessor.getInstance().registerEventListener(MessageEventConstants.ImHubGroupRemoved, msgEventMgr);
        MessageProcessor.getInstance().registerEventListener(MessageEventConstants.ImHubPartnerAdded, msgEventMgr);
        MessageProcessor.getInstance().registerEventListener(MessageEventConstants.ImHubPartnerRemoved, msgEventMgr);

		super.activate();
	}
	
	public void deactivate() {
        MessageProcessor.getInstance().deRegisterEventListener(MessageEventConstants.ImHubGroupAdded, msgEventMgr);
        MessageProcessor.getInstance().deRegisterEventListener(MessageEventConstants.ImHubGroupRemoved, msgEventMgr);
        MessageProcessor.getInstance().deRegisterEventListener(MessageEventConstants.ImHubPartnerAdded, msgEventMgr);
        MessageProcessor.getInstance().deRegisterEventListener(MessageEventConstants.ImHubPartnerRemoved, msgEventMgr);

		super.deactivate();
	}
	
	/**
	 * Runs on the update job's thread; it must assign the field because ContactFilterImpl uses the
	 * field, not this return value.
	 */
	@Override
	protected BuddyList createBuddyList() {
		buddyList = getBuddyListClone(true);		
		return buddyList;
	}
	
	/**
	 * Marking the copy with BL_DATA_INIT_EXPANDED_STATE asks the view to open all groups when it
	 * first shows this list.
	 */
	private BuddyList getBuddyListClone(boolean expandAllGroups) {
		BuddyList currentList = BuddyListServiceUtil.getBuddyListService().getBuddyListClone();
		if (expandAllGroups) {
			currentList.setData(BuddyListView.BL_DATA_INIT_EXPANDED_STATE, Boolean.TRUE);
		}		
		
		return currentList;
	}

	/**
	 * Nothing to refresh: getBuddyList returns the last copy built by createBuddyList.
	 */
	@Override
	protected void refreshBuddyList() {
		// no op
	}
	
	/**
	 * No message is given when the list is empty; the empty event carries null.
	 */
	protected String getEmptyBuddyListMessage() {
		return null;
	}
	
	/**
	 * The list shown from local storage (1), and the server's list taken in at sign-in (8).
	 */
	public void handleBuddyListEvent(BuddyListEvent buddyListEvent) {
		// Other buddy list event types are ignored. updateBuddyListView itself does nothing while
		// the filter is inactive, even though this listener stays registered.
		if (buddyListEvent.getType() == BuddyListEvent.TYPE_LOCAL_LIST_DISPLAYED
				|| buddyListEvent.getType() == BuddyListEvent.TYPE_CLASSIC_LIST_RESOLVED) {
			updateBuddyListView();
		}
	}
	
    /**
     * Each of the four registered event kinds triggers the same rebuild. It returns true only for
     * those kinds and false for any other event.
     */
    private class MessageEventMgr extends MessageEventAdapter {
        public boolean handleMessageEvent(MessageEvent event) {
            boolean handled = false;
            
            if (event.matches(MessageEventConstants.ImHubGroupAdded)) {
            	updateBuddyListView();
                handled = true;
            }
            else if (event.matches(MessageEventConstants.ImHubGroupRemoved)) {
            	updateBuddyListView();
                handled = true;
            }
            else if (event.matches(MessageEventConstants.ImHubPartnerAdded)) {
            	updateBuddyListView();
                handled = true;
            }
            else if (event.matches(MessageEventConstants.ImHubPartnerRemoved)) {
            	updateBuddyListView();
                handled = true;
            }

            return handled;
        }       
    }
    
}
