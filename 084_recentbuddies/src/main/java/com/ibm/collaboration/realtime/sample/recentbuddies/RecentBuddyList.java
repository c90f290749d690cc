/*
 * Keeps one shared list of recent chat partners, read lazily from the plugin's XML file on the
 * first getInstance call and rewritten by a background job after changes. Chats arrive through
 * handleRecentChat, which finds or creates the buddy, updates its count and time, and fires a
 * refresh. When the list holds MAX_BUDDIES entries, creating a buddy first evicts the evictable
 * one with the oldest chat. The instance listens for buddy changes and detaches while the list is
 * swapped, so the swap schedules no write.
 */
package com.ibm.collaboration.realtime.sample.recentbuddies;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityService;
import com.ibm.collaboration.realtime.messages.im.ImMessage;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.xml.sax.InputSource;

public class RecentBuddyList implements IRecentBuddyListener {
	private final static RecentBuddyList INSTANCE = new RecentBuddyList(); 
	private boolean isRestored = false;
		
	/**
	 * restoreLocalBuddies sets the flag before reading, so a nested getInstance call made during
	 * the read returns without reading the file again.
	 */
	public static RecentBuddyList getInstance() {
		if (!INSTANCE.isRestored) {
			INSTANCE.restoreLocalBuddies();
		}
		return INSTANCE;
	}	
				
	/**
	 * When iterating, hold this list's lock, as findRecentBuddy does. restoreLocalBuddies replaces
	 * the field with a synchronized view of the list read from the file, and setRecentBuddies
	 * replaces it with whatever list it receives.
	 */
	List recentBuddies = Collections.synchronizedList(new ArrayList()); 
	
	public boolean isRestored() {
		return isRestored;
	}
	
	public void addRecentBuddy(RecentBuddy recentBuddy) {
		recentBuddies.add(recentBuddy);
		RecentBuddy.firePropertyChangeEvent(recentBuddy, null);
		scheduleRecentBuddiesStorage();
	}
	
	/**
	 * With 100 entries, one buddy is evicted before the add, keeping the size at 100. If every
	 * entry is excluded or primary, nothing is evicted and the list grows past the limit.
	 */
	public RecentBuddy createBuddy(Person person) {	
		if (recentBuddies.size() >= RecentBuddyListConstants.MAX_BUDDIES) {
			RecentBuddy lruBuddy = getLRUBuddy();
			if (lruBuddy != null) {
				removeRecentBuddy(lruBuddy);
			}
		}
		
		//Determine Community Host
		String communityHost = getCommunityHost(person);
		RecentBuddy recentBuddy = new RecentBuddy(person, communityHost);
		recentBuddies.add(recentBuddy);

		return recentBuddy;
	}
	
	private String getCommunityHost(Person person) {
		String communityHost = null;
		try {
			CommunityService communityService = (CommunityService) ServiceHub.getService(CommunityService.SERVICE_TYPE);
			Community community = communityService.getCommunity(person.getCommunityId());
			communityHost = community.getHost();
		} catch (ServiceException e) {
			e.printStackTrace();
		}
		
		return communityHost;
	}
	
	/**
	 * Matches by object identity, so a Person that is equal but is a different instance is not
	 * found.
	 */
	public RecentBuddy findRecentBuddy(Person person) {
		synchronized(recentBuddies) {
			Iterator buddies = recentBuddies.iterator();
			while(buddies.hasNext()) {
				RecentBuddy buddy = (RecentBuddy)buddies.next();
				if (buddy.getPerson() == person)
					return buddy;
			}				
		}

		return null;
	}
	
	/**
	 * Returns the live list rather than a copy; hold its lock while iterating, as getExcludedCount
	 * does.
	 */
	public List getRecentBuddies() {
		return recentBuddies;
	}
	
	public List getRecentBuddies(String communityId) {
		List list = new ArrayList(recentBuddies.size());
		synchronized(recentBuddies) {
			Iterator it = recentBuddies.iterator();
			while (it.hasNext()) {
				RecentBuddy recentBuddy = (RecentBuddy)it.next();
				if (communityId.equals(recentBuddy.getPerson().getCommunityId())) {
					list.add(recentBuddy);
				}
			}
		}
		
		return list;
	}
	
	public List getMissingBuddies() {
		return getRecentBuddies(RecentBuddyListConstants.COMMUNITY_ID_UNKNOWN);
	}
	
	public int getExcludedCount() {
		List persons = getRecentBuddies();
		int nexcluded = 0;
		synchronized(persons) {
			Iterator it = persons.iterator();
			while(it.hasNext()) {
				RecentBuddy ab = (RecentBuddy)it.next();
				if (ab.isExcluded)
					nexcluded++;
			}
		}
		
		return nexcluded;
	}
	
	public void removeRecentBuddy(RecentBuddy recentBuddy) {
		recentBuddies.remove(recentBuddy);
		recentBuddy.dispose();
		scheduleRecentBuddiesStorage();
	}
	
