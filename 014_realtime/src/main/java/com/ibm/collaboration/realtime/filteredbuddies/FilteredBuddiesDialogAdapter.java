/*
 * Opens the filtered-buddies dialog when a matching message event arrives. The same event code is
 * registered and deregistered. When the event's "buddylist" property holds a BuddyList, that list
 * is passed to the singleton dialog service, which then refreshes and opens.
 */
package com.ibm.collaboration.realtime.filteredbuddies;

import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;

public class FilteredBuddiesDialogAdapter extends MessageEventAdapter {
	private final MessageEventCode FilteredBuddiesDialogOpen =  new MessageEventCode("/app/filteredbuddiesdialog/open");
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter#registerEvents()
	 */
	protected void registerEvents() {
		registerEventListener(FilteredBuddiesDialogOpen);
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter#deRegisterEvents()
	 */
	protected void deRegisterEvents() {
		deRegisterEventListener(FilteredBuddiesDialogOpen);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter#handleMessageEvent(com.ibm.collaboration.realtime.magiccarpet.MessageEvent)
	 */
	public boolean handleMessageEvent(MessageEvent message) {
		if (message.matches(FilteredBuddiesDialogOpen)) {
			Object propertyValue = message.getProperty("buddylist"); //$NON-NLS-1$
			if (propertyValue instanceof BuddyList) {
				FilteredBuddiesDialogService filteredBuddiesDialogService =
					FilteredBuddiesDialogService.getFilteredBuddiesDialogService();
				// This must precede the refresh and open calls, because the service's view reads
				// the list the service holds; it also marks the list to expand all groups.
				filteredBuddiesDialogService.setBuddyList((BuddyList)propertyValue);
				filteredBuddiesDialogService.refresh();
				// The open is queued on the SWT display thread, so this handler need not run on
				// the UI thread.
				filteredBuddiesDialogService.nonUiOpen();
			}
			// A matching event counts as handled even when the property is missing or not a
			// BuddyList.
			return true;
		}
		return false;
	}


}
