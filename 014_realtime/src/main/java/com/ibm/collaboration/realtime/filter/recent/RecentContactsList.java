/*
 * Keeps a single list of the people the user has chatted with, most recent first, capped at a size
 * read from the plugin preferences. A chat event moves the person to the front and stamps the
 * current time, and listeners are then told through background jobs. The list also builds a buddy
 * list with one expanded root group, cached until the next push marks it stale, and it can write
 * its entries as XML.
 */
package com.ibm.collaboration.realtime.filter.recent;

import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.buddylist.BuddyListServiceUtil;
import com.ibm.collaboration.realtime.filteredbuddies.FilteredBuddiesPlugin;
import com.ibm.collaboration.realtime.filteredbuddies.RootGroup;
import com.ibm.collaboration.realtime.filteredbuddies.strings.LogMessages;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.XmlAttribs;
import com.ibm.collaboration.realtime.util.XmlGenerator;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * <code>RecentContactsList</code> maintains the table of people with whom chats 
 * have been conducted. This list is used by the 'Recent Contacts' filter. 
 *
 */
public class RecentContactsList implements Comparator<RecentContact> {
	private static final Logger logger = Logger
			.getLogger(RecentContactsList.class.getPackage().getName());
	/**
	 * Ordered most recent first: push adds at the head and trims from the tail.
	 */
	private LinkedList<RecentContact> list = new LinkedList<RecentContact>();
	private static String MAX = "recentContactsMax"; //$NON-NLS-1$
	private static RecentContactsList rcl = new RecentContactsList();

	private BuddyList buddyList = null;
	private boolean recalculateBuddyList = true;

	/**
	 * Static, so listeners are shared through the single instance returned by getDefault.
	 */
	private static ListenerList rcListeners = new ListenerList();

	// Singleton, use getDefault()
	private RecentContactsList() {
	}

	public void addRecentContactListener(RecentContactListener listener) {
		if (listener != null) {
			rcListeners.add(listener);
		}
	}

	public void removeContactFilterListener(RecentContactListener listener) {
		if (listener != null) {
			rcListeners.remove(listener);
		}
	}

	private void notifyRecentContactListeners(final RecentContactEvent event,
			boolean async) {
		// Async delivery runs the loop in a system job, so handlers run off the caller's thread,
		// after this method has returned.
		if (async) {
			Job notifyRecentContactListenersJob = new Job(
					"notifyRecentContactListenersJob") {
				protected IStatus run(IProgressMonitor monitor) {
					notifyRecentContactListeners(event);

					return Status.OK_STATUS;
				}
			};
			notifyRecentContactListenersJob.setSystem(true);
			notifyRecentContactListenersJob.schedule();
		} else {
			notifyRecentContactListeners(event);
		}
	}

	private void notifyRecentContactListeners(RecentContactEvent event) {
		if (rcListeners == null)
			return;
		// Works on a snapshot array, and each handler's exception is logged at INFO so that one
		// failing listener doesn't stop delivery to the rest.
		Object[] listeners = rcListeners.getListeners();

		for (int i = 0; i < listeners.length; i++) {
			RecentContactListener listener = (RecentContactListener) listeners[i];

			try {
				listener.handleRecentContactEvent(event);
			} catch (Throwable e) {
				logger.log(Level.INFO, NLS.bind(
						LogMessages.exNotifyingRCL, listener), e);
			}
		}
	}

	public void handleChatEvent(Person person) {
		if (PeopleUtil.isAnonymous(person)) {
			return;
		}

		if (RecentContactsMgr.getDefault().isEnabled()) {
			// Step 1: People moving to the top of the RC list is different than
			// just updating the RC entry of the person we chat with
			if (!isFirstInList(person)) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest(NLS.bind(LogMessages.movingPersonToTopOfRbl,
							person.getId()));
				}
				push(person, true);
			}

