/*
 * Connects the session's awareness, location and capability components to the presence listeners
 * held by the base class. The subscribe methods add users and groups to the shared default watch
 * list or to a per-set watch list. They also register each one for location and capability
 * updates, then report success through the base class's send methods. Incoming status, attribute,
 * location and capability events come back to this object and go to a group listener when the
 * watched user carries a group, otherwise to the presentity listener for that user's key.
 * Per-group flags decide whether a group's next status batch is sent as a snapshot, and capability
 * subscriptions are tracked by id so that each user or group is subscribed at most once.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.internal.presence.PresenceServiceImpl;
import com.lotus.sametime.awareness.AttributeEvent;
import com.lotus.sametime.awareness.AttributeListener;
import com.lotus.sametime.awareness.AwarenessService;
import com.lotus.sametime.awareness.AwarenessServiceEvent;
import com.lotus.sametime.awareness.AwarenessServiceListener;
import com.lotus.sametime.awareness.STWatchedObject;
import com.lotus.sametime.awareness.STWatchedUser;
import com.lotus.sametime.awareness.StatusEvent;
import com.lotus.sametime.awareness.StatusListener;
import com.lotus.sametime.awareness.WatchList;
import com.lotus.sametime.capability.CapabilitiesServiceListener;
import com.lotus.sametime.capability.Capability;
import com.lotus.sametime.capability.CapabilityEvent;
import com.lotus.sametime.capability.CapabilityService;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.location.LocationEvent;
import com.lotus.sametime.location.LocationService;
import com.lotus.sametime.location.LocationServiceListener;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class STPresenceService extends PresenceServiceImpl implements
		AwarenessServiceListener, StatusListener, AttributeListener,
		LocationServiceListener, CapabilitiesServiceListener {

	/**
	 * Source of every component API looked up in the constructor, and the session handed to the
	 * server watcher.
	 */
	protected STSession _session;
	protected AwarenessService _awarenessService;
	protected CommunityService _commService;
	protected LocationService _locationService;
	protected CapabilityService _capabilityService;
	/**
	 * Shared list for users and groups from subscribe and subscribeOnGroup; each set from
	 * subscribeSet gets its own list in _setWatchList instead.
	 */
	protected WatchList _defaultWatchList;
	/**
	 * Group key to Boolean, FALSE until the group's next status batch has gone out as a snapshot.
	 * An entry exists from initGroupSubscription until removeGroupListener, and serviceDown puts
	 * every entry back to FALSE.
	 */
	private Hashtable _groupSnapshotSent = new Hashtable();
	/**
	 * Set id to the WatchList that subscribeSet created for it; unsubscribeSet resets the list and
	 * removes the entry.
	 */
	private Hashtable _setWatchList = new Hashtable();
	/**
	 * Created on the first subscribeOnServer call and reused by every later call, including after
	 * unsubscribeOnServer.
	 */
	private ServerWatcher _serverWatcher;
	/**
	 * Ids of users with live capability subscriptions. The subscribe methods use it to skip
	 * repeats, and the unsubscribe methods require an id to be present.
	 */
	private HashSet _capabilitiesSubscribedUsers = new HashSet();
	/**
	 * Group ids with live capability subscriptions, kept apart from user ids and used in the same
	 * way.
	 */
	private HashSet _capabilitiesSubscribedGroups = new HashSet();
	
	private static final Logger _logger = 
		Logger.getLogger(STPresenceService.class.getName());

	/**
	 * The constructor fetches each component from the session and registers this object on the
	 * awareness, location and capability services and on the default watch list. release removes
	 * exactly these registrations. The community service is only stored.
	 */
	public STPresenceService(STSession session, RtcSession rtcSession) {
		super(rtcSession);
		
		_session = session;
		_awarenessService = (AwarenessService) _session
				.getCompApi("com.lotus.sametime.awareness.AwarenessComp");
		_awarenessService.addAwarenessServiceListener(this);

		_locationService = (LocationService) _session
				.getCompApi("com.lotus.sametime.location.LocationComp");
		_locationService.addLocationServiceListener(this);

		_capabilityService = (CapabilityService) _session
				.getCompApi("com.lotus.sametime.capability.CapabilityComp");

		_capabilityService.addCapabilitiesServiceListener(this);

		// Status and attribute events from the default list come back to this object, so
		// userStatusChanged and attrChanged handle both single users and group members.
		_defaultWatchList = _awarenessService.createWatchList();
		// Default awareness listeners
		_defaultWatchList.addStatusListener(this);
		_defaultWatchList.addAttrListener(this);
		
		_commService = (CommunityService) session
				.getCompApi("com.lotus.sametime.community.STBase");
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.internal.presence.PresenceServiceImpl#serviceDown()
	 */
	public synchronized void serviceDown() {
		// The base class clears its own state first. Every known group is then marked as not yet
		// snapshotted, so the first batch after the service returns is delivered again as a full
		// snapshot.
		super.serviceDown();
		
       // Reset all the presentity group listener state.
		Enumeration groups = _groupSnapshotSent.keys(); 
        // Only values are replaced while the keys are enumerated, so the key set stays the same
        // during the loop.
        while (groups.hasMoreElements()) {
        	PresentityKey groupKey = (PresentityKey)groups.nextElement();
        	_groupSnapshotSent.put(groupKey, Boolean.FALSE);
        }
	}

	/**
	 * Nothing is done on recovery; the flags reset by serviceDown already turn each group's next
	 * batch into a snapshot.
	 */
	public void serviceAvailable(AwarenessServiceEvent event) {
	}

	/**
	 * Losing the awareness service is handled exactly like the service going down.
	 */
	public void serviceUnavailable(AwarenessServiceEvent event) {
		serviceDown();
	}

	public void groupCleared(StatusEvent event) {
		_logger.entering(STPresenceService.class.getName(), "groupCleared"); //$NON-NLS-1$
		STGroup group = event.getGroup();
	}
	
	/**
	 * Splits one status batch. Users in a group are collected per group id and handed together to
	 * sendGroupNotification. Users without a group go one at a time to their presentity listener.
	 * Example: A(g1), B(no group), C(g1) and D(g2) give changedGroups [g1, g2], with g1 -> [A, C]
	 * and g2 -> [D], while B is sent alone.
	 */
	public void userStatusChanged(StatusEvent event) {
		if (_logger.isLoggable(Level.FINER)) 
		{
			Object [] params = new Object[] { new Integer(event.getWatchedUsers().length) };
			_logger.entering(STPresenceService.class.getName(), "userStatusChanged", params);
		}

		STWatchedUser[] watchedUsers = event.getWatchedUsers();
		// An empty batch returns before anything is allocated or sent.
		if (watchedUsers.length < 1) return;

		int length = watchedUsers.length;
		// The list keeps groups in the order they are first seen, which the Hashtable below does
		// not.
		ArrayList changedGroups = new ArrayList();
		Hashtable changedUsersPerGroup = new Hashtable(1);

		for (int i = 0; i < length; i++) {
			STWatchedUser user = watchedUsers[i];
			STGroup group = watchedUsers[i].getGroup();

			if (group != null) {
				String groupId = group.getId().getId();
				ArrayList changedUsers = (ArrayList)changedUsersPerGroup.get(groupId);
				if (changedUsers == null) {
					// Sized to the whole batch, which is the most users a single group can get
					// here.
					changedUsers = new ArrayList(length);
					changedUsersPerGroup.put(groupId, changedUsers);
					changedGroups.add(groupId);
				}

				changedUsers.add(user);

			} else {

				// A user with no group is delivered only if a presentity listener is registered
				// under the user's key; otherwise the change is dropped.
				PresentityKey key = STRtcSession.createPresentityKey(user);
				STPresenceServiceListener listener = (STPresenceServiceListener)_presentityListeners.get(key);

				if (listener != null) {
					listener.userStatusChanged(user);
				}

			}
		}

		sendGroupNotification(changedGroups, changedUsersPerGroup);
	}

	/**
	 * The first batch for a group since it was initialised, or since the service went down, is
	 * sent as a snapshot; later batches go as status changes. The flag is set before the listener
	 * is called. A group with no listener is skipped, and later groups in the list are still
	 * sent.
	 */
	private void sendGroupNotification(ArrayList changedGroups, Hashtable changedUsersPerGroup) {
		String groupId = ""; //$NON-NLS-1$
		ArrayList userList = null;
		STWatchedUser[] users = null;
		STPersonGroupServiceListener listener = null;
		Boolean alreadySentSnapshot = Boolean.FALSE;
		users = (STWatchedUser[])null;

		for (Iterator iter = changedGroups.iterator(); iter.hasNext(); ) {

			groupId = (String)iter.next();
			userList = (ArrayList)changedUsersPerGroup.get(groupId);

			// Each group's list is copied into an array because the group listener methods take
			// STWatchedUser arrays.
			users = new STWatchedUser[userList.size()];
			userList.toArray(users);

			listener = (STPersonGroupServiceListener)_groupListeners.get(new PresentityKey(groupId));
			if (listener == null) {
				_logger.logp(Level.SEVERE,
						STPresenceService.class.getName(),
						"sendGroupNotification", "ERROR, listener is empty"); //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			}

			// The flag comes from initGroupSubscription. It is looked up with a new PresentityKey,
			// so the lookup only finds it if keys with the same id are equal.
			alreadySentSnapshot = (Boolean)_groupSnapshotSent.get(new PresentityKey(groupId));
			assert (alreadySentSnapshot != null);

			if (alreadySentSnapshot == false) {
				_groupSnapshotSent.put(new PresentityKey(groupId), Boolean.TRUE);
				listener.groupSnapshotReceived(users);
			} else {
				listener.groupUsersStatusChanged(users);
			}
		}

	}
	
	/**
	 * Subscribes the user to every capability id the session lists, then records the user's id. A
	 * later call for the same id returns at once, so calling subscribe and subscribeSet for the
	 * same user does not subscribe twice. Being synchronized keeps the check and the add together.
	 */
	private synchronized void subscribeOnCapabilities(STUser user) {
		if (_logger.isLoggable(Level.FINER)) {
			Object [] params = { user.getId().getId() };
			_logger.entering(STPresenceService.class.getName(), "subscribeOnCapabilities", params); //$NON-NLS-1$
		}
		
		if (_capabilitiesSubscribedUsers.contains(user.getId().getId()))
			return;

		Integer[] capabilityIds = STRtcSession.getCapabilityIds();
		for (int i = 0; i < capabilityIds.length; i++) {
			_capabilityService.subscribeToUserCapability(user, capabilityIds[i]);
		}
		_capabilitiesSubscribedUsers.add(user.getId().getId());
	}

	/**
	 * Removes all of the user's capability subscriptions in one call and forgets the id. The id
	 * must have been recorded by subscribeOnCapabilities, or an AssertionError is thrown whether
	 * or not assertions are enabled.
	 */
	private synchronized void unsubscribeOnCapabilities(STUser user) {
		if (_logger.isLoggable(Level.FINER)) {
			Object [] params = { user.getId().getId() };
			_logger.entering(STPresenceService.class.getName(), "unsubscribeOnCapabilities", params); //$NON-NLS-1$
		}
		String userId = user.getId().getId();
		if (!_capabilitiesSubscribedUsers.contains(userId)) {
			// this should never happen
			throw new AssertionError("We should be subscribed"); //$NON-NLS-1$
		}
		_capabilityService.unSubscribeFromUser(user);
		_capabilitiesSubscribedUsers.remove(userId);
	}

	/**
	 * Group form of the user method, with its record kept in _capabilitiesSubscribedGroups.
	 */
	private synchronized void subscribeOnCapabilities(STGroup group) {
		if (_logger.isLoggable(Level.FINER)) {
			Object [] params = { group.getId().getId() };
			_logger.entering(STPresenceService.class.getName(), "subscribeOnCapabilities", params); //$NON-NLS-1$
		}
		
		if (_capabilitiesSubscribedGroups.contains(group.getId().getId()))
			return;

		Integer[] capabilityIds = STRtcSession.getCapabilityIds();
		for (int i = 0; i < capabilityIds.length; i++) {
			_capabilityService.subscribeToGroupCapability(group, capabilityIds[i]);
		}
		_capabilitiesSubscribedGroups.add(group.getId().getId());
	}

	/**
	 * Group form of the user unsubscribe, with the same requirement that the group id was recorded
	 * first.
	 */
	private synchronized void unsubscribeOnCapabilities(STGroup group) {
		if (_logger.isLoggable(Level.FINER)) {
			Object [] params = { group.getId().getId() };
			_logger.entering(STPresenceService.class.getName(), "unsubscribeOnCapabilities", params); //$NON-NLS-1$
		}
		String groupId = group.getId().getId();
		if (!_capabilitiesSubscribedGroups.contains(groupId)) {
			// this should never happen
			throw new AssertionError("We should be subscribed"); //$NON-NLS-1$
		}
		_capabilityService.unSubscribeFromGroup(group);
		_capabilitiesSubscribedGroups.remove(groupId);
	}

	/**
	 * Tracks the user in three places: the default watch list for status and attributes, the
	 * location service, and the capability service. Only after these calls return does
	 * sendSubscribedPresentity announce the key.
	 */
	public void subscribe(PresentityKey key) {

		if (_logger.isLoggable(Level.FINER)) {
			Object [] params = { key };
			_logger.entering(STPresenceService.class.getName(), "subscribe", params);
		}

		STUser stUser = STRtcSession.createSTUser(key);
		_defaultWatchList.addItem(stUser);
		_locationService.addWatchedUser(stUser);
		subscribeOnCapabilities(stUser);
		sendSubscribedPresentity(key);
	}

	/**
	 * Initialize group subscription-related data.
	 * @param groupKey
	 */
	private synchronized void initGroupSubscription(PresentityKey groupKey) {
		/*
		 * Determine if this is the first time we've been called for this group.
		 * If so, initialize the group state.
		 */
		if (_groupSnapshotSent.get(groupKey) == null) {
			// An existing flag is kept as it is, so subscribing a group again after its snapshot
			// went out does not produce a second snapshot.
			_groupSnapshotSent.put(groupKey, Boolean.FALSE);
		}

		// Initiate capabilities subscription
		STGroup stGroup = new STGroup(new STId(groupKey.getId(), ""), "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The STGroup is built from the key's id alone, with empty name and description, like
		// every group this class builds.
		subscribeOnCapabilities(stGroup);
	}
	
	/**
	 * Undoes initGroupSubscription by dropping the snapshot flag and the capability subscription.
	 * The capability step throws AssertionError if the group was never subscribed.
	 */
	private synchronized void cleanupGroupSubscription(PresentityKey groupKey) {
        /*
         * Blow away the group state information.
         */
        _groupSnapshotSent.remove(groupKey);
        String groupId = groupKey.getId();
        STGroup stGroup = new STGroup(new STId(groupId, ""), "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        unsubscribeOnCapabilities(stGroup);
	}

	/**
	 * Adds the group to the default watch list, sets up its snapshot flag and capability
	 * subscription, and then reports the group as subscribed. sendGroupNotification expects the
	 * flag to exist, so initGroupSubscription has to run for any group whose batches are routed.
	 */
	public void subscribeOnGroup(PresentityKey groupKey) {

		if (_logger.isLoggable(Level.FINER)) {
			Object [] params = { groupKey };
			_logger.entering(STPresenceService.class.getName(), "subscribeOnGroup", params); //$NON-NLS-1$
		}

		// Add the group to the default watch list
		String groupId = groupKey.getId();
		STGroup stGroup = new STGroup(new STId(groupId, ""), "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		_defaultWatchList.addItem(stGroup);

		initGroupSubscription(groupKey);

		// Notify that the group subscription succeeded
		sendSubscribedGroup(groupKey);
	}

	/**
	 * Every listener shares the one watcher. subscribe is called on it only while it is not
	 * subscribed, so adding more listeners does not subscribe it again.
	 */
	public void subscribeOnServer(STServerListener listener) {

		_logger.entering(STPresenceService.class.getName(), "subscribeOnServer"); //$NON-NLS-1$

		if (_serverWatcher == null) {
			_serverWatcher = new ServerWatcher(_session);
		}

		_serverWatcher.addServerAttributesListener(listener);

		if (!_serverWatcher.isSubscribed())
			_serverWatcher.subscribe();
	}

	/**
	 * Removes the listener and then calls unsubscribe on the watcher. If no watcher was ever
	 * created, the call only logs.
	 */
	public void unsubscribeOnServer(STServerListener listener) {
		_logger.entering(STPresenceService.class.getName(), "unsubscribeOnServer"); //$NON-NLS-1$

		if (_serverWatcher != null) {
			_serverWatcher.removeServerAttributesListener(listener);
			_serverWatcher.unsubscribe();
		} else {

			_logger.logp(Level.SEVERE,
					STPresenceService.class.getName(),
					"unsubscribeOnServer", "_serverWatcher is null"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Stops location and watch-list tracking for the user. The capability subscription stays until
	 * removePresentityListener drops it.
	 */
	public void unsubscribe(PresentityKey key) {
		if (_logger.isLoggable(Level.FINER)) {
			Object [] params = { key };
			_logger.entering(STPresenceService.class.getName(), "unsubscribe presentity", params); //$NON-NLS-1$
		}

		STUser stUser = STRtcSession.createSTUser(key);
		if (_locationService != null && stUser != null) {
			_locationService.removeWatchedUser(stUser);
		}
		if (stUser != null) {
			_defaultWatchList.removeItem(stUser);
		} else {
			_logger.logp(Level.SEVERE, STPresenceService.class.getName(), "unsubscribe", "the user is null"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Removes the group from the default watch list only. Its snapshot flag and capability
	 * subscription are cleared by removeGroupListener.
	 */
	public void unsubscribeGroup(PresentityKey key) {
		if (_logger.isLoggable(Level.FINER)) {
			Object[] params = { key };
			_logger.entering(STPresenceService.class.getName(), "unsubscribe group", params); //$NON-NLS-1$
		}

		String groupId = key.getId();
		STGroup stGroup = new STGroup(new STId(groupId, ""), "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (stGroup != null) {
			_defaultWatchList.removeItem(stGroup);
		} else {
			_logger.logp(Level.SEVERE, STPresenceService.class.getName(), "unsubscribeGroup", "the group is null");
		}
	}

	/**
	 * Removes a presentity listener and unsubscribes from the presentity's
	 * capabilities.
	 * 
	 * @param key
	 *            The presentity key
	 */
	synchronized public void removePresentityListener(PresentityKey key) {
		// The base class removes the listener first. The capability subscription made by subscribe
		// or subscribeSet is dropped next, which throws if the user was never subscribed.
		super.removePresentityListener(key);
		STUser user = STRtcSession.createSTUser(key);
		unsubscribeOnCapabilities(user);
	}

	/**
	 * Removes a group listener and cleans up the group subscription state.
	 * 
	 * @param groupKey
	 *            The group key
	 */
	synchronized public void removeGroupListener(PresentityKey groupKey) {
		// The base class removes the listener before the group's flag and capability subscription
		// are discarded.
		super.removeGroupListener(groupKey);
		cleanupGroupSubscription(groupKey);
	}

	/**
	 * A user inside a group goes to that group's listener together with the group id; any other
	 * user goes to its presentity listener with a null group id. Each attribute whose key maps to
	 * a capability key is reported as a capability change, and every other key as an attribute
	 * change. Without a listener the event is dropped.
	 */
	public void attrChanged(AttributeEvent evt) {

		if (_logger.isLoggable(Level.FINER)) {
			Object [] params = { evt.getWatchedObject().getId().getId(), new Integer(evt.getAttributeList()[0].getKey()) };
			_logger.entering(STPresenceService.class.getName(), "attrChanged", params);
		}

		STWatchedObject watchedObject = evt.getWatchedObject();
		STExtendedAttribute[] attrList = evt.getAttributeList();

		// The watched object is cast to STWatchedUser, so attribute events are expected only for
		// users.
		STWatchedUser user = (STWatchedUser)watchedObject;
		PresentityKey personKey = STRtcSession.createPresentityKey(user);

		STGroup group = user.getGroup();
		String groupId = null;
		STPresenceServiceListener listener = null;

		if (group != null) {
			groupId = group.getId().getId();

			listener = (STPersonGroupServiceListener)_groupListeners.get(new PresentityKey(groupId));
		} else {
			listener = (STPresenceServiceListener)_presentityListeners.get(personKey);
		}

		if (listener != null) {
			for (int i = 0; i < attrList.length; i++)
			{
				if (_logger.isLoggable(Level.FINER)) 					
					_logger.log(Level.FINER, new StringBuilder ("attrChanged ").append(evt.getWatchedObject().getId().getId()).append(" ").append(attrList [i].getKey()).toString());

				// A null result marks the key as an ordinary attribute rather than a capability.
				String capabilityKey = STRtcSession.oldCapabilityIntToKey(attrList[i].getKey());
				String attrValue = STSelf.attributeValueToString(attrList[i]);
				if (capabilityKey != null) {
					listener.userCapabilityChanged(capabilityKey, attrValue, personKey, groupId);
				} else {
					listener.userAttributeChanged(attrList[i].getKey(), attrValue, personKey, groupId);
				}
			}
		}
	}

	public void attrContentQueried(AttributeEvent evt) {
	}

	/**
	 * Routed like attrChanged but for one attribute key: a capability key gives
	 * userCapabilityRemoved, and any other key gives userAttributeRemoved.
	 */
	public void attrRemoved(AttributeEvent evt) {

		if (_logger.isLoggable(Level.FINER)) {
			Object [] params = { evt.getWatchedObject().getId().getId(), new Integer(evt.getAttributeKey()) };
			_logger.entering(STPresenceService.class.getName(), "attrRemoved", params);
		}

		STWatchedObject watchedObject = evt.getWatchedObject();
		STWatchedUser user = (STWatchedUser)watchedObject;
		PresentityKey personKey = STRtcSession.createPresentityKey(user);

		STGroup group = user.getGroup();
		String groupId = null;
		STPresenceServiceListener listener = null;

		if (group != null) {
			groupId = group.getId().getId();
			listener = (STPersonGroupServiceListener)_groupListeners.get(new PresentityKey(groupId));
		} else {
			listener = (STPresenceServiceListener)_presentityListeners.get(personKey);
		}

		if (listener != null) {
			String capabilityKey = STRtcSession.oldCapabilityIntToKey(evt.getAttributeKey());
			if (capabilityKey != null) {
				listener.userCapabilityRemoved(capabilityKey, personKey, groupId);
			} else {
				listener.userAttributeRemoved(evt.getAttributeKey(), personKey, groupId);
			}
		}
	}

	public void queryAttrContentFailed(AttributeEvent evt) {
	}

	/**
	 * Reuses the set's watch list when the id is known; otherwise it creates one that reports
	 * status and attributes to this object, like the default list. All persons and groups are
	 * added. Each person gets capability subscriptions, and each group gets a snapshot flag and
	 * capability subscriptions. sendSubscribedSet is called only for a new set, so adding to an
	 * existing set sends nothing.
	 */
	@Override
	public void subscribeSet(String setId, PresentityKey[] persons,
			PresentityKey[] groups) {

		WatchList setWatchList = null;
		boolean isNewSubscribe = false;
		setWatchList = (WatchList) _setWatchList.get(setId);
		if (setWatchList == null) {
			setWatchList = _awarenessService.createWatchList();
			setWatchList.addStatusListener(this);
			setWatchList.addAttrListener(this);
			isNewSubscribe = true;
		}
		STObject[] setObject = toSTObjects(persons, groups);

		setWatchList.addItems(setObject);
		// For an existing set this stores the same list again.
		_setWatchList.put(setId, setWatchList);

		// Initiate capabilities subscription
		if (persons != null) {
			for (int i = 0; i < persons.length; i++) {
				STUser user = STRtcSession.createSTUser(persons[i]);
				subscribeOnCapabilities(user);
			}
		}

		if (groups != null) {
			for (int i = 0; i < groups.length; i++) {
				initGroupSubscription(groups[i]);
			}
		}
		if (isNewSubscribe) {
			sendSubscribedSet(setId);
		}
	}
	@Override
	public void unsubscribeSet(String setId) {
		_logger.entering(STPresenceService.class.getName(), "unsubscribeSet"); //$NON-NLS-1$
		
		WatchList setWatchList = null;
		setWatchList = (WatchList) _setWatchList.get(setId);
		if (setWatchList != null) {
			setWatchList.reset();
			_setWatchList.remove(setId);
		}

	}

	/**
	 * Returns without notifying for an unknown set; otherwise removes the converted items from the
	 * set's list and calls sendRemovedFromSet.
	 */
	@Override
	public void removeFromSet(String setId, PresentityKey[] persons,
			PresentityKey[] groups) {

		WatchList setWatchList = (WatchList) _setWatchList.get(setId);
		if (setWatchList == null) {
			// The set no longer exists.
			return;
		}
		STObject[] setObjects = toSTObjects(persons, groups);
		setWatchList.removeItems(setObjects);
		sendRemovedFromSet(setId);
	}

	/**
	 * Builds one array with the persons first and the groups after them. A null key leaves a null
	 * slot at its position, so the length is always persons plus groups. Example: 2 persons and 1
	 * group give length 3 with the group at index 2; with persons null, i stays 0 and groups start
	 * at index 0.
	 */
	private STObject[] toSTObjects(PresentityKey[] persons,
			PresentityKey[] groups) {
		STObject[] setObjects = null;
		int count = 0;
		if (persons != null) {
			count += persons.length;
		}
		if (groups != null) {
			count += groups.length;
		}
		setObjects = new STObject[count];
		int i = 0;
		if (persons != null) {
			for (i = 0; i < persons.length; i++) {
				PresentityKey personKey = persons[i];
				if (personKey != null) {
					setObjects[i] = STRtcSession.createSTUser(personKey);
				}
			}
		}
		if (groups != null) {
			for (int j = 0; j < groups.length; j++) {
				PresentityKey groupKey = groups[j];
				if (groupKey != null) {
					String id = groupKey.getId();
					STGroup stGroup = new STGroup(new STId(id, ""), "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					// After the person loop, i equals persons.length, which moves each group past
					// the person slots.
					setObjects[i+j] = stGroup;
				}
			}
		}

		return setObjects;

	}
	/**
	 * Location events go only to the presentity listener registered under the user's key, never to
	 * group listeners.
	 */
	public void locationChanged(LocationEvent event) {
		if (_logger.isLoggable(Level.FINER)) {
			Object [] params = { event.getLocation() };
			_logger.entering(STPresenceService.class.getName(), "locationChanged", params);
		}
		STUser user = event.getSTUser();
		PresentityKey key = STRtcSession.createPresentityKey(user);
		STPresenceServiceListener listener = (STPresenceServiceListener)_presentityListeners.get(key);
		if (listener != null) {
			listener.locationChanged(event.getLocation());

		}
	}

	/**
	 * Availability of the location service and changes to this client's own location need no
	 * handling here.
	 */
	public void serviceAvailable(LocationEvent event) {
	}

	public void serviceUnavailable(LocationEvent event) {
	}

	public void myLocationChanged(LocationEvent event) {
	}

	public void myLocationChangeFailed(LocationEvent event) {
	}

	public void myLocationRemoved(LocationEvent event) {
	}

	/**
	 * Handles removal the same way locationChanged handles a change, for the same kind of
	 * listener.
	 */
	public void locationRemoved(LocationEvent event) {
		if (_logger.isLoggable(Level.FINER)) {
			Object [] params = { event.getLocation() };
			_logger.entering(STPresenceService.class.getName(), "locationRemoved", params);
		}
		STUser user = event.getSTUser();
		PresentityKey key = STRtcSession.createPresentityKey(user);
		STPresenceServiceListener listener = (STPresenceServiceListener)_presentityListeners.get(key);
		if (listener != null) {
			listener.locationRemoved(event.getLocation());
		}
	}

	public void myLocationRemovedFailed(LocationEvent event) {
	}

	/**
	 * Routed like attrChanged, reading the group through a cast to STWatchedUser. An id that
	 * capabilityIntToKey cannot map is logged and dropped. Each Capability becomes a
	 * login-id-to-value entry; a later entry for the same login replaces an earlier one, and a
	 * null array gives an empty table. Example: logins L1 and L2 with values v1 and v2 give {L1:
	 * v1, L2: v2}.
	 */
	public void capabilityChanged(CapabilityEvent evt) {

		if (_logger.isLoggable(Level.FINER)) {
			Object [] params = { evt.getSTUser().getId().getId(), new Integer(evt.getCapabilityId()) };
			_logger.entering(STPresenceService.class.getName(), "capabilityChanged", params);
		}

		STUser user = evt.getSTUser();
		PresentityKey personKey = STRtcSession.createPresentityKey(user);

		STGroup group = ((STWatchedUser)evt.getSTUser()).getGroup();
		String groupId = null;
		STPresenceServiceListener listener = null;

		if (group != null) {
			groupId = group.getId().getId();

			listener = (STPersonGroupServiceListener)_groupListeners.get(new PresentityKey(groupId));
		} else {
			listener = (STPresenceServiceListener)_presentityListeners.get(personKey);
		}

		if (listener == null) {
			if (_logger.isLoggable(Level.FINER))
				_logger.logp(Level.FINEST, STPresenceService.class.getName(), "capabilityChanged",
						new StringBuilder("Capability event for unknown user ").append(user.getId().getId())
								.append(" group:").append(groupId)
								.toString());
		} else {
			int capabilityId = evt.getCapabilityId();

			String capabilityKey = STRtcSession.capabilityIntToKey(capabilityId);
			if (capabilityKey == null) {
				_logger.info(new StringBuilder("CapabilityKey is NULL for id <").append(capabilityId).append(">. Invalid call.").toString()); //$NON-NLS-1$
				return;
			}

			Capability[] loginCapabilities = evt.getCapabilities();
			Hashtable loginToCapability = new Hashtable(1);
			if (loginCapabilities != null) {
				for (int i = 0; i < loginCapabilities.length; i++) {
					Capability capability = loginCapabilities[i];
					String value = new String(capability.getValue());
					String loginId =  capability.getLoginId().getId();
					loginToCapability.put(loginId, value);
				}
			}

			listener.contactsCapabilityChanged(capabilityKey, loginToCapability, personKey, groupId);

		}

	}

	/**
	 * Removal follows the same path, so listeners get contactsCapabilityChanged built from
	 * whatever capabilities this event carries.
	 */
	public void capabilityRemoved(CapabilityEvent event) {
		this.capabilityChanged(event);

	}

	/**
	 * Failures of this client's own capability updates and changes in capability service
	 * availability are ignored.
	 */
	public void myCapabilitySetFailed(CapabilityEvent evt) {
	}

	public void myCapabilityRemoveFailed(CapabilityEvent evt) {
	}

	public void capabilityServiceAvailable(CapabilityEvent evt) {
	}

	public void capabilityServiceUnavailable(CapabilityEvent evt) {
	}


	/** Stops listening to the services and the default watch list the constructor listens to. */
	public void release() {
		// Watch lists created by subscribeSet are not touched, so they still report to this object
		// after release.
		_awarenessService.removeAwarenessServiceListener(this);
		_locationService.removeLocationServiceListener(this);
		_capabilityService.removeCapabilitiesServiceListener(this);
		_defaultWatchList.removeStatusListener(this);
		_defaultWatchList.removeAttrListener(this);
	}
}
