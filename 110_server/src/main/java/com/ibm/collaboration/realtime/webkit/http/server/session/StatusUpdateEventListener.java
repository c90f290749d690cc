/*
 * Tracks the presence of other users for one web session and turns each change into a queued
 * update message. A JSON request to startListening sets up the awareness service, a watch list and
 * the location service if needed, watches the buddy list, then adds and removes named users or
 * groups. Every newly watched user gets an immediate status lookup and a location watch. Later,
 * userStatusChanged, locationChanged and locationRemoved update the cached person and post a
 * statusUpdate message onto the session queue. setSametimeSession runs first, handing the session
 * to the base class and initialising the services; stopListening tears them down, and the next
 * startListening rebuilds them.
 */
package com.ibm.collaboration.realtime.webkit.http.server.session;

import com.ibm.collaboration.realtime.webkit.SametimeException;
import com.ibm.collaboration.realtime.webkit.commands.BuddyListCommand;
import com.ibm.collaboration.realtime.webkit.commands.MalformedJSONMessageException;
import com.ibm.collaboration.realtime.webkit.commands.ResolveCommand;
import com.ibm.collaboration.realtime.webkit.commands.SametimeError;
import com.ibm.collaboration.realtime.webkit.http.server.service.buddylist.BuddyListListener;
import com.ibm.collaboration.realtime.webkit.http.server.service.buddylist.BuddyListService;
import com.ibm.collaboration.realtime.webkit.http.server.service.lookup.Lookup;
import com.ibm.collaboration.realtime.webkit.http.server.service.lookup.LookupEvent;
import com.ibm.collaboration.realtime.webkit.http.server.service.lookup.LookupListener;
import com.ibm.collaboration.realtime.webkit.http.server.service.lookup.LookupService;
import com.ibm.collaboration.realtime.webkit.people.BuddyList;
import com.ibm.collaboration.realtime.webkit.people.Group;
import com.ibm.collaboration.realtime.webkit.people.LocationInfo;
import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.collaboration.realtime.webkit.server.message.PartnerStatusUpdateMessageImpl;
import com.ibm.collaboration.realtime.webkit.server.people.LocationInfoImpl;
import com.ibm.collaboration.realtime.webkit.server.people.PersonImpl;
import com.ibm.collaboration.realtime.webkit.server.people.PersonUtil;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.lotus.sametime.awareness.AwarenessService;
import com.lotus.sametime.awareness.AwarenessServiceEvent;
import com.lotus.sametime.awareness.AwarenessServiceListener;
import com.lotus.sametime.awareness.STWatchedUser;
import com.lotus.sametime.awareness.StatusEvent;
import com.lotus.sametime.awareness.StatusListener;
import com.lotus.sametime.awareness.WatchList;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserStatus;
import com.lotus.sametime.location.Location;
import com.lotus.sametime.location.LocationEvent;
import com.lotus.sametime.location.LocationService;
import com.lotus.sametime.location.LocationServiceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One object serves as four kinds of listener: it receives buddy-list retrieval callbacks,
 * awareness service events, watch-list status events and location events. The empty handlers below
 * are callbacks of those interfaces that need no work here.
 */