	/**
	 * Removes entries while walking a copy, because removing from the list being iterated would
	 * break its iterator. The write waits 1000 ms instead of the usual 10000.
	 */
	protected void clearBuddies() {
		if (recentBuddies.size() > 0) {
			List buddies = new ArrayList(recentBuddies.size());
			Iterator it = recentBuddies.iterator();
			while(it.hasNext()) {
				RecentBuddy recentBuddy = (RecentBuddy)it.next();
				buddies.add(recentBuddy);
			}
			
			it = buddies.iterator();
			while(it.hasNext()) {
				RecentBuddy recentBuddy = (RecentBuddy)it.next();
				recentBuddies.remove(recentBuddy);
				recentBuddy.dispose();
			}
			scheduleRecentBuddiesStorage(1000);
		}
	}
	
	
	/**
	 * The listener is detached while reading, so events raised as buddies are built schedule no
	 * write. A missing file keeps the current list, and the method returns true whenever it
	 * returns.
	 */
	private boolean restoreLocalBuddies() {
		isRestored = true;
		
		//Ignore changes while restoring
		RecentBuddy.removePropertyChangeListener(this);
		
		try {
			File recentBuddiesFile = new File(RecentBuddiesPlugin.getRecentBuddiesFilespec());
			if (recentBuddiesFile.exists()) {
				FileInputStream recentBuddiesStream = new FileInputStream(RecentBuddiesPlugin.getRecentBuddiesFilespec());
				try {
					RecentBuddyListReader rbListReader = new RecentBuddyListReader();
					// The reader catches parse failures, so a damaged file yields the buddies read
					// before the failure.
					recentBuddies = Collections.synchronizedList(rbListReader.parseBuddyList(new InputSource(recentBuddiesStream)));
				} finally {
					try {
						recentBuddiesStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
	
				RecentBuddy.firePropertyChangeRefresh();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}	
		
		RecentBuddy.addPropertyChangeListener(this);
		
	    return isRestored;
	}
	
	public void scheduleRecentBuddiesStorage() {
		scheduleRecentBuddiesStorage(RecentBuddyListConstants.BUDDIES_STORAGE_INTERVAL);
	}
	
	/**
	 * A job that is waiting or sleeping is left alone, so a burst of changes collapses into one
	 * write. Scheduling a running Eclipse job makes it run again once it finishes, so changes made
	 * during a write reach the next one.
	 */
	public synchronized void scheduleRecentBuddiesStorage(long storageDelay) {
		//Schedule write
		int state = RecentBuddyListStorageJob.INSTANCE.getState();
		if (state == Job.NONE || state == Job.RUNNING) {
			RecentBuddyListStorageJob.INSTANCE.schedule(storageDelay);	
		}
	}
	
	public void handleBuddyPropertyChange(RecentBuddy buddy, String property) {
		//Status changes are not persisted
		if ("status" == property || "statusText" == property)
			return;

		scheduleRecentBuddiesStorage();
	}
	
	public void handleRecentChat(Person from, ImMessage chatMessage) {
		//Do not log my own presence
		Person me = RecentBuddy.getLocalPerson(); 
		if ((me != null) && (from.getId().equals(me.getId())))
			return;
		
		RecentBuddy buddy = RecentBuddyList.getInstance().findRecentBuddy(from);
		if (buddy == null) {
			buddy = RecentBuddyList.getInstance().createBuddy(from);
		}
		buddy.incrementChatCount(chatMessage);
		buddy.updateLastChatTime();	
		RecentBuddy.firePropertyChangeRefresh();
	}
	
	/**
	 * Stores the list as given, without wrapping it, and marks the instance restored so that
	 * getInstance will not later overwrite it from the file.
	 */
	public void setRecentBuddies(List recentBuddies) {
		//Ignore changes while replacing the list
		RecentBuddy.removePropertyChangeListener(this);

		this.recentBuddies = recentBuddies;
		isRestored = true;
		RecentBuddy.firePropertyChangeRefresh();
		
		//Reenable listeners
		RecentBuddy.addPropertyChangeListener(this);
	}
	
	/**
	 * Sorts the buddies that are neither excluded nor primary with the newest chat first, and
	 * returns the last one. For times 300, 100 and 200 the order becomes 300, 200, 100, so the
	 * buddy at 100 is returned. The sort is stable, so among equal oldest times the later entry
	 * wins.
	 */
	public RecentBuddy getLRUBuddy() {
		List list = new ArrayList();
		for (int i=0; i<recentBuddies.size(); i++) {
			RecentBuddy recentBuddy = (RecentBuddy)recentBuddies.get(i);
			if ((!recentBuddy.isExcluded()) && (!recentBuddy.isPrimary()))  {
				list.add(recentBuddy);
			}
		}
		
		if (list.isEmpty())
			return null;
		
		Collections.sort(list, new Comparator() {
			public int compare(Object o1, Object o2) {
				RecentBuddy recentBuddy1 = (RecentBuddy)o1;
				RecentBuddy recentBuddy2 = (RecentBuddy)o2;
				if (recentBuddy1.getLastChatTime() == recentBuddy2.getLastChatTime())
					return 0;
				else if (recentBuddy1.getLastChatTime() > recentBuddy2.getLastChatTime())
					return -1;
				
				return 1;
			}}
		);
		
		return (RecentBuddy)list.get(list.size()-1);
	}

}
