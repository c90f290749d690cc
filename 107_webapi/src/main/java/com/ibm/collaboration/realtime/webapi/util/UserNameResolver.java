/*
 * Turns a user name into a LiveName (a resolved contact), and from that into a contact id or
 * display name, caching results in a shared static map. Without a Community it asks the
 * LiveNameService from ServiceHub; with one it runs a directory lookup through the community's
 * DirectoryServiceFactory. Both paths register a listener, start the request, then block on a
 * ValueHolder monitor until the listener stores the result and calls notify, or the timeout
 * passes. The resolveUserNameTo* methods wrap these and return the input name when nothing
 * resolves.
 */
package com.ibm.collaboration.realtime.webapi.util;

import com.ibm.collaboration.realtime.contacts.search.ContactInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryService;
import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceFactory;
import com.ibm.collaboration.realtime.contacts.search.Lookup;
import com.ibm.collaboration.realtime.contacts.search.LookupEvent;
import com.ibm.collaboration.realtime.contacts.search.LookupListener;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameListener;
import com.ibm.rcp.realtime.livenames.LiveNameResolver;
import com.ibm.rcp.realtime.livenames.LiveNameService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringEscapeUtils;

public class UserNameResolver {
	static Logger logger = Logger.getLogger(UserNameResolver.class.getName());

	/**
	 * Milliseconds each getLiveName overload waits for its listener; 10000 is 10 s. Object.wait
	 * treats 0 as no limit and rejects negative values, so setResolveTimeout(0) blocks until
	 * notified.
	 */
	private static long LOGIN_TIMEOUT = 10000;
	/**
	 * Extra milliseconds the community path waits when a found contact's status is still 0, so
	 * that path can block about 10 s + 3 s = 13 s in total.
	 */
	private static long STATUS_TIMEOUT = 3000;
	
	public static int TYPE_ID = 1;
	public static int TYPE_DISPLAY_NAME = 2;
	/**
	 * Cache keyed by the HTML-unescaped user name, shared by both lookup paths and by the
	 * directory listener; this class only ever adds entries.
	 */
	static Map advancedUsers = Collections.synchronizedMap(new HashMap(20));
	/**
	 * Names whose directory lookup is in flight; checked so that a second lookup for the same name
	 * is not started.
	 */
	static List currentLookups = Collections.synchronizedList(new ArrayList(20));

	/**
	 * Changes only LOGIN_TIMEOUT; STATUS_TIMEOUT stays fixed.
	 */
	public static void setResolveTimeout(long timeout) {
		LOGIN_TIMEOUT = timeout;
	}
	
	public static String resolveUserNameToId(String userName){
		return resolveUserInfo( userName, TYPE_ID);
	}

	public static String resolveUserNameToDisplayName(String userName, Community community){
		return resolveUserInfo( userName, community, TYPE_DISPLAY_NAME);
	}
	
	public static String resolveUserNameToId(String userName, Community community){
		return resolveUserInfo( userName, community, TYPE_ID);
	}
	
	public static String resolveUserNameToDisplayName(String userName){
		return resolveUserInfo( userName, TYPE_DISPLAY_NAME);
	}
	