public class StatusUpdateEventListener extends AbstractEventListener implements BuddyListListener,
	AwarenessServiceListener, StatusListener, LocationServiceListener {

    /**
     * Set either straight from the buddy list service or later through buddyListRetrieved;
     * listenOnBuddyList reads its groups, so it must be set before that call.
     */
    private BuddyList buddyList;
    /**
     * Keeps the buddy list from being walked twice: it becomes true on the first listenOnBL
     * request and is cleared only by stopListening.
     */
    private boolean listeningOnBL;
    /**
     * Created by initServices from the awareness service; status events for its items arrive at
     * userStatusChanged. stopListening closes it, and the next initServices creates a new one.
     */
    private WatchList watchList;
    private LocationService locationService;
    private AwarenessService awarenessService;
    /**
     * True between initServices and stopListening; startListening checks it so that the services
     * are set up again after a stop.
     */
    private boolean servicesInitialized;
    
    /**
     * Translates the short status type of a user status into the integer status stored on a
     * person; for example 544 becomes 6. Both 0 and 0x4000 give 0, and -32768 gives -1.
     */
    public static Map<Short, Integer> STUserToPersonStatusMap = 
        new HashMap<Short, Integer>(8);
    /**
     * Reverse of the table above for ten of its twelve entries. Neither -32768 nor 0x4000 has an
     * entry, so 0 maps back to 0 and -1 has no code; for example 6 maps back to 544.
     */
    public static Map<Integer, Short> PersonToSTUserMap = new HashMap<Integer, Short>(7);
    
    static {
        STUserToPersonStatusMap.put((short) 32, 1);
        STUserToPersonStatusMap.put((short) 544, 6);
        STUserToPersonStatusMap.put((short) 96, 2);
        STUserToPersonStatusMap.put((short) 608, 7);
        STUserToPersonStatusMap.put((short) 128, 3);
        STUserToPersonStatusMap.put((short) 640, 8);
        STUserToPersonStatusMap.put((short) 8, 5);
        STUserToPersonStatusMap.put((short) 520, 10);
        STUserToPersonStatusMap.put((short) 64, 4);
        STUserToPersonStatusMap.put((short) 0, 0);
        // -32768 is the lowest short value, and it is the only code given a negative person
        // status.
        STUserToPersonStatusMap.put((short) -32768, -1);
        STUserToPersonStatusMap.put((short) 0x4000, 0);
        
        PersonToSTUserMap.put(1, (short) 32);
        PersonToSTUserMap.put(6, (short) 544);
        PersonToSTUserMap.put(2, (short) 96);
        PersonToSTUserMap.put(7, (short) 608);
        PersonToSTUserMap.put(3, (short) 128);
        PersonToSTUserMap.put(8, (short) 640);
        PersonToSTUserMap.put(5, (short) 8);
        PersonToSTUserMap.put(10, (short) 520);
        PersonToSTUserMap.put(4, (short) 64);
        PersonToSTUserMap.put(0, (short) 0);
    }
    
    private static final Logger logger = Logger.getLogger(StatusUpdateEventListener.class.getName());

    /**
     * Starts with no services and no buddy-list listening; the services come up when
     * setSametimeSession or startListening calls initServices.
     */
    public StatusUpdateEventListener() {
	if (logger.isLoggable(Level.FINER)) {
	    logger.entering(StatusUpdateEventListener.class.getName(), "StatusUpdateEventListener()");
	}
	listeningOnBL = false;
	servicesInitialized = false;
	if (logger.isLoggable(Level.FINER)) {
	    logger.exiting(StatusUpdateEventListener.class.getName(), "StatusUpdateEventListener()");
	}
    }
    
    /**
     * Applies one configuration request. listenOnBL, addUsers and removeUsers are required, while
     * addGroups and removeGroups are optional. The steps run in the order add users, remove users,
     * add groups, remove groups, so a cached user named in both user lists ends up removed.
     */
    @Override
    public void startListening(JSONArtifact json) throws MalformedJSONMessageException, SametimeException {
	if (logger.isLoggable(Level.FINER)) {
	    logger.entering(StatusUpdateEventListener.class.getName(), "startListening(json) User = " + session.getLocalPerson(), json);
	}
	synchronized (this) {
	    // Any JSON artifact other than an object, such as an array, is rejected before any field
	    // is read.
	    if (!(json instanceof JSONObject)) {
		throw new MalformedJSONMessageException("Invalid JSON configuration data");
	    }
	    JSONObject jsonObj = (JSONObject) json;
	    Boolean listenOnBL;
	    JSONArray addUsers;
	    JSONArray removeUsers;
	    JSONArray addGroups;
	    JSONArray removeGroups;
	    try {
		// A field of the wrong JSON type throws ClassCastException here, which is logged and
		// rethrown as MalformedJSONMessageException; a missing group array just leaves its
		// variable null, and that step is skipped later.
		listenOnBL = (Boolean) jsonObj.get("listenOnBL");
		addUsers = (JSONArray) jsonObj.get("addUsers");
		removeUsers = (JSONArray) jsonObj.get("removeUsers");
		addGroups = (JSONArray) jsonObj.get("addGroups");
		removeGroups = (JSONArray) jsonObj.get("removeGroups");
		if (listenOnBL == null || addUsers == null || removeUsers == null) {
		    throw new MalformedJSONMessageException("Invalid JSON configuration data");
		}
	    } catch(ClassCastException e) {
		if (logger.isLoggable(Level.SEVERE)) {
		    logger.log(Level.SEVERE, "Invalid JSON configuration data", e);
		}
		throw new MalformedJSONMessageException("Invalid JSON configuration data");
	    }
	    
	    synchronized (this) {
		// Rebuilds the services here if stopListening ran since setSametimeSession or the previous
		// request.
		if (!servicesInitialized) {
		    initServices();
		}
	    }
	    if (listenOnBL) {
		BuddyListService blService = (BuddyListService) SessionUtil.
			getSametimeService("buddyList", session);
		// If the buddy list service already holds an error, it is reported on the queue and
		// listeningOnBL stays false, so a later listenOnBL request tries again.
		if (blService.getError() != null) {
		    session.getQueue().insertError("statusupdate", new BuddyListCommand(), blService.getError());
		} else {
		    synchronized (this) {
			// Only the first request flips listeningOnBL; repeated listenOnBL requests do nothing
			// until stopListening resets it.
			if (!listeningOnBL) {
			    listeningOnBL = true;
			    // A list that is already loaded is watched at once; otherwise the work moves to
			    // the buddyListRetrieved or buddyListRetrieveFailed callback.
			    if (blService.getBuddyList() != null) {
				buddyList = blService.getBuddyList();
				listenOnBuddyList();
			    } else {
	    			// register with BL service for callback upon retrieving buddy list
				blService.getBuddyList(this);
			    }
			}
		    }
		}
	    }
	    if (addUsers != null) {
		addUsersToWatchList(addUsers);
	    }
	    if (removeUsers != null) {
		removeUsersFromWatchList(removeUsers);
	    }
	    if (addGroups != null) {
		addGroupsToWatchList(addGroups);
	    }
	    if (removeGroups != null) {
		removeGroupsFromWatchList(removeGroups);
	    }
	}
	if (logger.isLoggable(Level.FINER)) {
	    logger.exiting(StatusUpdateEventListener.class.getName(), "startListening(json) User = " + session.getLocalPerson(), json);
	}
    }

    /**
     * Tears down only when the services are up, so a second call does nothing. Closing the watch
     * list and removing both listeners stops further status and location callbacks; the fields
     * keep the old objects until initServices replaces them.
     */
    @Override
    public void stopListening() {
	if (logger.isLoggable(Level.FINER)) {
	    logger.entering(StatusUpdateEventListener.class.getName(), "stopListening()");
	}
	synchronized (this) {
	    if (servicesInitialized) {
		servicesInitialized = false;
		listeningOnBL = false;
        	watchList.close();
        	locationService.removeLocationServiceListener(this);
        	awarenessService.removeAwarenessServiceListener(this);
	    }
	}
	if (logger.isLoggable(Level.FINER)) {
	    logger.exiting(StatusUpdateEventListener.class.getName(), "stopListening()");
	}
    }

    /**
     * Called by the buddy list service when the deferred fetch fails; the error is queued to the
     * client under the statusupdate type. listeningOnBL stays true, so further listenOnBL requests
     * do not retry until stopListening resets it.
     */
    @Override
    public void buddyListRetrieveFailed(SametimeError error) {
	if (logger.isLoggable(Level.FINER)) {
	    logger.entering(StatusUpdateEventListener.class.getName(), "buddyListRetrieveFailed(error) User = " + session.getLocalPerson(), error);
	}
	session.getQueue().insertError("statusupdate", new BuddyListCommand(), error);
	if (logger.isLoggable(Level.FINER)) {
	    logger.exiting(StatusUpdateEventListener.class.getName(), "buddyListRetrieveFailed(error) User = " + session.getLocalPerson(), error);
	}
    }

    /**
     * Callback for the deferred fetch requested in startListening; it stores the list and watches
     * its members the same way as the immediate path there.
     */
    public void buddyListRetrieved(BuddyList bl) {
	buddyList = bl;
	listenOnBuddyList();
    }

    /**
     * Register listening on status notifications of persons in the buddy list
     */
    private void listenOnBuddyList() {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(StatusUpdateEventListener.class.getName(), "listenOnBuddyList() User = " + session.getLocalPerson());
        }
        // Gathers the members of every group into one list; contains() compares with equals, so a
        // person in two groups is watched once. The starting capacity of 300 is only a size hint,
        // and larger lists grow.
        List<STUser> personList = new ArrayList<STUser>(300);
        Group[] groups = buddyList.getGroups();
        for (int i=0; i < groups.length; i++) {
            Person[] persons = groups[i].getPersons();
            for (int j=0; j < persons.length; j++) {
                PersonImpl person = (PersonImpl) persons[j];
                STUser user = PersonUtil.getSTUser(person);
                if (!personList.contains(user)) {
                    // add person to list, skipping duplicates across groups
                    personList.add(user);
                    if (logger.isLoggable(Level.FINEST)) {
                        logger.finest("Adding person = " + person + " to watch list.");
                    }
                }
            }
        }
        // add users to watch list to listen for status updates
        watchList.addItems(personList.toArray(new STUser[personList.size()]));
        // retrieve the status of the users and add them to location service
        Iterator<STUser> iter = personList.iterator();
        // Each user gets its status lookup and location watch only after the whole list has been
        // added to the watch list in one call.
        while (iter.hasNext()) {
            STUser user = iter.next();
            findStatusAndAddToLocationService(user);
        }
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("Listening on status changes in the buddy list for User = " + session.getLocalPerson());
        }
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(StatusUpdateEventListener.class.getName(), "listenOnBuddyList() User = " + session.getLocalPerson());
        }
    }

    /**
     * Fetches a current status from the awareness service so the client gets a first update
     * without waiting for a change event; a null status posts nothing. The user is then registered
     * with the location service, whose events reach locationChanged and locationRemoved.
     */
    private void findStatusAndAddToLocationService(STUser user) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(StatusUpdateEventListener.class.getName(), "findAndUpdateStatus(user) User = " + session.getLocalPerson(), user);
        }
        // get an immediate status
        STUserStatus status = awarenessService.findUserStatus(user);
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("User = " + user + " Status = " + status);
        }
        if (status != null) {
            updateStatus(user, status);
        }
        // add user to location service to listen for location updates
        locationService.addWatchedUser(user);
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(StatusUpdateEventListener.class.getName(), "findAndUpdateStatus(user) User = " + session.getLocalPerson(), user);
        }
    }

    /**
     * Gets the awareness and location components from the connection session behind this web
     * session, registers this object on both, and creates a fresh watch list whose status events
     * come back to userStatusChanged. It reads session, so it must run after setSametimeSession
     * has handed the session to the base class.
     */
    private void initServices() {
        if (logger.isLoggable(Level.FINER)) {
	    logger.entering(StatusUpdateEventListener.class.getName(), "initServices() User = " + session.getLocalPerson());
	}
	STSession stSession = SessionUtil.getSTSession(session);
	awarenessService = 
            (AwarenessService) stSession.getCompApi("com.lotus.sametime.awareness.AwarenessComp");
	awarenessService.addAwarenessServiceListener(this);
	// The watch list belongs to the awareness service just obtained; each call makes a new one.
	watchList = awarenessService.createWatchList();
	locationService = 
            (LocationService) stSession.getCompApi("com.lotus.sametime.location.LocationComp");
	locationService.addLocationServiceListener(this);
	// add status listener to get status updates from watch list
	watchList.addStatusListener(this);	
	servicesInitialized = true;
	if (logger.isLoggable(Level.FINER)) {
	    logger.exiting(StatusUpdateEventListener.class.getName(), "initServices() User = " + session.getLocalPerson());
	}
    }
    
    /**
     * Each string entry becomes a user: a cached person gives its own user, otherwise a bare user
     * is built from the contact id. Non-string entries are skipped. Each user gets an immediate
     * status lookup and a location watch before it is added to the watch list.
     */
    private void addUsersToWatchList(JSONArray users) {
	if (logger.isLoggable(Level.FINER)) {
	    logger.entering(StatusUpdateEventListener.class.getName(), "addUsersToWatchList(users)", users);
	}
	List<String> toBeResolved = new ArrayList<String>(users.size());
	for (Iterator iterator = users.iterator(); iterator.hasNext();) {
	    Object element = iterator.next();
	    // ignore any non-string elements in the list of usernames
	    if (element instanceof String) {
		String partnerId = (String) element;
		Person person = session.getPersonCache().getPerson(partnerId);
		STUser stUser = null;
		if (person != null) {
		    stUser = PersonUtil.getSTUser((PersonImpl) person);
		} else {
		    // The converted contact id is passed as both the id and the name of the new user, with
		    // empty strings for the other two arguments.
		    partnerId = PersonUtil.getContactId(partnerId);
		    stUser = new STUser(new STId(partnerId,""), partnerId, "");
		}
		findStatusAndAddToLocationService(stUser);
		watchList.addItem(stUser);
	    }
	}
	if (toBeResolved.size() > 0) {
	    LookupService lookupService = (LookupService) 
	        SessionUtil.getSametimeService("lookup", session);
	    // The listener is attached before lookup() starts, so every result event reaches it.
	    Lookup lookup = lookupService.createUserLookup(true);
    	    lookup.addLookupListener(new LookupListener() {
		
		public void handleLookupEvent(LookupEvent event) {
		    if (logger.isLoggable(Level.FINER)) {
			logger.entering(StatusUpdateEventListener.class.getName(), "handleLookupEvent(event)", event.getType());
		    }
		    // For event type 1 only the first person in the event is watched; for type 2 each
		    // failed name is queued as its own error with a ResolveCommand for that name. Other
		    // types are ignored.
		    if (event.getType() == 1) {
			Person person = event.getPersons()[0];
			STUser stUser = PersonUtil.getSTUser((PersonImpl) person);
			findStatusAndAddToLocationService(stUser);
			if (logger.isLoggable(Level.FINEST)) {
			    logger.finest("Adding user = " + person + " to the watch list.");
			}
			watchList.addItem(stUser);
		    } else if (event.getType() == 2) {
			// There is no Error for lookup service, so send error for all names that failed
			String[] failedNames = event.getFailedNames();
			for (int i = 0; i < failedNames.length; i++) {
			    session.getQueue().insertError("statusupdate", 
				    new ResolveCommand(failedNames[i]), 
				    new SametimeError("Unable to resolve name = " + failedNames[i]));
			}
		    }
		    if (logger.isLoggable(Level.FINER)) {
			logger.exiting(StatusUpdateEventListener.class.getName(), "handleLookupEvent(event)", event.getType());
		    }
		}
	    });
	    lookup.lookup(toBeResolved.toArray(new String[toBeResolved.size()]));
	}
	if (logger.isLoggable(Level.FINER)) {
	    logger.exiting(StatusUpdateEventListener.class.getName(), "addUsersToWatchList(users)", users);
	}
    }
    
    /**
     * Only names found in the person cache are removed; unknown names and non-string entries are
     * skipped without any error. Each matched user leaves the location service and then the watch
     * list.
     */
    private void removeUsersFromWatchList(JSONArray users) {
	if (logger.isLoggable(Level.FINER)) {
	    logger.entering(StatusUpdateEventListener.class.getName(), "removeUsersFromWatchList(users)", users);
	}
	for (Iterator iterator = users.iterator(); iterator.hasNext();) {
	    Object element = iterator.next();
	    if (element instanceof String) {
		String partnerId = (String) element;
		Person person = session.getPersonCache().getPerson(partnerId);
		if (person != null) {
		    STUser stUser = PersonUtil.getSTUser((PersonImpl) person);
		    locationService.removeWatchedUser(stUser);
		    watchList.removeItem(stUser);
		}
	    }
	}
	if (logger.isLoggable(Level.FINER)) {
	    logger.exiting(StatusUpdateEventListener.class.getName(), "removeUsersFromWatchList(users)", users);
	}
    }
    
    /**
     * Group ids are resolved through the session's group cache; an unknown id or a non-string
     * entry is skipped. Each member is watched like a single added user, with one watch-list call
     * per member.
     */
    private void addGroupsToWatchList(JSONArray groups) {
	if (logger.isLoggable(Level.FINER)) {
	    logger.entering(StatusUpdateEventListener.class.getName(), "addGroupsToWatchList(groups)", groups);
	}
	for (Iterator it = groups.iterator(); it.hasNext();) {
	    Object element = it.next();
	    if (element instanceof String) {
		String groupId = (String) element;
		Group group = session.getGroupCache().getGroup(groupId);
		if (group != null) {
		    Person[] persons = group.getPersons();
		    for (int i = 0; i < persons.length; i++) {
			STUser stUser = PersonUtil.getSTUser((PersonImpl) persons[i]);
			findStatusAndAddToLocationService(stUser);
			if (logger.isLoggable(Level.FINEST)) {
			    logger.finest("Adding user = " + persons[i] + " to the watch list.");
			}
			watchList.addItem(stUser);
		    }
		}
	    }
	}
	if (logger.isLoggable(Level.FINER)) {
	    logger.exiting(StatusUpdateEventListener.class.getName(), "addGroupsToWatchList(groups)", groups);
	}
    }
    
    /**
     * Mirror of addGroupsToWatchList: every member of each cached group is removed from the
     * location service and the watch list, whether or not that person is also watched through
     * another group or the buddy list.
     */
    private void removeGroupsFromWatchList(JSONArray groups) {
	if (logger.isLoggable(Level.FINER)) {
	    logger.entering(StatusUpdateEventListener.class.getName(), "removeGroupsFromWatchList(groups)", groups);
	}
	for (Iterator it = groups.iterator(); it.hasNext();) {
	    Object element = it.next();
	    if (element instanceof String) {
		String groupId = (String) element;
		Group group = session.getGroupCache().getGroup(groupId);
		if (group != null) {
		    Person[] persons = group.getPersons();
		    for (int i = 0; i < persons.length; i++) {
			STUser stUser = PersonUtil.getSTUser((PersonImpl) persons[i]);
			locationService.removeWatchedUser(stUser);
			watchList.removeItem(stUser);
		    }
		}
	    }
	}
	if (logger.isLoggable(Level.FINER)) {
	    logger.exiting(StatusUpdateEventListener.class.getName(), "removeGroupsFromWatchList(groups)", groups);
	}
    }

    /**
     * Public single-user form of the add path for callers that already hold a user; it uses the
     * watch list and both services, so initServices must have run.
     */
    public void addUserToWatchList(STUser user) {
	if (logger.isLoggable(Level.FINER)) {
	    logger.entering(StatusUpdateEventListener.class.getName(), "addUserToWatchList(user)", user);
	}
	findStatusAndAddToLocationService(user);
	watchList.addItem(user);
	if (logger.isLoggable(Level.FINER)) {
	    logger.exiting(StatusUpdateEventListener.class.getName(), "addUserToWatchList(user)", user);
	}
    }
    
    /**
     * Public single-user removal; the user leaves the location service before the watch list, the
     * same order as the JSON removal paths.
     */
    public void removeUserFromWatchList(STUser user) {
	if (logger.isLoggable(Level.FINER)) {
	    logger.entering(StatusUpdateEventListener.class.getName(), "removeUserFromWatchList(user)", user);
	}
	locationService.removeWatchedUser(user);
	watchList.removeItem(user);
	if (logger.isLoggable(Level.FINER)) {
	    logger.exiting(StatusUpdateEventListener.class.getName(), "removeUserFromWatchList(user)", user);
	}
    }
    
    /**
     * Awareness service availability changes and group-cleared events need no action here.
     */
    public void serviceAvailable(AwarenessServiceEvent evt) {
    }

    public void serviceUnavailable(AwarenessServiceEvent evt) {
    }

    public void groupCleared(StatusEvent evt) {
    }

    /**
     * Watch-list callback; one event may carry several users, and each one becomes its own update
     * message through updateStatus.
     */
    public void userStatusChanged(StatusEvent evt) {
	if (logger.isLoggable(Level.FINER)) {
	    logger.entering(StatusUpdateEventListener.class.getName(), "userStatusChanged(evt) User = " + session.getLocalPerson(), evt);
	}
	STWatchedUser[] watchedUsers = evt.getWatchedUsers();
	for (int i = 0; i < watchedUsers.length; i++) {
	    STWatchedUser user = watchedUsers[i];
	    STUserStatus userStatus = user.getStatus();
	    updateStatus(user, userStatus);	
	}
	if (logger.isLoggable(Level.FINER)) {
	    logger.exiting(StatusUpdateEventListener.class.getName(), "userStatusChanged(evt) User = " + session.getLocalPerson(), evt);
	}
    }

    /**
     * Set person status, status message. Post the updated person
     * 
     * @param user The user whose status has changed
     * @param userStatus The new status of the user
     */
    private void updateStatus(STUser user, STUserStatus userStatus) {
	if (logger.isLoggable(Level.FINER)) {
	    logger.entering(StatusUpdateEventListener.class.getName(), "updateStatus(user, userStatus) User = " + session.getLocalPerson(), new Object[] {user, userStatus});
	}
	String statusMessage = userStatus.getStatusDescription();
	// The status type is looked up in STUserToPersonStatusMap; for example a type of 96 becomes
	// person status 2.
	int status = STUserToPersonStatusMap.get(userStatus.getStatusType());
	// The person comes from the session's person cache using the same fixed string that
	// postUpdateMessage passes to the message; when no person comes back, nothing is posted.
	PersonImpl person = (PersonImpl) 
	    PersonUtil.getPerson(session.getPersonCache(), user, "st1750482576");
	if (person != null) {
	    person.setStatus(status);
	    person.setStatusMessage(statusMessage);
	    if (logger.isLoggable(Level.FINEST)) {
		logger.finest("Status = " + status + " Status message = " + statusMessage + " for person = " + person);
	    }
	    postUpdateMessage(person);
	}
	if (logger.isLoggable(Level.FINER)) {
	    logger.exiting(StatusUpdateEventListener.class.getName(), "updateStatus(user, userStatus) User = " + session.getLocalPerson(), new Object[] {user, userStatus});
	}
    }

    /**
     * Only events that carry both a location and a user are handled. The location is wrapped in a
     * LocationInfoImpl, stored on the cached person, and the whole person is posted.
     */
    public void locationChanged(LocationEvent evt) {
	if (logger.isLoggable(Level.FINER)) {
	    logger.entering(StatusUpdateEventListener.class.getName(), "locationChanged(evt) User = " + session.getLocalPerson(), evt);
	}
	Location location = evt.getLocation();
	STUser user = evt.getSTUser();
	// update person with new location and send off the update message
	if (location != null && user != null) {
	    PersonImpl person = (PersonImpl) 
		PersonUtil.getPerson(session.getPersonCache(), user, "st1750482576");
	    if (person != null) {
		LocationInfo locationInfo = new LocationInfoImpl(location);
		person.setLocationInfo(locationInfo);
		if (logger.isLoggable(Level.FINEST)) {
		    logger.finest("User = " + person + " New Location = " + locationInfo);
		}
		postUpdateMessage(person);
	    }
	}
	if (logger.isLoggable(Level.FINER)) {
	    logger.exiting(StatusUpdateEventListener.class.getName(), "locationChanged(evt) User = " + session.getLocalPerson(), evt);
	}
    }
    
    /**
     * Status changes, location changes and location removals all end here, so each change sends
     * the whole person together with the local person, queued under the statusUpdate type.
     */
    private void postUpdateMessage(Person person) {
	if (logger.isLoggable(Level.FINER)) {
	    logger.entering(StatusUpdateEventListener.class.getName(), "postUpdateMessage(person) User = " + session.getLocalPerson(), person);
	}
	PartnerStatusUpdateMessageImpl impl = new PartnerStatusUpdateMessageImpl(
		"st1750482576", session.getLocalPerson(), person);
	session.getQueue().insertMessage("statusUpdate", impl);
	if (logger.isLoggable(Level.FINER)) {
	    logger.exiting(StatusUpdateEventListener.class.getName(), "postUpdateMessage(person) User = " + session.getLocalPerson(), person);
	}
    }

    /**
     * Clears the person's location info and posts the person, so the client sees that the location
     * is gone.
     */
    public void locationRemoved(LocationEvent evt) {
	if (logger.isLoggable(Level.FINER)) {
	    logger.entering(StatusUpdateEventListener.class.getName(), "locationRemoved(evt) User = " + session.getLocalPerson());
	}
	STUser user = evt.getSTUser();
	PersonImpl person = (PersonImpl)
	    PersonUtil.getPerson(session.getPersonCache(), user, "st1750482576");
	if (person != null) {
	    person.setLocationInfo(null);
	    if (logger.isLoggable(Level.FINEST)) {
		logger.finest("Location removed for user = " + person);
	    }
	    postUpdateMessage(person);
	}
	if (logger.isLoggable(Level.FINER)) {
	    logger.exiting(StatusUpdateEventListener.class.getName(), "locationRemoved(evt) User = " + session.getLocalPerson());
	}
    }
    
    
    /*
     * The methods below are callbacks from the Location Service that 
     * we do not need to handle or respond to.
     */
    public void myLocationChangeFailed(LocationEvent evt) {
    }

    public void myLocationChanged(LocationEvent evt) {
    }

    public void myLocationRemoved(LocationEvent evt) {
    }

    public void myLocationRemovedFailed(LocationEvent evt) {
    }

    public void serviceAvailable(LocationEvent evt) {
    }

    public void serviceUnavailable(LocationEvent evt) {
    }

    /**
     * The base class receives the session first because initServices reads it; the services are
     * then initialised here, before any startListening request arrives.
     */
    @Override
    public void setSametimeSession(com.ibm.collaboration.realtime.webkit.http.session.SametimeSession session) {
	super.setSametimeSession(session);
	if (logger.isLoggable(Level.FINER)) {
	    logger.entering(StatusUpdateEventListener.class.getName(), "setSametimeSession(session)");
	}
	initServices();
	if (logger.isLoggable(Level.FINER)) {
	    logger.exiting(StatusUpdateEventListener.class.getName(), "setSametimeSession(session)");
	}
    }
}
