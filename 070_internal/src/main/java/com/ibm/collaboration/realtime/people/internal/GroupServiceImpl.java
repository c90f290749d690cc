package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceFactory;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.GroupEvent;
import com.ibm.collaboration.realtime.people.GroupInternal;
import com.ibm.collaboration.realtime.people.GroupSubscriptionDelegate;
import com.ibm.collaboration.realtime.people.GroupSubscriptionEvent;
import com.ibm.collaboration.realtime.people.GroupSubscriptionMgr;
import com.ibm.collaboration.realtime.people.IExternalGroup;
import com.ibm.collaboration.realtime.people.IGroupListener;
import com.ibm.collaboration.realtime.people.IGroupService;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.PublicGroup;
import com.ibm.collaboration.realtime.people.SubscribableGroup;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.strings.LogMessages;
import com.ibm.collaboration.realtime.presence.person.PersonGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.osgi.util.NLS;

/**
 * Internal GroupService implementation.
 */
public class GroupServiceImpl implements IGroupService,
		GroupSubscriptionDelegate {

	/**
	 * Logging support.
	 */
	private static final Logger logger = Logger.getLogger(GroupServiceImpl.class
			.getName());

	/**
	 * Maps a local group id to the PersonGroup used for that group's presence subscription. It is
	 * guarded by its own monitor, separate from groupCache.
	 */
	private final HashMap<String, PersonGroup> personGroupCache = new HashMap<String, PersonGroup>();

	/**
	 * Cache of all groups.
	 */
	private final HashMap<String, Group> groupCache = new HashMap<String, Group>(
			75);

	/**
	 * List of all group listeners.
	 */
	private final ListenerList groupListeners = new ListenerList();

	/**
	 * Pluggable {@link GroupSubscriptionMgr} installed by an external component.
	 */
	private static GroupSubscriptionMgr groupSubMgr;

	/*
	 * Singleton instance of the group service.
	 */
	private static GroupServiceImpl instance;

	private static final String MESSAGING = "messaging.example";
	private static final String BLUE_DIRECTORY_NAME = "BluePagesDirectoryFactory";

	/**
	 * Constructor
	 */
	public GroupServiceImpl() {
		// The last constructed instance becomes the delegate that setGroupSubscriptionMgr hands to
		// later managers.
		instance = this;

		// Set the GroupSubscriptionDelegate in case there's an existing
		// GroupSubscriptionMgr
		if (groupSubMgr != null) {
			// A manager installed before any instance existed was given a null delegate, and it is
			// wired to this instance here.
			groupSubMgr.setGroupSubscriptionDelegate(this);
		}
	}

	/**
	 * Singleton access
	 */
	static GroupServiceImpl getInstance() {
		// The service registered with GroupUtil is returned, not the static field. The result is
		// null, with an info log, when that service is another IGroupService implementation.
		GroupServiceImpl instance = null;

		IGroupService impl = GroupUtil.getGroupService();

		if (impl instanceof GroupServiceImpl) {
			instance = (GroupServiceImpl) impl;
		} else {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, LogMessages.GroupServiceImpl_0);
			}
		}

		return instance;
	}

	/**
	 * Subscription management support.
	 */
	private GroupSubscriptionMgr getGroupSubscriptionMgr() {
		return groupSubMgr;
	}

	/**
	 * Set the external GroupSubscriptionMgr used to manage group subscriptions.
	 * Typically should an external plug-in should set this during its
	 * activation.
	 */
	public static void setGroupSubscriptionMgr(GroupSubscriptionMgr subMgr) {
		groupSubMgr = subMgr;

		// Hook up the group subscription delegate with the new subscription
		// manager
		if (groupSubMgr != null) {
			// Before any instance is constructed, this passes a null delegate, which the
			// constructor fixes later. Setting a null manager makes all watch and ignore work run
			// locally.
			groupSubMgr.setGroupSubscriptionDelegate(instance);
		}
	}

	/**
	 * Re-subscribe to the public and external groups of all communities.
	 */
	public synchronized void resubscribeToSubscribableGroups() {
		// Every community is ignored first and only then watched, so a group that moves between
		// associated communities is ignored under its old id before it is re-watched. Passing -1
		// skips the per-community person cache clean, which is done once at the end instead.
		final List<CommunityInternal> communities = CommunityUtil
				.getAllCommunities();

		// First clean up and reset the isGettingOnlineStatus flag
		for (final CommunityInternal community : communities) {
			final String id = community.getId();
			ignorePublicGroups(id);
			ignoreExternalGroups(id, -1);
		}

		// Now make the subscriptions
		for (final CommunityInternal community : communities) {
			final String id = community.getId();
			watchPublicGroups(id);
			getExternalGroupSnapshot(id);
		}

		// Now check the candidates cache
		PeopleUtil.getPeopleService().cleanPersonCache(0);
	}

	@Override
	public PrivateGroup getNewPrivateGroup() {
		final String ID = "PRV_GRP"
				+ MessageProcessor.generateUniqueID();

		PrivateGroup grp = new PrivateGroupImpl(ID);

		// Notify listeners that a group has been created
		this.notifyGroupListeners(new GroupEvent(this,
				GroupEvent.TYPE_CREATE, grp));

		return grp;
	}

	/**
	 * Add the input array of {@link Group}s to the cache.
	 */
	public void addGroups(Group[] groups) {
		// A null array throws. Each group is keyed by its own id, and an existing group with the
		// same id is replaced.
		for (int i = 0; i < groups.length; i++) {
			Group grp = groups[i];
			addGroup(grp.getId(), grp);
		}
	}

	/**
	 * Remove the specified {@link Group}s from the group cache.
	 */
	public void removeGroups(Group[] groups) {
		for (int i = 0; i < groups.length; i++) {
			this.removeGroup(groups[i]);
		}
	}

	/**
	 * Get a {@link Group} from the cache with the specified groupId and
	 * communityId. If it's not in the cache, create it if create is true.
	 */
	@Override
	public GroupInternal getGroup(String grpIdentifierType, String grpId,
			String communityId) {
		// This overload always starts watching the group's online status.
		return getGroup(grpIdentifierType, grpId, communityId, true);
	}

	/**
	 * Get a {@link Group} from the cache with the specified groupId and
	 * communityId. If it's not in the cache, create it if create is true.
	 */
	@Override
	public GroupInternal getGroup(String grpIdentifierType, String groupId,
			String communityId, boolean createInCache) {
		PublicGroup group = null;
		// An unknown community, or any identifier type other than "public" or "external", returns
		// null. External ids are converted and then looked up as public groups.
		if (CommunityUtil.getCommunity(communityId) != null) {
			if ("public".equals(grpIdentifierType)) {
				group = this.getPublicGroup(groupId, communityId,
						createInCache, true);
			} else if ("external".equals(grpIdentifierType)) {
				group = this.getPublicGroup(
						GroupUtil.convertToIBMLongGroupId(groupId), communityId,
						createInCache, true);
			}
		}

		return (GroupInternal) group;
	}

	/**
	 * Get a {@link Group} from the cache with the specified groupId and
	 * communityId. If it's not in the cache, create it if create is true. If
	 * watch true, start getting online status for the group.
	 */
	@Override
	public GroupInternal getGroup(String grpIdentifierType, String groupId,
			String communityId, boolean createInCache, boolean updateOnlineStatus) {
		PublicGroup group = null;
		if (CommunityUtil.getCommunity(communityId) != null) {
			if ("public".equals(grpIdentifierType)) {
				group = this.getPublicGroup(groupId, communityId,
						createInCache, updateOnlineStatus);
			} else if ("external".equals(grpIdentifierType)) {
				group = this.getPublicGroup(
						GroupUtil.convertToIBMLongGroupId(groupId), communityId,
						createInCache, updateOnlineStatus);
			}
		}

		return (GroupInternal) group;
	}

	/**
	 * Retrieve a PublicGroup for the specified parameters.
	 * 
	 * @param publicGroupExternalId
	 *            external id of the {@link PublicGroup} to retrieve
	 * @param communityId
	 *            the community Id associated with the {@link PublicGroup}
	 * @param addToCache
	 *            if true, and the {@link Group} doesn't already exist for the
	 *            input publicGroupExternalId + communityId, the PublicGroup will
	 *            be created and added to the group cache. Otherwise nothing
	 *            will be added to the cache.
	 * @param updateOnlineStatus
	 *            if true, and the {@link Group} doesn't exist or the online
	 *            status for the group is not already being watched, then begin
	 *            getting the online status for the {@link Group}.
	 * @return Specified {@link PublicGroup} or null if communityId in invalid.
	 */
	public PublicGroup getPublicGroup(String publicGroupExternalId,
			String communityId, boolean addToCache, boolean updateOnlineStatus) {
		PublicGroup grp = null;

		// A null external id or community id returns null and creates nothing.
		if (publicGroupExternalId != null && communityId != null) {
			// Matching any associated community id lets a group cached under a sibling community
			// be reused instead of creating a duplicate. The scan is linear, and the first match
			// wins.
			final List<String> filterCommunityIds = CommunityUtil
					.getAssociatedCommunityIdList(communityId);

			// See if it exists in group cache
			synchronized (groupCache) {
				Iterator<Group> it = groupCache.values().iterator();
				while (it.hasNext()) {
					Group node = it.next();
					if (GroupUtil.isPublicGroup(node)) {
						PublicGroup tmp = (PublicGroup) node;
						String grpId = tmp.getPublicGroupId();
						if (publicGroupExternalId.equals(grpId)
								&& filterCommunityIds.contains(tmp
										.getCommunityId())) {
							grp = tmp;
							break;
						}
					}
				}
			}

			// When addToCache is false, the new group is returned but not cached, so the next call
			// creates another group with a fresh PUB_GRP id.
			if (grp == null) {
				// If not in cache create new group if desired
				grp = this.createPublicGroup(publicGroupExternalId,
						communityId, addToCache, updateOnlineStatus);
			} else if (grp instanceof PublicGroupImpl) {
				// Start getting online status for group if desired/not already
				// started
				final PublicGroupImpl group = (PublicGroupImpl) grp;
				// A group found in the cache is watched only if asked and not already watched.
				// Matches that are not PublicGroupImpl are returned unchanged.
				if (updateOnlineStatus && !group.isWatched()) {
					this.watchGroup(group);
				}
			}
		}

		return grp;
	}

	/**
	 * Retrieve an IExternalGroup for the specified parameters.
	 * 
	 * @param externalGroupExternalId
	 *            external id of the {@link IExternalGroup} to retrieve
	 * @param communityId
	 *            the community Id associated with the {@link IExternalGroup}
	 * @param addToCache
	 *            if true, and the {@link Group} doesn't already exist for the
	 *            input externalGroupId + communityId, the IExternalGroup will
	 *            be created and added to the group cache. Otherwise nothing
	 *            will be added to the cache.
	 * @param updateOnlineStatus
	 *            if true and the {@link Group} doesn't exist yet, take an
	 *            online status snapshot for the newly created {@link Group}.
	 * @return Specified IExternalGroup or null if communityId in invalid.
	 */
	public IExternalGroup getExternalGroup(String externalGroupExternalId,
			String communityId, boolean addToCache, boolean updateOnlineStatus) {
		IExternalGroup grp = null;

		if (externalGroupExternalId != null && communityId != null) {
			final List<String> filterCommunityIds = CommunityUtil
					.getAssociatedCommunityIdList(communityId);

			// See if it exists in group cache
			synchronized (groupCache) {
				Iterator<Group> it = groupCache.values().iterator();
				while (it.hasNext()) {
					Group node = it.next();
					if (GroupUtil.isExternalGroup(node)) {
						IExternalGroup tmp = (IExternalGroup) node;
						String grpId = tmp.getExternalGroupId();
						if (externalGroupExternalId.equals(grpId)
								&& filterCommunityIds.contains(tmp
										.getCommunityId())) {
							grp = tmp;
							break;
						}
					}
				}
			}

			// Unlike getPublicGroup, a cached external group is not snapshotted here, even when
			// updateOnlineStatus is true.
			if (grp == null) {
				// If not in cache create new group if desired
				grp = this.createExternalGroup(externalGroupExternalId,
						communityId, addToCache, updateOnlineStatus);
			}
		}

		return grp;
	}

	/**
	 * Remove all public and external groups of the specified community from
	 * the cache.
	 * 
	 * @param communityId
	 *            ID of the community whose groups are removed
	 */
	public void removeAllGroups(String communityId) {
		// Only exact community matches are removed, not associated communities. Each removal is
		// ignored and announced on its own.
		final PublicGroup[] publicToRemove = this
				.getPublicGroupsByCommunity(communityId);
		if (publicToRemove != null && publicToRemove.length > 0) {
			for (int i = 0; i < publicToRemove.length; i++) {
				this.removeGroup(publicToRemove[i]);
			}
		}

		final IExternalGroup[] externalToRemove = this
				.getExternalGroupsByCommunity(communityId);
		if (externalToRemove != null && externalToRemove.length > 0) {
			for (int i = 0; i < externalToRemove.length; i++) {
				this.removeGroup(externalToRemove[i]);
			}
		}

	}

	/**
	 * Remove the specified {@link Group} from the cache, but does not involve
	 * the persistence service.
	 * 
	 * @param group
	 *            {@link Group} to remove
	 * @return true if successfully removed; false otherwise
	 */
	@Override
	public boolean removeGroup(Group group) {

		// The removal is keyed by group.getId(). The caller's instance, not the one that was
		// cached, is the one ignored and sent in the deleted event.
		final Group tmpGroup = this.removeGroup(group.getId());

		boolean removed = false;

		// When nothing was cached under that id, the group is neither ignored nor announced, and
		// false is returned.
		if (tmpGroup != null) {
			/*
			 * Stop getting online status for a group if it's a public group and
			 * we're watching it
			 */
			if (group instanceof PublicGroupImpl) {
				// The ignore runs after the group leaves the cache, so an ignore(groups, true)
				// racing with it will also ignore the group.
				this.ignoreGroup((PublicGroupImpl) group);
			}

			removed = true;

			if (logger.isLoggable(Level.FINE)) {
				String str = LogMessages.GroupServiceImpl_2;
				logger.fine(str + tmpGroup.getName());
			}

			// Notify listeners that a group has been deleted.
			this.notifyGroupListeners(new GroupEvent(this,
					GroupEvent.TYPE_DELETE, group));

		} else {
			if (logger.isLoggable(Level.FINE)) {
				String str = LogMessages.GroupServiceImpl_4;
				logger.fine(str + group.getName());
			}
		}
		return removed;
	}

	/**
	 * Set the presence {@link Watcher} to ignore the group; i.e. stop polling
	 * for its online status.
	 * 
	 * @param groups
	 *            {@link Group}s to ignore
	 * @param checkCache
	 *            iff true; check groupCache for group before ignoring
	 */
	public void ignore(Group[] groups, boolean checkCache) {
		if (groups == null) {
			return;
		}
		for (int i = 0; i < groups.length; i++) {
			Group group = groups[i];
			if (group instanceof PublicGroupImpl) {
				PublicGroupImpl publicGroup = (PublicGroupImpl) group;
				boolean ignore = true;

				/*
				 * If checkCache, only ignore online status polls for groups not
				 * in the group cache; i.e., the group has been removed from the
				 * cache so there isn't any usage of the group instance any
				 * longer.
				 */
				if (checkCache) {
					synchronized (groupCache) {
						Group grp = groupCache.get(publicGroup.getId());
						ignore = (grp == null);
					}
				}

				if (ignore) {
					this.ignoreGroup(publicGroup);
				}
			}
		}
	}

	/**
	 * Set the presence {@link Watcher} to watch the specified {@link Group}s
	 * and notify the group when the status changes.
	 * 
	 * @param groups
	 *            groups to watch for online status
	 */
	@Override
	public void watch(Group[] groups) {
		if (groups == null)
			return;

		for (int i = 0; i < groups.length; i++) {
			Group group = groups[i];
			if (group instanceof PublicGroupImpl) {
				PublicGroupImpl publicGroup = (PublicGroupImpl) group;
				// Already-watched groups are skipped because doWatchGroup increases the
				// subscription count on every call.
				if (!publicGroup.isWatched()) {
					this.watchGroup(publicGroup);
				}
			}
		}
	}

	/**
	 * Registers a new group listener with notifications start from the
	 * invocation of the method.
	 * 
	 * @param listener
	 *            IGroupListener to be registered
	 */
	public void registerGroupListener(IGroupListener listener) {
		groupListeners.add(listener);
	}

	/**
	 * Unregisters the specified group listener.
	 * 
	 * @param listener
	 *            IGroupListener to be unregistered
	 */
	public void unregisterGroupListener(IGroupListener listener) {
		groupListeners.remove(listener);
	}

	/**
	 * Notifies all registered listeners of the specified group event.
	 * 
	 * @param event
	 *            group event
	 */
	protected void notifyGroupListeners(GroupEvent event) {
		// Iterating over a snapshot lets listeners register or unregister during a notification. A
		// listener that throws is logged, and the remaining listeners still run.
		Object[] listeners = groupListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			IGroupListener listener = (IGroupListener) listeners[i];
			try {
				listener.handleGroupEvent(event);
			} catch (Throwable t) {
				String msg = NLS.bind(LogMessages.warn_exNotifyingListener,
						listener.getClass().getName(), event.getClass()
								.getName());
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, msg, t);
				}
			}
		}
	}

	/**
	 * Create an IExternalGroup with the specified properties.
	 * 
	 * @param externalGroupId
	 *            the ID that can be used by a {@link Watcher} to watch the
	 *            group
	 * @param communityId
	 *            the ID of the {@link CommunityInternal} to which this group
	 *            belongs
	 * @param addToCache
	 *            true if the group should be added to the groupCache
	 * @param updateOnlineStatus
	 *            true if the group's online status should be polled
	 * @return the created IExternalGroup
	 */
	private IExternalGroup createExternalGroup(String externalGroupId,
			String communityId, boolean addToCache, boolean updateOnlineStatus) {
		final String ID = "EXT_GRP"
				+ MessageProcessor.generateUniqueID();

		// Create and cache group
		IExternalGroup publicGroup = new ExternalGroupImpl(ID, communityId,
				externalGroupId);

		// The snapshot is requested before the group is cached, and the created event (type 1)
		// fires even when addToCache is false.
		if (updateOnlineStatus) {
			this.getExternalGroupSnapshot(publicGroup);
		}

		if (addToCache) {
			addGroup(ID, publicGroup);
		}

		notifyGroupListeners(new GroupEvent(this, GroupEvent.TYPE_CREATE,
				publicGroup));

		return publicGroup;
	}

	/**
	 * Create a PublicGroup with the specified properties.
	 * 
	 * @param publicGroupId
	 *            the ID that can be used by a {@link Watcher} to watch the
	 *            group
	 * @param communityId
	 *            the ID of the {@link CommunityInternal} to which this group
	 *            belongs
	 * @param addToCache
	 *            true if the group should be added to the groupCache
	 * @param updateOnlineStatus
	 *            true if the group's online status should be polled
	 * @return the created PublicGroup
	 */
	private PublicGroupImpl createPublicGroup(String publicGroupId,
			String communityId, boolean addToCache, boolean updateOnlineStatus) {
		final String ID = "PUB_GRP"
				+ MessageProcessor.generateUniqueID();

		// Create and cache group
		PublicGroupImpl publicGroup = new PublicGroupImpl(ID, communityId,
				publicGroupId);

		// The watch starts before the group is cached, and the created event (type 1) fires even
		// when addToCache is false.
		if (updateOnlineStatus) {
			this.watchGroup(publicGroup);
		}

		if (addToCache) {
			addGroup(ID, publicGroup);
		}

		notifyGroupListeners(new GroupEvent(this, GroupEvent.TYPE_CREATE,
				publicGroup));

		return publicGroup;
	}

	/**
	 * Retrieve the {@link GroupInternal} from the cache with the specified
	 * <code>groupId</code>.
	 * 
	 * @param groupId
	 *            id of the public group to return
	 * @return the cached group or null if it isn't in the cache
	 */
	@Override
	public GroupInternal getGroupById(String groupId) {
		GroupInternal grp = null;
		synchronized (groupCache) {
			grp = (GroupInternal) groupCache.get(groupId);
		}

		return grp;
	}

	/**
	 * Add the specified {@link Group} to the cache, but does not involve the
	 * persistence service.
	 * 
	 * @param groupId
	 * @param group
	 */
	protected void addGroup(String groupId, Group group) {
		synchronized (groupCache) {
			// A group with the same id is replaced without being ignored or announced.
			groupCache.put(groupId, group);
		}
	}

	/**
	 * Remove the specified {@link Group} from the cache, but does not involve
	 * the persistence service.
	 * 
	 * @param groupId
	 *            unique ID of the {@link Group} to remove
	 */
	protected Group removeGroup(String groupId) {
		Group grp;
		synchronized (groupCache) {
			// Returns null if the id is absent. Unlike removeGroup(Group), this neither ignores
			// the group nor notifies listeners.
			grp = groupCache.remove(groupId);
		}
		return grp;
	}

	@Override
	public Group[] getAllGroups() {
		synchronized (groupCache) {
			return groupCache.values().toArray(new GroupInternal[0]);
		}
	}

	@Override
	public List<GroupAction> getGroupActions() {
		return PeoplePlugin.getDefault().getGroupActions();
	}

	/**
	 * Refresh the communities associated with the external groups and do an
	 * online status snapshot poll; perform operation in a separate thread.
	 */
	public void refreshExternalGroup(IExternalGroup group) {
		this.getExternalGroupSnapshot(group);
	}

	/**
	 * Move the external groups associated with the specified communityId to
	 * that community. Then clean up and reset the isGettingOnlineStatus flag.
	 */
	private void ignoreExternalGroups(String communityId, long resetDelay) {
		// With filter 2, groups cached under any associated community are reassigned to
		// communityId, so this community takes over its siblings' external groups before they are
		// reset.
		IExternalGroup[] groups = this.getExternalGroupsByCommunity(communityId,
				2);
		for (int i = 0; i < groups.length; i++) {
			IExternalGroup grp = groups[i];
			if (grp instanceof ExternalGroupImpl) {
				ExternalGroupImpl impl = (ExternalGroupImpl) grp;
				if (!impl.getCommunityId().equals(communityId)) {
					impl.setCommunityId(communityId);
				}
			}
		}
		this.ignoreExternalGroups(groups, resetDelay);
	}

	private void ignoreExternalGroups(IExternalGroup[] groups, long resetDelay) {
		if (groups != null && groups.length > 0) {
			for (int j = 0; j < groups.length; j++) {
				if (groups[j] instanceof SubscribableGroup) {
					((SubscribableGroup) groups[j])
							.setSubscriptionStatus(SubscribableGroup.STATUS_NOT_SUBSCRIBED);
				}
			}
		}

		// A resetDelay of -1 skips the person cache clean. Any value of 0 or more cleans with 0;
		// the delay value itself is not used as a delay.
		if (resetDelay > -1) {
			PeopleUtil.getPeopleService().cleanPersonCache(0);
		}
	}

	/**
	 * Retrieve external group online status snapshot for the specified communityId
	 * if the group belongs to the community; do this operation in a separate thread.
	 * @param communityId - ID of the community for which to return groups
	 */
	protected void getExternalGroupSnapshot(String communityId) {
		// Groups are reassigned to this community in the same way as in ignoreExternalGroups
		// before the snapshot is requested.
		IExternalGroup[] groups = this.getExternalGroupsByCommunity(communityId,
				2);
		for (int i = 0; i < groups.length; i++) {
			IExternalGroup grp = groups[i];
			if (grp instanceof ExternalGroupImpl) {
				ExternalGroupImpl impl = (ExternalGroupImpl) grp;
				if (!impl.getCommunityId().equals(communityId)) {
					impl.setCommunityId(communityId);
				}
			}

		}
		this.getExternalGroupSnapshot(groups);
	}

	/**
	 * Refresh the communities associated with the external group and do an online
	 * status snapshot poll; perform operation in a separate thread.
	 * @param group {@link ExternalGroupImpl} to refresh
	 */
	protected void getExternalGroupSnapshot(IExternalGroup group) {
		IExternalGroup[] groups = new IExternalGroup[] { group };
		this.getExternalGroupSnapshot(groups);
	}

	protected void getExternalGroupSnapshot(IExternalGroup[] groups) {
		if (groups != null && groups.length > 0) {
			// With a manager, each group goes to handleWatchRequest, and the entries are cast to
			// SubscribableGroup. Without a manager, the snapshot runs here.
			GroupSubscriptionMgr mgr = getGroupSubscriptionMgr();
			if (mgr != null) {
				for (int i = 0; i < groups.length; i++) {
					mgr.handleWatchRequest((SubscribableGroup) groups[i]);
				}
			} else {
				doGetExternalGroupSnapshot(groups);
			}
		}
	}

	protected void doGetExternalGroupSnapshot(IExternalGroup[] groups) {
		// Every subscribable group is marked with status 1, even when no thread is started. Only
		// one lookup thread is started for the whole array, and only if at least one group's
		// community is logged in. The first logged-in community found stops further checks.
		boolean startEvents = false;

		if (groups != null && groups.length > 0) {
			for (int i = 0; i < groups.length; i++) {
				// Set the groups isGettingOnlineStatus field to true
				if (groups[i] instanceof SubscribableGroup) {
					((SubscribableGroup) groups[i])
							.setSubscriptionStatus(SubscribableGroup.STATUS_SUBSCRIBED);
					if (!startEvents) {
						String cid = groups[i].getCommunityId();
						startEvents = (CommunityUtil.getCommunity(cid)
								.isLoggedIn());
					}
				}
			}

			// Perform operation is separate thread
			if (startEvents) {
				Thread thread = new ExternalGroupLookupThread(groups);
				thread.start();
			}
		}
	}

	/**
	 * Set all public groups that belong to the specified communityId watched if
	 * they belong to the community.
	 * 
	 * @param communityId
	 *            - Id of the community that owns the group
	 */
	protected void watchPublicGroups(String communityId) {
		PublicGroup[] groups = this.getPublicGroupsByCommunity(communityId,
				2);
		for (int i = 0; i < groups.length; i++) {
			PublicGroup grp = groups[i];
			if (grp instanceof PublicGroupImpl) {
				PublicGroupImpl impl = (PublicGroupImpl) grp;
				// A group cached under an associated community is moved to this one only if its
				// current community is not logged in. Otherwise it is skipped for now and left
				// with the other community.
				if (!impl.getCommunityId().equals(communityId)) {
					CommunityInternal ci = CommunityUtil.getCommunity(impl
							.getCommunityId());
					boolean bWatch = !ci.isLoggedIn();
					if (bWatch) {
						// Ensure watching the right community
						this.ignoreGroup(impl);
						impl.setCommunityId(communityId);
					} else {
						// Will do this later when the other community
						// changes to not logged in and then back
						// to logged in which should trigger another
						// zipper.
						continue;
					}
				}
				this.watchGroup(impl);
			}

		}

	}

	/**
	 * Reset the online status for all public groups that belong to the specified
	 * communityId if they belong to the community.
	 * 
	 * @param communityId
	 *            - Id of the community that owns the group
	 */
	protected void ignorePublicGroups(String communityId) {
		// Only the exact community is matched here, while watchPublicGroups uses all associated
		// communities.
		PublicGroup[] pgroups = this.getPublicGroupsByCommunity(communityId);
		for (int i = 0; i < pgroups.length; i++) {
			PublicGroup grp = pgroups[i];
			if (grp instanceof PublicGroupImpl) {
				this.ignoreGroup((PublicGroupImpl) grp);
			}
		}
	}

	protected PublicGroup[] getPublicGroupsByCommunity(String communityId,
			int filter) {
		PublicGroup[] groups = null;

		// Filter 2 includes the groups of all associated communities
		if (2 == filter) {
			groups = this.getPublicGroupsByCommunity(CommunityUtil
					.getAssociatedCommunityIdList(communityId));
		} else {
			groups = this.getPublicGroupsByCommunity(communityId);
		}

		return groups;
	}

	/**
	 * Retrieve a list of public groups that belong to the specified communityId.
	 * @param communityId - ID of the community for which to return groups
	 * @return {@link PublicGroup}[]
	 */
	public PublicGroup[] getPublicGroupsByCommunity(String communityId) {
		PublicGroup[] pgroups;

		synchronized (groupCache) {
			List<PublicGroup> groups = new ArrayList<PublicGroup>(
					groupCache.size());
			Iterator<Group> it = groupCache.values().iterator();
			while (it.hasNext()) {
				Group node = it.next();
				if (GroupUtil.isPublicGroup(node)) {
					PublicGroup grp = (PublicGroup) node;
					if (communityId.equals(grp.getCommunityId())) {
						groups.add(grp);
					}
				}
			}

			// Convert List to typed array
			pgroups = groups.toArray(new PublicGroup[groups.size()]);
		}

		return pgroups;
	}

	/**
	 * Retrieve a list of public groups that belong to the community with one of the
	 * specified input communityIds.
	 * @param communityIdList - List of IDs of the community for which to return groups
	 * @return {@link PublicGroup}[]
	 */
	protected PublicGroup[] getPublicGroupsByCommunity(
			List<String> communityIdList) {
		PublicGroup[] pgroups = null;

		synchronized (groupCache) {
			List<PublicGroup> groups = new ArrayList<PublicGroup>(
					groupCache.size());
			Iterator<Group> it = groupCache.values().iterator();
			while (it.hasNext()) {
				Group node = it.next();
				if (GroupUtil.isPublicGroup(node)) {
					PublicGroup grp = (PublicGroup) node;
					if (communityIdList.contains(grp.getCommunityId())) {
						groups.add(grp);
					}
				}
			}

			// Convert List to typed array
			pgroups = groups.toArray(new PublicGroup[groups.size()]);
		}
		return pgroups;
	}

	protected IExternalGroup[] getExternalGroupsByCommunity(String communityId,
			int filter) {
		IExternalGroup[] groups = null;

		// Filter 2 includes the groups of all associated communities
		if (2 == filter) {
			groups = this.getExternalGroupsByCommunity(CommunityUtil
					.getAssociatedCommunityIds(communityId));
		} else {
			groups = this.getExternalGroupsByCommunity(communityId);
		}

		return groups;
	}

	/**
	 * Retrieve a list of external groups that belong to the specified communityId.
	 * @param communityId - ID of the community for which to return groups
	 * @return {@link IExternalGroup}[]
	 */
	protected IExternalGroup[] getExternalGroupsByCommunity(String communityId) {
		IExternalGroup[] egroups = null;

		synchronized (groupCache) {
			List<IExternalGroup> groups = new ArrayList<IExternalGroup>(
					groupCache.size());
			Iterator<Group> it = groupCache.values().iterator();
			while (it.hasNext()) {
				Group node = it.next();
				if (GroupUtil.isExternalGroup(node)) {
					IExternalGroup grp = (IExternalGroup) node;
					if (communityId.equals(grp.getCommunityId())) {
						groups.add(grp);
					}
				}
			}

			// Convert List to typed array
			egroups = groups.toArray(new IExternalGroup[groups.size()]);
		}
		return egroups;
	}

	/**
	 * Retrieve a list of external groups that belong to a community with one of
	 * the specified input communityIds.
	 * @param communityIds - IDs of the community for which to return groups
	 * @return {@link IExternalGroup}[]
	 */
	protected IExternalGroup[] getExternalGroupsByCommunity(String[] communityIds) {
		IExternalGroup[] egroups = null;

		synchronized (groupCache) {
			List<String> templ = Arrays.asList(communityIds);
			List<IExternalGroup> groups = new ArrayList<IExternalGroup>(
					groupCache.size());
			Iterator<Group> it = groupCache.values().iterator();
			while (it.hasNext()) {
				Group node = it.next();
				if (GroupUtil.isExternalGroup(node)) {
					IExternalGroup grp = (IExternalGroup) node;
					if (templ.contains(grp.getCommunityId())) {
						groups.add(grp);
					}
				}
			}

			// Convert List to typed array
			egroups = groups.toArray(new IExternalGroup[groups.size()]);
		}

		return egroups;
	}

	public IExternalGroup[] getAllExternalGroups() {
		IExternalGroup[] externalGroups = null;

		synchronized (groupCache) {
			List<IExternalGroup> groups = new ArrayList<IExternalGroup>(
					groupCache.size());
			Iterator<Group> it = groupCache.values().iterator();
			while (it.hasNext()) {
				Group node = it.next();
				if (GroupUtil.isExternalGroup(node)) {
					groups.add((IExternalGroup) node);
				}
			}			
			// Convert List to typed array
			externalGroups = groups.toArray(new IExternalGroup[groups.size()]);
		}
		
		return externalGroups;		
	}

	public PrivateGroup[] getAllPrivateGroups() {
		PrivateGroup[] privateGroups = null;

		synchronized (groupCache) {
			List<PrivateGroup> groups = new ArrayList<PrivateGroup>(
					groupCache.size());
			Iterator<Group> it = groupCache.values().iterator();
			while (it.hasNext()) {
				Group node = it.next();
				if (GroupUtil.isPrivateGroup(node)) {
					groups.add((PrivateGroup) node);
				}
			}			
			// Convert List to typed array
			privateGroups = groups.toArray(new PrivateGroup[groups.size()]);
		}

		return privateGroups;
	}

	/**
	 * Issue online status request for the specified group
	 * 
	 * @param group
	 *            - the group for which to request online status
	 */
	private void watchGroup(PublicGroupImpl group) {
		// With a manager installed, the watch request goes out only when the PersonGroup is not
		// already subscribed. The manager then calls back handleGroupSubscriptionEvent with type 1
		// to do the work. Without a manager, the work runs here.
		GroupSubscriptionMgr mgr = getGroupSubscriptionMgr();

		if (mgr != null) {
			if (!isSubscribed(group)) {
				mgr.handleWatchRequest(group);
			}
		} else {
			doWatchGroup(group);
		}
	}

	/**
	 * Events for group types other than PublicGroupImpl and ExternalGroupImpl, and event types
	 * other than 1 and 2, are ignored.
	 */
	public void handleGroupSubscriptionEvent(GroupSubscriptionEvent gse) {
		SubscribableGroup grp = gse.getSubscribableGroup();

		if (grp != null) {
			if (grp instanceof PublicGroupImpl) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(NLS
							.bind("Handling GroupSubscriptionEvent type [{0}] for public group [{1}]", Integer.valueOf(gse.getType()), gse.getSubscribableGroup()));
				}
				// Type 1 is a watch request, type 2 an ignore request
				if (GroupSubscriptionEvent.TYPE_WATCH == gse.getType()) {
					doWatchGroup((PublicGroupImpl) grp);
				} else if (GroupSubscriptionEvent.TYPE_IGNORE == gse.getType()) {
					doIgnoreGroup((PublicGroupImpl) grp);
				}
			} else if (grp instanceof ExternalGroupImpl) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(NLS
							.bind("Handling GroupSubscriptionEvent type [{0}] for external group [{1}]", Integer.valueOf(gse.getType()), gse.getSubscribableGroup()));
				}
				if (GroupSubscriptionEvent.TYPE_WATCH == gse.getType()) {
					doGetExternalGroupSnapshot(new IExternalGroup[] { (ExternalGroupImpl) grp });
				} else if (GroupSubscriptionEvent.TYPE_IGNORE == gse.getType()) {
					// Passing -1 resets the status without cleaning the person cache.
					this.ignoreExternalGroups(new IExternalGroup[] { (ExternalGroupImpl) grp }, -1);
				}
			}
		}
	}

	/**
	 * Perform the actual work of issuing the online status request for the specified group
	 * 
	 * @param group
	 *            - the group for which to request online status
	 */
	private void doWatchGroup(PublicGroupImpl group) {
		try {
			// If the community is not logged in, the method returns without touching the
			// subscription status or count.
			if (!CommunityUtil.isCommunityLoggedIn(group.getCommunityId())) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE,
							NLS.bind(LogMessages.GroupServiceImpl_8,
									group.getName()));
				}
				return;
			}

			CommunityInternal commPeopleService = CommunityUtil
					.getCommunity(group.getCommunityId());

			// Always a snapshot with external
			if (commPeopleService != null
					&& (MESSAGING.equalsIgnoreCase(commPeopleService.getHost()) && (BLUE_DIRECTORY_NAME.equalsIgnoreCase(commPeopleService
							.getService(DirectoryServiceFactory.SERVICE_TYPE)
							.getClass().getSimpleName())))) {
				doGetExternalGroupSnapshot(new IExternalGroup[] { group });
			} else {
				final PersonGroup personGroup = getPersonGroup(group);
				if (personGroup != null) {
					try {
						// The adapter listener is added only when the PersonGroup first
						// subscribes, so it is not registered twice on the same PersonGroup.
						if (!personGroup.isSubscribed()) {
							personGroup.addPersonGroupListener(group
									.getPersonGroupAdapter());
							personGroup.subscribe();
							group.setSubscriptionStatus(SubscribableGroup.STATUS_SUBSCRIBED);
							if (logger.isLoggable(Level.FINE)) {
								logger.fine(LogMessages.GroupServiceImpl_10
										+ group.getName());
							}
						} else {
							if (logger.isLoggable(Level.FINE)) {
								logger.fine(LogMessages.GroupServiceImpl_12
										+ group.getName());
							}
						}
	
						// If adding a subscription, increase the
						// groupSubscriptionsCount property
						group.subscriptionAdded();
	
					} catch (Throwable t) {
						if (logger.isLoggable(Level.WARNING)) {
							logger.log(Level.WARNING,
									LogMessages.GroupServiceImpl_14 + group.getName(), t);
						}
					}
				}
			}
		} catch (Throwable t) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING,
						NLS.bind(LogMessages.warn_exWatchingPubGroup,
								group.getExternalGroupId()), t);
			}
		}
	}

	/**
	 * Stop getting online status for the specified group
	 */
	private void ignoreGroup(PublicGroupImpl group) {
		// Unlike watchGroup, an ignore is always handed to the manager, with no subscription
		// check.
		GroupSubscriptionMgr mgr = getGroupSubscriptionMgr();
		if (mgr != null) {
			mgr.handleIgnoreRequest(group);
		} else {
			doIgnoreGroup(group);
		}
	}

	/**
	 * Performs the actual work of making the request to ignore online status
	 * for the specified group and resetting appropriate attributes;
	 * @param group - Group for which to ignore online status
	 */
	private void doIgnoreGroup(PublicGroupImpl group) {
		CommunityInternal commPeopleService = CommunityUtil
				.getCommunity(group.getCommunityId());

		// Always reset state for externals
		if (commPeopleService != null
				&& (MESSAGING.equalsIgnoreCase(commPeopleService.getHost()) && (BLUE_DIRECTORY_NAME.equalsIgnoreCase(commPeopleService
						.getService(DirectoryServiceFactory.SERVICE_TYPE)
						.getClass().getSimpleName())))) {
			this.ignoreExternalGroups(new IExternalGroup[] { group }, -1);
		} else {
			PersonGroup personGroup = getPersonGroup(group);
			if (personGroup != null) {
				// If we're still polling, unsubscribe
				if (personGroup.isSubscribed()) {
					// The unsubscribed PersonGroup is dropped from the cache, so the next watch
					// builds a fresh one bound to the current session.
					personGroup.unsubscribe();
					removePersonGroup(group.getId());

					if (logger.isLoggable(Level.FINE)) {
						logger.fine(LogMessages.GroupServiceImpl_15
								+ group.getName());
					}
				}

				// The count goes down whenever a PersonGroup exists, even if it was not
				// subscribed. This keeps it in step with the unconditional subscriptionAdded in
				// doWatchGroup.
				group.subscriptionRemoved();
			}
		}
		
		// Status 2 is set on every path, including when there is no community or no PersonGroup.
		group.setSubscriptionStatus(SubscribableGroup.STATUS_NOT_SUBSCRIBED);
	}

	/**
	 * A cached PersonGroup is reused only if it is bound to the community's current RtcSession.
	 * Otherwise a new one is built and replaces the cache entry. If the session is null, this
	 * returns null and leaves any old entry in place.
	 */
	private PersonGroup getPersonGroup(PublicGroupImpl group) {
		PersonGroup personGroup = getPersonGroup(group.getId());
		RtcSession session = CommunityUtil.getRtcSession(group.getCommunityId());

		if (personGroup == null) {
			personGroup = getNewPersonGroup(group, session);
		} else if (isStale(personGroup, session)) {
			personGroup = getNewPersonGroup(group, session);
		}

		return personGroup;
	}

	private PersonGroup getNewPersonGroup(PublicGroupImpl group,
			RtcSession session) {
		PersonGroup personGroup = null;
		if (session != null) {
			// The presence key uses the external group id, while personGroupCache is keyed by the
			// local PUB_GRP id.
			PresentityKey personGroupKey = new PresentityKey(
					group.getExternalGroupId());
			personGroup = new PersonGroup(personGroupKey, session);
			addPersonGroup(group.getId(), personGroup);
		}
		return personGroup;
	}

	private boolean isStale(PersonGroup personGroup, RtcSession session) {
		boolean result = false;
		// Sessions are compared by reference. Any other session object, null included, marks the
		// PersonGroup as stale.
		if (personGroup.getSession() != session) {
			result = true;
		}
		return result;
	}

	/**
	 * This may build and cache a new PersonGroup as a side effect. It always returns false for
	 * groups that are not PublicGroupImpl.
	 */
	public boolean isSubscribed(PublicGroup group) {
		boolean result = false;

		if (group instanceof PublicGroupImpl) {
			PersonGroup personGroup = getPersonGroup((PublicGroupImpl) group);
			if (personGroup != null) {
				result = personGroup.isSubscribed();
			}
		}
		return result;
	}

	private PersonGroup getPersonGroup(String groupId) {
		PersonGroup personGroup;
		synchronized (personGroupCache) {
			personGroup = personGroupCache.get(groupId);
		}
		return personGroup;
	}

	private void addPersonGroup(String groupId, PersonGroup personGroup) {
		synchronized (personGroupCache) {
			personGroupCache.put(groupId, personGroup);
		}
	}

	private void removePersonGroup(String groupId) {
		synchronized (personGroupCache) {
			personGroupCache.remove(groupId);
		}
	}

	/**
	 * For internal use. Simply cache the group in local memory
	 * @param group
	 */
	@Override
	public void cacheGroup(Group group) {
		// The group is only cached: it is not watched, and no event is sent.
		addGroup(group.getId(), group);
	}
}