	/**
	 * Returns a cached contact at once; otherwise starts a directory lookup and blocks for its
	 * answer only when waitForStatus is true. With waitForStatus false a cache miss always returns
	 * null, and a later call finds the contact in the cache once the listener has stored it.
	 */
	public static LiveName getLiveName(String userName, Community community, boolean waitForStatus){
		if (community == null){
			return getLiveName( userName);
		}
		
		if (userName == null){
			return null;
		}
		
		// Names are HTML-unescaped before the cache lookup, so "a&amp;b" and "a&b" share one cache
		// entry.
		userName = StringEscapeUtils.unescapeHtml( userName);
		LiveName ln = (LiveName) advancedUsers.get( userName);
		if (ln != null){
			PeopleService service =
				PeopleUtil.getPeopleService();

			try {
				// Catching NoSuchMethodError lets the cached contact still be returned when the
				// loaded PeopleService has no refreshWatch method.
				service.refreshWatch((Person) ln);
			} catch (NoSuchMethodError e) {
			}
			return ln;
		}
		
		// A lookup for this name is already running, so this returns null instead of starting a
		// second one. The lookup listener removes the name once the lookup answers.
		if (currentLookups.contains( userName)){
			return null;
		}
		
		DirectoryServiceFactory dirFactory = null;
		try {
			// Any exception while fetching the factory leaves it null, which skips the lookup and
			// returns null.
			dirFactory = (DirectoryServiceFactory) community.getService(DirectoryServiceFactory.SERVICE_TYPE);
		} catch (Exception e) {
			// no valid directory factory found
		}

		if (dirFactory != null) {
			// Added before the lookup starts so that a concurrent caller for the same name sees it
			// and backs off.
			currentLookups.add( userName);
			final DirectoryService dirSvc =
				dirFactory.getDirectoryService(community.getRtcSession());
			final Lookup lookup = dirSvc.createUserLookup();

			// A null holder tells the listener no thread is waiting, so it only unregisters itself
			// instead of notifying.
			ValueHolder valueHolderAndMutex = null;
			if (waitForStatus) {
				valueHolderAndMutex = new ValueHolder();
			}
			LookupListener lookupListener =
				getLookupListener(valueHolderAndMutex, lookup, userName);
			lookup.addLookupListener(lookupListener);
			lookup.lookup(userName);

			if (!waitForStatus){
				return null;
			}
			
			try {
				// The listener may already have answered inside lookup(); its notify would then be
				// lost, so this check avoids sitting out the whole timeout.
				if (valueHolderAndMutex.liveName != null) {
					advancedUsers.put( userName, valueHolderAndMutex.liveName);
					return valueHolderAndMutex.liveName;
				}
				synchronized (valueHolderAndMutex) {
					// The monitor is released during the wait, which lets the listener enter its
					// own synchronized block to notify.
					valueHolderAndMutex.wait(LOGIN_TIMEOUT);

					if (valueHolderAndMutex.liveName == null) {
						if (logger.isLoggable(Level.FINE)) {
							logger.fine("resolveUserInfo: Timed out waiting to lookup contact id for "
								+ userName);
						}
					} else {
						advancedUsers.put( userName, valueHolderAndMutex.liveName);
					}
				}
					
				if (valueHolderAndMutex.liveName != null){
					// give the status some time to arrive
					if (valueHolderAndMutex.liveName.getStatus() == 0){
						synchronized(valueHolderAndMutex){
							valueHolderAndMutex.wait(STATUS_TIMEOUT);
						}
					}
					return valueHolderAndMutex.liveName;
				}
			} catch (InterruptedException e) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("resolveUserInfo: Failed to retrieve contact id for "
						+ userName);
				}
			}
		}

		return null;
	}

	/**
	 * Uses the same cache and unescaping as the community overload, so both share keys, but
	 * resolves through the LiveNameService and always waits up to LOGIN_TIMEOUT on a miss.
	 */
	public static LiveName getLiveName(String userName){
		if (userName == null){
			return null;
		}
		
		userName = StringEscapeUtils.unescapeHtml( userName);
		LiveName ln = (LiveName) advancedUsers.get( userName);
		if (ln != null){
			return ln;
		}
				
		LiveNameService liveNameSvc = null;
		try {
			liveNameSvc =
				(LiveNameService) ServiceHub.getService(LiveNameService.SERVICE_TYPE);
		} catch (ServiceException e) {
			if(logger.isLoggable(Level.WARNING)){
				logger.log(Level.WARNING, e.getMessage(), e);
			}	
		}
		// A missing service, whether the lookup threw or returned null, yields null and caches
		// nothing.
		if (liveNameSvc == null){
			return null;
		}

		// A name the service has already resolved is cached and returned without registering a
		// listener or waiting.
		LiveName liveName = liveNameSvc.getResolvedLiveName( userName);
		if (liveName != null){
			advancedUsers.put( userName, liveName);
			return liveName;
		}
		
		ValueHolder valueHolderAndMutex = new ValueHolder();

		final LiveNameResolver liveNameResolver =
			liveNameSvc.getLiveNameResolver();
		LiveNameListener listener = getListener( valueHolderAndMutex, liveNameResolver);
		liveNameResolver.addLiveNameListener(listener);

		liveNameResolver.resolve(userName);

		try {
			// Same guard as the community path: if the listener fired during resolve(), its notify
			// already happened and waiting would only use up the timeout.
			if (valueHolderAndMutex.liveName == null) {
				synchronized (valueHolderAndMutex) {
					valueHolderAndMutex.wait(LOGIN_TIMEOUT);

					if (valueHolderAndMutex.liveName == null) {
						if (logger.isLoggable(Level.FINE)) {
							logger.fine("resolveUserInfo: Timed out waiting to resolve contact id for "
								+ userName);
						}
					} else {
						advancedUsers.put( userName, valueHolderAndMutex.liveName);
						return valueHolderAndMutex.liveName;
					}
				}
			}else{
				advancedUsers.put( userName, valueHolderAndMutex.liveName);
				return valueHolderAndMutex.liveName;
			}
		} catch (InterruptedException e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("resolveUserInfo: Failed to retrieve contact id for "
					+ userName);
			}
		}
		return null;
	}
	
	/**
	 * On failure returns the input unchanged, e.g. an unresolvable "jdoe" comes back as "jdoe",
	 * after logging and printing the current stack trace to standard error.
	 */
	private static String resolveUserInfo(String userName, int type){
		StringBuffer resolvedUserInfo = new StringBuffer();
		
		LiveName liveName = getLiveName( userName);
	
		if (liveName == null) {
			if (logger.isLoggable(Level.INFO)) {
				logger.info("resolveUserInfo: couldn't resolve user info for "
					+ userName );
			}
			Thread.dumpStack();
			return userName;
		}
		setInfoType(type, resolvedUserInfo, liveName);
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("resolveUserInfo: Retrieved user info " + resolvedUserInfo
				+ " for " + userName);
		}
		
		return resolvedUserInfo.toString();
	}

	/**
	 * Always waits via getLiveName(userName, community, true); on failure returns the input name,
	 * without the stack dump of the other overload.
	 */
	private static String resolveUserInfo(String userName, Community community,
		int type) {
		StringBuffer resolvedUserInfo = new StringBuffer();
		LiveName liveName = getLiveName( userName, community, true);
		if (liveName == null) {
			if (logger.isLoggable(Level.INFO)) {
				logger
					.info("resolveUserInfo community: couldn't resolve user info for "
						+ userName);
			}
			return userName;
		} else {
			setInfoType(type, resolvedUserInfo, liveName);
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("resolveUserInfo community: Retrieved user info "
					+ resolvedUserInfo + " for " + userName);
			}
		}
		return resolvedUserInfo.toString();
	}

	/**
	 * A type other than TYPE_ID or TYPE_DISPLAY_NAME appends nothing, so the caller returns an
	 * empty string.
	 */
	private static void setInfoType(int type, StringBuffer resolvedUserInfo,
		LiveName liveName) {
		if (type == TYPE_ID) {
			resolvedUserInfo.append(liveName.getContactId());
		} else if (type == TYPE_DISPLAY_NAME) {
			resolvedUserInfo.append(liveName.getDisplayName());
		}
	}
	
	/**
	 * Builds a listener bound to one holder and one resolver; both callbacks end the request by
	 * tearing it down.
	 */
	private static LiveNameListener getListener(final ValueHolder valueHolderAndMutex, final LiveNameResolver liveNameResolver) {
		LiveNameListener listener = new LiveNameListener() {
			public void resolveFailed(final String lookupName,
					String communityId) {
				if (logger.isLoggable(Level.INFO)) {
					logger
						.info("resolveFailed: lookupName: " + lookupName);
				}
				// A failed resolve leaves liveName null, so the waiting thread wakes early and
				// returns null instead of sitting out the timeout.
				cleanAndUnlock(valueHolderAndMutex, lookupName, liveNameResolver);

			}

			public void statusChanged(String lookupName, LiveName liveName) {
				valueHolderAndMutex.liveName = liveName;
				cleanAndUnlock(valueHolderAndMutex, lookupName, liveNameResolver);
			}

			// Unregisters this listener, stops tracking the name and disposes the resolver before
			// notifying, so no later event reaches the holder.
			private void cleanAndUnlock(Object mutex, String lookupName,
				LiveNameResolver liveNameResolver) {
				liveNameResolver.removeLiveNameListener(this);
				liveNameResolver.ignore(new String[] { lookupName });
				liveNameResolver.dispose();
				synchronized (mutex) {
					mutex.notify();
				}
			}
		};
		return listener;
	}
	
	/**
	 * Listener for one directory lookup; it uses only the first ContactInfo of an event and fills
	 * the holder only when one is given.
	 */
	private static LookupListener getLookupListener(final ValueHolder valueHolderAndMutex, final Lookup lookup, final String userName) {
		return new LookupListener() {
			public void handleLookupEvent(LookupEvent event) {
				ContactInfo[] infos = event.getContactInfos();
				// A non-null but empty array matches neither branch: nothing is cached, yet the
				// name is still cleared from currentLookups and any waiter wakes to a null result.
				if (infos != null && infos.length > 0) {
					PersonInternal onePerson =
						PeopleUtil
							.getPerson(infos[0].getId(), infos[0].getCommunityId(), false, true);
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("found user: "
							+ event.getLookupName() + " is "
							+ onePerson.getContactId());
					}
					PeopleService service =
						PeopleUtil.getPeopleService();
					try {
						service.refreshWatch(onePerson);
					} catch (NoSuchMethodError e) {
					}
					DirectoryInfo dirInfo = infos[0].getDirectoryInfo();
					if (dirInfo != null) {
						onePerson.setDirectoryInfo(dirInfo);
						// The directory's "Name" entry fills the display name only when the person
						// has none, so an existing display name is kept.
						String displayName = (String) dirInfo.get("Name"); //$NON-NLS-1$
						if (onePerson.getDisplayName() == null
							|| onePerson.getDisplayName().equals("")) { //$NON-NLS-1$
							onePerson.setDisplayName(displayName);
						}
					} else {
						// Add a change listener to the person so we can get
						// the directory info later
						onePerson
							.addPropertyChangeListener(new PropertyChangeListener() {
								// Runs for every property change but acts only on directoryInfo,
								// and removes itself only after setting a display name, so it
								// stays registered if the person already had one.
								public void propertyChange(PropertyChangeEvent e) {
									if ("directoryInfo".equals(e //$NON-NLS-1$
										.getPropertyName())) {
										Person person = (Person) e.getSource();
										DirectoryInfo info =
											person.getDirectoryInfo();
										if (info != null) {
											String name = (String) info
												.get("Name"); //$NON-NLS-1$
											if (person.getDisplayName() == null
												|| person.getDisplayName()
													.equals("")) { //$NON-NLS-1$
												person.setDisplayName(name);
												person
													.removePropertyChangeListener(this);
											}
										}
									}
								}
							});
						
						// load the directory info for the user so we can
						// retrieve their name
						service.loadPersonData(new com.ibm.collaboration.realtime.people.Person[]{onePerson});
					}
					// Set before caching and notifying so that the woken thread reads the contact.
					if (valueHolderAndMutex != null) {
						valueHolderAndMutex.liveName = onePerson;
					}
					// The contact is cached under the event's lookup name.
					advancedUsers.put( event.getLookupName(), onePerson);
				} else if (infos == null
					&& event.getFailedNames() != null) {
					if (logger.isLoggable(Level.INFO)) {
						StringBuffer b = new StringBuffer();
						// Joins the failed names with commas, e.g. {"a","b"} logs "lookup failed
						// for a,b".
						for (int i = 0; i < event.getFailedNames().length; i++) {
							b.append(event.getFailedNames()[i]);
							if (i < event.getFailedNames().length - 1)
								b.append(","); //$NON-NLS-1$
						}
						logger.info("lookup failed for " + b.toString()); //$NON-NLS-1$
					}
				}
				// A failed lookup's event names no lookup name, so the name looked up is removed.
				currentLookups.remove( userName);

				// With no waiter the listener only unregisters itself; otherwise it also wakes the
				// blocked caller.
				if (valueHolderAndMutex != null) {
					cleanAndUnlock(valueHolderAndMutex, event.getLookupName(),
						lookup);
				} else {
					lookup.removeLookupListener(this);
				}
			}

			private void cleanAndUnlock(Object mutex, String lookupName,
				Lookup lookup) {
				lookup.removeLookupListener(this);
				synchronized (mutex) {
					mutex.notify();
				}
			}
		};
	}
}