			// Step 2: Update RC of the person we chat with
			RecentContact rc = getRecentContact(person);
			// A person who is already first skips step 1, so only their time changes and no
			// TYPE_RCL_UPDATE event is fired.
			rc.updateLastChatTime();
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest(NLS.bind(LogMessages.updatingLastChatTime,
						person.getId()));
			}

			// Step 3: Notify listeners of the updated last chat time
			RecentContactEvent rcEventInstance = new RecentContactEvent(this,
					RecentContactEvent.TYPE_RC_LAST_CHAT_UPDATE);
			rcEventInstance.setRecentContact(rc);
			notifyRecentContactListeners(rcEventInstance, true);
		}
	}

	private boolean isFirstInList(Person person) {
		boolean result = false;

		if (person != null && !list.isEmpty()) {
			RecentContact rc = list.getFirst();
			if (rc != null && rc.getPerson().equals(person)) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Reuses an existing entry, with its last chat time kept, by taking it out before re-adding it
	 * at the head; an unknown person gets a new entry with time 0.
	 */
	public synchronized void push(Person person, boolean fireRclUpdateEvent) {
		RecentContact rc = getRecentContact(person);
		if (rc != null)
			list.remove(rc);
		else
			rc = new RecentContact(person);

		push(rc, fireRclUpdateEvent);
	}

	public synchronized void push(RecentContact rc, boolean fireRclUpdateEvent) {
		list.addFirst(rc);

		// With a max of 3, pushing onto three entries gives four, so the oldest entry at the tail
		// is dropped; only one entry is removed per push.
		if (list.size() > FilteredBuddiesPlugin.getDefault()
				.getPreferenceStore().getInt(MAX)) {
			list.removeLast();
		}

		if (fireRclUpdateEvent) {
			notifyRecentContactListeners(new RecentContactEvent(this,
					RecentContactEvent.TYPE_RCL_UPDATE), true);
		}

		// Marks the cached buddy list stale so that the next toBuddyList call rebuilds it.
		recalculateBuddyList = true;
	}

	public synchronized boolean contains(Person person) {
		boolean rc = false;

		if (person != null) {
			for (RecentContact rco : list) {
				if (rco.isPerson(person)) {
					rc = true;
					break;
				}
			}
		}
		return rc;
	}

	public synchronized RecentContact getRecentContact(Person person) {
		RecentContact rc = null;

		if (person != null) {
			for (RecentContact rco : list) {
				if (rco.isPerson(person)) {
					rc = rco;
					break;
				}
			}
		}

		return rc;
	}

	public static RecentContactsList getDefault() {
		return rcl;
	}

	public void sort() {
		Collections.sort(list, this);
	}

	/**
	 * Orders by descending last chat time: times 5000 and 3000 give -1, so the later chat sorts
	 * first; equal times give 0.
	 */
	public int compare(RecentContact rc1, RecentContact rc2) {
		int rc = 0;
		long t1 = rc1.getLastChatTime();
		long t2 = rc2.getLastChatTime();

		if (t1 == t2)
			return rc;
		else if (t1 > t2)
			rc = -1;
		else
			rc = 1;

		return rc;
	}

	void writeXml(int indent, OutputStream os)
			throws UnsupportedEncodingException {
		XmlGenerator gen = new XmlGenerator(os, indent);

		XmlAttribs attribs;

		gen.addElement("rcs", false);

		// Each entry becomes an empty rc element carrying its attributes, in list order, inside
		// one rcs element.
		for (RecentContact rc : list) {
			attribs = getRecentContactAttribs(rc);
			gen.addElement("rc", attribs, true);
		}

		gen.endElement("rcs");

		gen.close();
	}

	private XmlAttribs getRecentContactAttribs(RecentContact rc) {
		XmlAttribs attribs = new XmlAttribs();

		Person p = rc.getPerson();

		attribs.put("contactId", p.getContactId());
		String displayName = p.getDisplayName();
		// The display name is written after passing through SwtUtils.getBIDIName, not as stored.
		String normalizedDisplayName = SwtUtils.getBIDIName(displayName);
		attribs.put("isExternal", p.isExternal());
		attribs.put("gwComm", p.getGatewayCommunity());
		attribs.put("displayName", normalizedDisplayName);
		attribs.put("host", CommunityUtil.getCommunityHost(p.getCommunityId()));
		attribs.put("time", rc.getLastChatTime());

		return attribs;
	}

	public synchronized BuddyList toBuddyList() {
		// A new buddy list is built only if there has been a push since the last build; otherwise
		// the cached one is returned as is.
		if (recalculateBuddyList) {
			BuddyList bl = BuddyListServiceUtil.getBuddyListService()
					.createNewBuddyList();

			// An empty list yields a buddy list with no root group.
			if (list.size() > 0) {
				RootGroup rg = RootGroup.getNewRootGroup();
				((PrivateGroup) rg).setName(Messages.contacts);
				((PrivateGroup) rg).setExpanded(true);
				bl.addRootGroup(rg);

				Person p1, p2;
				for (RecentContact rc : list) {
					p1 = rc.getPerson();
					// Looks the person up again by contact id, community, gateway and external
					// flag. When a different instance comes back, it receives this entry's display
					// name and replaces the entry's person, so the group and later lookups use
					// that instance.
					p2 = PeopleUtil.getPerson(p1.getContactId(),
							p1.getCommunityId(), p1.getGatewayCommunity(), p1
									.isExternal());

					// Warning: Here, we're comparing reference pointers
					if (p1 == p2) {
						((PrivateGroup) rg).addPerson(p1);
					} else {
						// Transfer the display name to the cached instance
						p2.setDisplayName(p1.getDisplayName());

						PersonInternal p3 = (PersonInternal) p2;
						rc.setPerson(p3);
						((PrivateGroup) rg).addPerson(p3);
					}
				}
			}

			buddyList = bl;
			recalculateBuddyList = false;
		}

		return buddyList;
	}
}
