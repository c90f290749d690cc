package com.ibm.rtc.web.utils;

import com.ibm.collaboration.realtime.contacts.search.ContactInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceFactory;
import com.ibm.collaboration.realtime.contacts.search.Lookup;
import com.ibm.collaboration.realtime.contacts.search.LookupEvent;
import com.ibm.collaboration.realtime.contacts.search.LookupListener;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.realtime.livenames.LiveName;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Resolves user names of the advanced server to people of the chat community.
 */
public class UserNameResolver {

	private static final Logger logger = Logger.getLogger(UserNameResolver.class.getName());

	private static long resolveTimeout = 5000;

	/** user name -> resolved person */
	private static final Map resolved = new HashMap();

	/**
	 * @param timeout how long, in ms, a resolution may wait for the directory; non-positive values
	 *            keep the current one
	 */
	public static void setResolveTimeout(long timeout) {
		if (timeout > 0) {
			resolveTimeout = timeout;
		}
	}

	public static long getResolveTimeout() {
		return resolveTimeout;
	}

	/**
	 * Finds the person of the community that the user name stands for: one already known to the
	 * people service, else the first match of a directory lookup (waiting up to the resolve
	 * timeout).
	 *
	 * @return the person, or null when the name can't be resolved
	 */
	public static LiveName getLiveName(String userName, Community community) {
		if (userName == null || community == null) {
			return null;
		}
		synchronized (resolved) {
			LiveName known = (LiveName) resolved.get(userName);
			if (known != null) {
				return known;
			}
		}
		PeopleService people = null;
		try {
			people = (PeopleService) ServiceHub.getService(PeopleService.SERVICE_TYPE);
		} catch (Exception e) {
			logger.log(Level.FINE, e.getMessage(), e);
		}
		String contactId = lookupContactId(userName, community);
		LiveName person = null;
		if (people != null) {
			person = people.getPerson(contactId == null ? userName : contactId, community.getId(), contactId != null);
		}
		if (person != null) {
			synchronized (resolved) {
				resolved.put(userName, person);
			}
		}
		return person;
	}

	/**
	 * @return the community id of the person the user name stands for, or null
	 */
	public static String resolveUserNameToId(String userName, Community community) {
		LiveName person = getLiveName(userName, community);
		return person == null ? null : person.getId();
	}

	private static String lookupContactId(final String userName, Community community) {
		DirectoryServiceFactory factory = null;
		try {
			factory = (DirectoryServiceFactory) community.getService(DirectoryServiceFactory.SERVICE_TYPE);
		} catch (Exception e) {
			logger.log(Level.FINE, e.getMessage(), e);
		}
		if (factory == null) {
			return null;
		}
		final String[] found = new String[1];
		final Object lock = new Object();
		Lookup lookup = factory.getDirectoryService(community.getRtcSession()).createUserLookup();
		lookup.addLookupListener(new LookupListener() {
			public void handleLookupEvent(LookupEvent event) {
				ContactInfo[] infos = event.getContactInfos();
				synchronized (lock) {
					if (infos != null && infos.length > 0) {
						found[0] = infos[0].getId();
					}
					lock.notifyAll();
				}
			}
		});
		synchronized (lock) {
			lookup.lookup(userName);
			if (found[0] == null) {
				try {
					lock.wait(resolveTimeout);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			return found[0];
		}
	}
}
