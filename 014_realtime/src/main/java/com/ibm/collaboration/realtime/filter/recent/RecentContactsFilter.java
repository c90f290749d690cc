/*
 * Contact filter that shows only the people found in the shared recent contacts list, sorted by
 * last chat time with the newest first. Its buddy list is taken from that list's cached buddy
 * list. While active, it is registered as a listener so that list-change events refresh the view.
 * Each person's sortable key holds the last chat time and displays it as a date.
 */
package com.ibm.collaboration.realtime.filter.recent;

import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.filter.ContactFilterImpl;
import com.ibm.collaboration.realtime.filteredbuddies.BuddyListView;
import com.ibm.collaboration.realtime.filteredbuddies.SortableKey;
import com.ibm.collaboration.realtime.filteredbuddies.SortableKeyImpl;
import com.ibm.collaboration.realtime.filteredbuddies.SortableKeyProvider;
import com.ibm.collaboration.realtime.filteredbuddies.strings.LogMessages;
import com.ibm.collaboration.realtime.filteredbuddies.strings.Messages;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.icu.text.DateFormat;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

public class RecentContactsFilter extends ContactFilterImpl implements
		SortableKeyProvider, RecentContactListener {
	private static final Logger logger = Logger
			.getLogger(RecentContactsFilter.class.getPackage().getName());
	
	public RecentContactsFilter() {
		setDisplayName(Messages.recentcontacts);
	}

	/**
	 * Only partner nodes can pass, and their person is looked up in the recent list by Person
	 * equality; groups and all other nodes are rejected.
	 */
	public boolean accept(Node node) {
		boolean accepted = false;
		if (node instanceof PartnerNode) {
			PartnerNode pnode = (PartnerNode) node;
			PersonInternal p = (PersonInternal) pnode.getPerson();
			accepted = RecentContactsList.getDefault().contains(p);
		}
		return accepted;
	}

	public SortableKey getSortableKey(Person person) {
		RecentContact recentContact = RecentContactsList.getDefault()
				.getRecentContact(person);

		return new RecentContactSortableKey(recentContact);
	}

	/**
	 * The manager is initialised only on the first build, while no buddy list exists yet and the
	 * feature is enabled; every call then takes the list's current buddy list.
	 */
	protected BuddyList createBuddyList() {
		if (buddyList == null && RecentContactsMgr.getDefault().isEnabled()) {
			RecentContactsMgr.getDefault().init();
		}

		refreshBuddyList();
		return buddyList;
	}

	protected void refreshBuddyList() {
		BuddyList b = RecentContactsList.getDefault().toBuddyList();
		// The expand-all flag is set only when there is something to show, so an empty buddy list
		// is left without it.
		if (!b.isEmpty()) {
			b.setData(BuddyListView.BL_DATA_EXPAND_ALL, Boolean.TRUE);
		}

		buddyList = b;
	}

	protected String getEmptyBuddyListMessage() {
		return Messages.noRecentContacts;
	}

	public void activate() {
		super.activate();
		RecentContactsList.getDefault().addRecentContactListener(this);
	}

	public void deactivate() {
		RecentContactsList.getDefault().removeContactFilterListener(this);
	}

	public void handleRecentContactEvent(RecentContactEvent rcEvent) {
		if (isActive()) {
			// Only TYPE_RCL_UPDATE events refresh the view; events about a single contact's last
			// chat time fall to the default case and are ignored here.
			switch (rcEvent.getType()) {
			case RecentContactEvent.TYPE_RCL_UPDATE:
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest(LogMessages.gotRCLUpdateEvent);
				}
				updateBuddyListView(500);
				break;
			default:
				break;
			}
		}
	}

	private class RecentContactSortableKey extends SortableKeyImpl {

		String displayTxt = null;

		RecentContactSortableKey(RecentContact rc) {
			super(new Long(rc.getLastChatTime()));

			// Only the date is shown, without the time of day
			displayTxt = DateFormat.getDateInstance()
					.format(rc.getLastChatTimeAsDate());
		}

		public String getDisplayText() {
			return displayTxt;
		}

		public String getHoverText() {
			return NLS.bind(Messages.recentHoverText, getDisplayText());
		}

		/**
		 * Sorts newer times first: with this key at 2000 and the other at 1000, ol > l gives -1,
		 * so this key comes first. Equal times give 0, and a key whose data isn't a Long gives 1,
		 * which places this key after it.
		 */
		public int compareTo(Object other) {
			int rc = 1;

			if (other instanceof SortableKey) {
				SortableKey sk = (SortableKey) other;
				if (sk.getSortableData() instanceof Long) {
					long l = ((Long) sk.getSortableData()).longValue();
					long ol = ((Long) getSortableData()).longValue();

					if (ol == l)
						rc = 0;
					else if (ol > l)
						rc = -1;
				}
			}

			return rc;
		}
	}
}
