package com.ibm.collaboration.realtime.quickfind.services;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.contacts.search.ContactInfo;
import com.ibm.collaboration.realtime.contacts.search.ContactInfo2;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryService;
import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceFactory;
import com.ibm.collaboration.realtime.contacts.search.GroupContentLookupEvent;
import com.ibm.collaboration.realtime.contacts.search.GroupInfo;
import com.ibm.collaboration.realtime.contacts.search.GroupLookupListener;
import com.ibm.collaboration.realtime.contacts.search.Lookup;
import com.ibm.collaboration.realtime.contacts.search.LookupEvent;
import com.ibm.collaboration.realtime.contacts.search.LookupListener;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.internal.contacts.search.DirectoryInfoImpl;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.GroupInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.QuickFindService;
import com.ibm.collaboration.realtime.quickfind.strings.LogMessages;
import com.ibm.collaboration.realtime.quickfind.strings.Messages;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * Quick find service that searches the directory of a community for users and groups.
 */

public class QuickFindDirectoryService implements QuickFindService {

	private final CommunityInternal community;

	// The parent logger
	private static final Logger logger = Logger.getLogger(QuickFindDirectoryService.class
			.getPackage().getName());

	ArrayList<QuickFindResult> searchResults;

	Lookup contactLookup;
	Lookup groupLookup;
	LookupAdapter lookupAdapter;
	/**
	 * Set by cancel from another thread while doSearch waits. It is checked on each wait pass and
	 * before each result step.
	 */
	volatile boolean searchCancelled;
	/**
	 * Kept so the no-results entry from getSearchResults can name the text searched for.
	 */
	private String searchString;

	/**
	 * Creates a directory service for the given community
	 */
	public QuickFindDirectoryService(CommunityInternal community) {
		super();
		this.community = community;
	}

	/**
	 * Returns the alias of the community
	 * 
	 * @see com.ibm.collaboration.realtime.quickfind.QuickFindService#getServiceName()
	 */
	public String getServiceName() {
		return community.getAlias();
	}

	/**
	 * Search the directory and return the results. If the community is not signed in or the
	 * search fails, a single informational entry is returned.
	 * 
	 * @see com.ibm.collaboration.realtime.quickfind.QuickFindService#search(java.lang.String)
	 * @param searchString
	 * @return The results
	 */
	public QuickFindResult[] search(String searchString) {
		// When signed in, the result holds at least one entry. It is null when the community has
		// no directory service for the session.
		QuickFindResult[] results = null;
		// save search string for later use withing getSearchResults() method;
		this.searchString = searchString;
		Object doSearch = null;

		// look if the community is approached to gather info about its content
		RtcSession session = community.getRtcSession();
		// The sign-in check comes first, so no directory call is made without a signed-in session.
		if (session != null && session.isSignedIn()) {
			try {
				results = doSearch(searchString);
			}
			catch (Exception ex) {
				// Any exception from the lookups becomes a single no-results entry, so callers
				// still get one row.
				results = new QuickFindResult[1];
				String noResults = Messages.noResults;
				results[0] = new QuickFindResult(NLS.bind(noResults, searchString));
			}
		}
		else {
			// the reason to return this entry is to stay on the safe side:
			// if the connection comes up AFTER these lines here we won't
			// return 0 entries. So the next entry search gets the names
			results = new QuickFindResult[1];
			String noResults = Messages.notLoggedIn;
			results[0] = new QuickFindResult(noResults);
		}
		
		return results;
	}

	/**
	 * Dispose items in the list and notify the service
	 * 
	 * @see com.ibm.collaboration.realtime.quickfind.QuickFindService#dispose(com.ibm.collaboration.realtime.quickfind.QuickFindResult[])
	 * @param resultList
	 */
	public void dispose(QuickFindResult[] resultList) {
		if (logger.isLoggable(Level.FINER))
            logger.finer("QuickFind: doSearch: dispose"); //$NON-NLS-1$

		// A null list is ignored. Entries whose data is neither Person nor Group, such as
		// placeholder rows, add nothing.
		if (resultList == null) { 
			return;
		}

		ArrayList<Person> persons = new ArrayList<Person>(resultList.length);
		ArrayList<Group> groups = new ArrayList<Group>(resultList.length);

		for (int i = 0; i < resultList.length; i++) {
			Object obj = resultList[i].getData();
			if (obj instanceof Person) {
				persons.add((Person) obj);
			}
			else if (obj instanceof Group) {
				groups.add((Group) obj);
			}
		}

		// inform the model that the data is no longer needed
		Person[] tmpPersons = persons.toArray(new Person[persons.size()]);
		PeopleUtil.getPeopleService().remove(tmpPersons, true);

		Group[] tmpGroups = groups.toArray(new Group[groups.size()]);
		GroupUtil.getGroupService().ignore(tmpGroups, true);
	}


	/**
	 * Query the directory
	 * 
	 * @param searchString
	 * @return QuickFindResult[] the results
	 */
	QuickFindResult[] doSearch(String searchString) {
		// Fixed number of attemps to get a result ...
		Long startTime = System.currentTimeMillis();
		if (logger.isLoggable(Level.FINER))
            logger.finer("QuickFind: doSearch on (" + community.getHost() + "} for: " + searchString); //$NON-NLS-1$ //$NON-NLS-2$ 

		// Reset on every search, so a cancel from an earlier search does not stop this one.
		searchCancelled = false;
		searchResults = new ArrayList<QuickFindResult>();
		DirectoryServiceFactory dsFactory = (DirectoryServiceFactory) community
				.getService(DirectoryServiceFactory.SERVICE_TYPE);
		DirectoryService ds = dsFactory.getDirectoryService(community.getRtcSession());
		if (ds == null) { 
			// search passes this null straight to its caller.
			return null;
		}

		lookupAdapter = new LookupAdapter();
		// Clears data left by a previous search before the listener is attached.
		lookupAdapter.reset();
		contactLookup = ds.createUserLookup();
		contactLookup.addLookupListener(lookupAdapter);

		contactLookup.lookup(searchString);
		// use same amount of time for both lookups, users and groups
		int iterations = 0;
		// Each wait lasts at most WAIT_TIMEOUT (2000 ms), and the limit check lets 12 waits pass
		// before giving up, about 24 seconds for the user lookup. A result set between the loop
		// test and the wait is still seen after at most one timeout.
		while (!lookupAdapter.resultAvailable() && !searchCancelled) {
			synchronized (lookupAdapter) {
				try {
					lookupAdapter.wait(LookupAdapter.WAIT_TIMEOUT);
                    if (lookupAdapter.resultAvailable()) {
                        break;
                    }
					if (iterations++ > 10) {
						if (logger.isLoggable(Level.FINER))
                            logger.finer("QuickFind: doSearch(" + searchString + "): timed out during user search, after  " + (System.currentTimeMillis() - startTime)); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}
				}
				catch (InterruptedException e) {
					// An interrupt is logged, the interrupt status is restored and the wait ends.
					if (logger.isLoggable(Level.FINE))
                        logger.log(Level.FINE, LogMessages.QuickFindDirectoryService_0, e);
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		if (lookupAdapter.resultAvailable()) {
			if (logger.isLoggable(Level.FINER))
                logger.finer("QuickFind: doSearch (" + searchString + "): got users reuslts, and took " + (System.currentTimeMillis() - startTime)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (!searchCancelled) {
			// process users
			contactLookup.removeLookupListener(lookupAdapter);
			ContactInfo[] cis = lookupAdapter.getContactInfos();
			// cis stays null after a timeout or a failure event, and then no users are added.
			if (cis != null) {
				// add to results
				for (int i = 0; i < cis.length; i++) {
					if (cis[i].getId() != null) {
						PersonInternal person = PeopleUtil.getPerson(cis[i]
								.getId(), community.getId(), false, false);
						// the directory response a better info than we have in the person
						// shortcut: if we have a person for which the displayname
						// is equal to the contactid, change the display name to the contacts
						// name
						String name = PeopleUtil.getDisplayName(cis[i]);
						if (name != null && !"".equals(name)) { //$NON-NLS-1$
							// beautify the name...
							String oldname = PeopleUtil
									.beautifyContactId(person.getContactId());
							// The directory name replaces the display name only while that name
							// still equals the beautified contact id, ignoring case. A name set
							// elsewhere is kept.
							if (person.getDisplayName().equalsIgnoreCase(oldname)) {
								person.setDisplayName(name);
							}
						}

						// Add some extra from the contact
						if (person.getDirectoryInfo() == null) {
							// Directory info is filled only when absent, and then holds just the
							// "Name" entry.
							DirectoryInfo info = new DirectoryInfoImpl();
							info.put("Name", PeopleUtil.getDisplayName(cis[i])); //$NON-NLS-1$
							person.setDirectoryInfo(info);
						}
						String[] props;
						// ContactInfo2 adds the description as a second column.
						if (cis[i] instanceof ContactInfo2) {
							props = new String[] {
									cis[i].getName(),
									((ContactInfo2) cis[i]).getDescription()
							};
						}
						else {
							props = new String[] {
								cis[i].getName()
							};
						}
						QuickFindResult result = new QuickFindResult(props);
						result.setData(person);
						// render online users first by using ranking
						// default rank is 0 !
						if (person.getStatus() == 0) {
							// Status 0 keeps the default rank 0, and every other status gets 100.
							result.setRank(0);
						}
						else {
							result.setRank(100);
						}
						searchResults.add(result);
					}
				}
			}
			if (logger.isLoggable(Level.FINER))
                logger.finer("QuickFind: doSearch(" + searchString + "): users found \n" + getNames(cis)); //$NON-NLS-1$ //$NON-NLS-2$ 
			// next search time
			// use same amount of time for both lockups, users and groups
			lookupAdapter.reset();
			// The adapter was reset above, so the user result does not end the group wait at once.
			groupLookup = ds.createGroupLookup(false, true);
			groupLookup.addLookupListener(lookupAdapter);
			// Group timings, including the final log line, are measured from here, not from the
			// start of the search.
			Long startTime2 = System.currentTimeMillis();
			groupLookup.lookup(searchString);

			// let's wait a while before we give in
			iterations = 0;
			// Same limit as the user wait: up to 12 waits of 2000 ms.
			while (!lookupAdapter.resultAvailable() && !searchCancelled) {
				synchronized (lookupAdapter) {
					try {
						lookupAdapter.wait(LookupAdapter.WAIT_TIMEOUT);
						if (lookupAdapter.resultAvailable()) {
							if (logger.isLoggable(Level.FINER))
                                logger.finer("QuickFind: doSearch(" + searchString + "): got group reuslts, and took " + (System.currentTimeMillis() - startTime2)); //$NON-NLS-1$ //$NON-NLS-2$
							break;
						}
						if (iterations++ > 10) {
							if (logger.isLoggable(Level.FINER))
                                logger.finer("QuickFind: doSearch(" + searchString + "): timed out during group search, after  " + (System.currentTimeMillis() - startTime2)); //$NON-NLS-1$ //$NON-NLS-2$
							break;
						}
					}
					catch (InterruptedException e) {
						if (logger.isLoggable(Level.FINE))
                            logger.log(Level.FINE, LogMessages.QuickFindDirectoryService_1,
									e);
						Thread.currentThread().interrupt();
						break;
					}
				}
			}
			if (lookupAdapter.resultAvailable()) {
				if (logger.isLoggable(Level.FINER))
                    logger.finer("QuickFind: doSearch(" + searchString + "): got group reuslts, and took " + (System.currentTimeMillis() - startTime2)); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// groups
			if (!searchCancelled) {
				groupLookup.removeLookupListener(lookupAdapter);
				GroupInfo[] gis =  lookupAdapter.getGroupInfos();
				if (gis != null) {
					for (int i = 0; i < gis.length; i++) {
						if (gis[i].getId() != null) {
							// The group's name is overwritten with the directory display name,
							// which also becomes the result text.
							GroupInternal group = GroupUtil.getGroup(gis[i].getGroupType(), gis[i].getId(), community.getId(), false, false);
							group.setName(gis[i].getDisplayName());
							QuickFindResult result = new QuickFindResult(group.getName());
							result.setData(group);
							searchResults.add(result);
						}
					}
				}
				if (logger.isLoggable(Level.FINER))
                    logger.finer("QuickFind: doSearch(" + searchString + "): groups found\n " + getNames(gis)); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else {
				if (logger.isLoggable(Level.FINER))
                    logger.finer("QuickFind: doSearch(" + searchString + "): group Canceled"); //$NON-NLS-1$ //$NON-NLS-2$ 
			}
			QuickFindResult[] results = getSearchResults();
			logger.finer("QuickFind: doSearch(" + searchString + "): took " + (System.currentTimeMillis() - startTime2) + " and found " + results.length + "hits"); //$NON-NLS-1$ //$NON-NLS-2$ 

			return results;

		}
		else {
			if (logger.isLoggable(Level.FINER))
                logger.finer("QuickFind: doSearch(" + searchString + "): user Canceled"); //$NON-NLS-1$ //$NON-NLS-2$ 
		}
		// Reached only when the user lookup was cancelled, so getSearchResults returns the
		// placeholder.
		return getSearchResults();
	}

	private String getNames(GroupInfo[] group) {
		StringBuffer names = new StringBuffer();
		if (group != null) {
			for (int i = 0; i < group.length; i++) {
				names.append("\t\""); //$NON-NLS-1$
				names.append(group[i].getDisplayName());
				names.append("\", \n"); //$NON-NLS-1$
			}
		}
		else {
			names.append("no group found"); //$NON-NLS-1$
		}
		return names.toString();
	}

	private String getNames(ContactInfo[] info) {
		StringBuffer names = new StringBuffer();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				names.append("\t\""); //$NON-NLS-1$
				names.append(info[i].getName());
				names.append("\", \n"); //$NON-NLS-1$
			}
		}
		else {
			names.append("no users found"); //$NON-NLS-1$
		}
		return names.toString();
	}

	/**
	 * Returns the search results
	 * 
	 * @return QuickFindResult[] the entries
	 */
	QuickFindResult[] getSearchResults() {
		if (logger.isLoggable(Level.FINER))
            logger.finer("QuickFind: getResults: returned " + searchResults.size() + " names , canceled=" + searchCancelled); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
		// An empty list and a cancelled search both give the single no-results entry, bound with
		// the last search string.
		if (searchResults.size() > 0 && !searchCancelled) {
			return searchResults.toArray(new QuickFindResult[searchResults
					.size()]); 
		}
		else {
			// better return a dummy to distinguish between the search business and sametime
			// connection logic
			QuickFindResult[] results = new QuickFindResult[1];

			String noResults = Messages.noResults;
			results[0] = new QuickFindResult(NLS.bind(noResults, searchString));
			return results;
		}
	}


	/**
	 * Cancel all searches
	 * 
	 * @see com.ibm.collaboration.realtime.quickfind.QuickFindService#cancel()
	 */
	public void cancel() {
		if (logger.isLoggable(Level.FINER))
            logger.finer("QuickFind: Cancel"); //$NON-NLS-1$
		cancelSearch();
	}

	void cancelSearch() {
		ArrayList<QuickFindResult> fetched = searchResults;
		searchCancelled = true;
		// stop search activity
		if (contactLookup != null) {
			contactLookup.removeLookupListener(lookupAdapter);
		}
		if (groupLookup != null) {
			groupLookup.removeLookupListener(lookupAdapter);
		}
		// dispose already fetched info
		if (fetched != null) {
			dispose(fetched.toArray(new QuickFindResult[fetched.size()]));
		}
	}

	/**
	 * Collects the results of the user and group lookups and wakes up threads waiting for them.
	 */
	class LookupAdapter implements LookupListener, GroupLookupListener {
		/**
		 * Written by the lookup callbacks and read by the thread waiting in doSearch.
		 */
		private boolean _resultsAvailable = false;
		private ContactInfo[] _contactInfos;
		private GroupInfo[] _groupInfos;
		private GroupInfo _groupContentInfo; 
		private String[] _failedNames;
		private String _failedGroupId;

		/**
		 * Milliseconds, passed to Object.wait.
		 */
		public static final int WAIT_TIMEOUT = 2000;

		/*
		 * Event handler of lookup() method.
		 */
		public void handleLookupEvent(LookupEvent event) {
			// Both handled types set the flag, so a failure also ends the wait, with the info
			// arrays left null.
			switch (event.getType()) {
				case 1:
					_contactInfos = event.getContactInfos();
					_groupInfos = event.getGroupInfos();
					_resultsAvailable = true;
					break;
				case 2:
					_failedNames = event.getFailedNames();
					_resultsAvailable = true;
					break;
				default:
					break;
			}
			// Wakes doSearch, which waits on this adapter's monitor. The flag is set before this,
			// so the woken thread sees it.
			synchronized (this) {
				this.notifyAll();
			}
		}

		/**
		 * Receive results from getGroupContent()
		 */
		 
		public void handleGroupContentLookupEvent(GroupContentLookupEvent event) {
			// These events neither set the result flag nor notify, so they never end a wait in
			// doSearch.
			switch (event.getType()) {
				case 1:
					_failedGroupId = event.getGroupId();
					break;
				case 2:
					_groupContentInfo = event.getGroupInfo();
					break;
				default:
					break;
			}
		}

		public boolean resultAvailable() {
			return _resultsAvailable;
		}

		public ContactInfo[] getContactInfos() {
			return _contactInfos;
		}

		public GroupInfo[] getGroupInfos() {
			return _groupInfos;
		}

		public String[] getFailedNames() {
			return _failedNames;
		}

		public GroupInfo getGroupContentInfo() {
			return _groupContentInfo;
		}

		public String getFailedGroupId() {
			return _failedGroupId;
		}

		/**
		 * Must run before each lookup that reuses the adapter, or the flag is still true from the
		 * last result.
		 */
		public void reset() {
			_resultsAvailable = false;
			_contactInfos = null;
			_groupInfos = null;
			_failedNames = null;
			_groupContentInfo = null;
			_failedGroupId = null;
		}

	}
}
