package com.ibm.collaboration.realtime.people.internal.livenames.widgets;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
import com.ibm.collaboration.realtime.people.strings.LogMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Job that does the long lookup against community(ies) to resolve names that
 * otherwise can't be resolved using data in person caches.
 * 
 */
public class LiveNameResolverJob extends Job {

	private static final Logger logger = Logger.getLogger(LiveNameResolverJob.class.getPackage().getName());
	/**
	 * Fixed when the job object is built, not when it starts running.
	 */
	private final long creationTime = System.currentTimeMillis();
	private String[] lookupNames;
	private String[] allLookupNames;
	private CommunityInternal[] communities;
	private boolean captureStats;
	private List<String> resolvedNames;
	private List<String> unresolvedNames;
	// Array of names that couldn't be resolved because of resolve limits.
	private String[] skippedNames;
	// Flag if we should do an exhaustive lookup which maxes out the responses
	// if more than one email address is defined.
	private boolean isExhaustive;
	private final List<LiveNameResolveListener> resolveListeners;

	LiveNameResolverJob(LiveNameResolveListener listener, String[] lookupNames, CommunityInternal[] communities,
			boolean isExhaustive) {
		super("LiveNameResolverJob"); //$NON-NLS-1$
		this.lookupNames = lookupNames;
		// allLookupNames keeps the full set after limit trimming for getLookupNames. lookupNames
		// shrinks as each community is tried.
		this.allLookupNames = lookupNames;
		this.communities = communities;
		resolveListeners = new ArrayList<LiveNameResolveListener>();
		resolveListeners.add(listener);
		this.isExhaustive = isExhaustive;
	}

	/**
	 * Whether this job should capture stats for each lookup.
	 */
	public void setCaptureStats(boolean captureStats) {
		this.captureStats = captureStats;
	}

	/**
	 * Adds a live name resolve listener
	 * 
	 * @param listener
	 */
	void addLiveNameResolveListener(LiveNameResolveListener listener) {
		if (!resolveListeners.contains(listener)) {
			resolveListeners.add(listener);
		}
	}

	/**
	 * Gets the live name resolver listeners associated with this job
	 */
	public LiveNameResolveListener[] getLiveNameResolveListeners() {
		return resolveListeners.toArray(new LiveNameResolveListener[resolveListeners.size()]);
	}

	/**
	 * Order is kept and new names go to the end, which matters because limit trimming drops names
	 * from the front. Duplicates are ignored.
	 */
	void addLookupNames(String[] lookupNames) {
		// adds new names to the lookup array
		ArrayList<String> list = new ArrayList<String>(this.lookupNames.length);
		for (int i = 0; i < this.lookupNames.length; i++) {
			list.add(this.lookupNames[i]);
		}
		for (int i = 0; i < lookupNames.length; i++) {
			if (!list.contains(lookupNames[i])) {
				list.add(lookupNames[i]);
			}
		}
		this.lookupNames = list.toArray(new String[list.size()]);
		this.allLookupNames = this.lookupNames;
	}

	void addCommunities(CommunityInternal[] comms) {
		// adds new communities to the array
		ArrayList<CommunityInternal> list = new ArrayList<CommunityInternal>(this.communities.length);
		for (int i = 0; i < this.communities.length; i++) {
			list.add(this.communities[i]);
		}
		boolean addedNew = false;
		for (int i = 0; i < comms.length; i++) {
			if (!list.contains(comms[i])) {
				list.add(comms[i]);
				addedNew = true;
			}
		}
		// The array is replaced only when a new community was added.
		if (addedNew)
			communities = list.toArray(new CommunityInternal[list.size()]);
	}

	/**
	 * Lets the Eclipse job manager find or cancel these jobs using a LiveNameResolverJobMgr as the
	 * family.
	 */
	public boolean belongsTo(Object family) {
		// for now just make these jobs belong to the manager
		if (family instanceof LiveNameResolverJobMgr)
			return true;
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor
	 * )
	 */
	protected IStatus run(IProgressMonitor monitor) {
		IStatus status = null;
		try {
			resolveLiveNames();
			status = Status.OK_STATUS;
		} catch (Throwable t) {
			// Any failure becomes an ERROR status instead of propagating out of the job.
			status = new Status(Status.ERROR, "org.eclipse.core.runtime", Status.ERROR, t.getMessage(), t); //$NON-NLS-1$
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, LogMessages.LiveNameResolverJob_1, t);
			}
		}
		return status;
	}

	// Verifies that the number of names to resolve doesn't exceed the max
	// allowed names to look up.
	private void checkLiveNameResolveLimit() {
		int limit = PeoplePlugin.getDefault().getLiveNameResolveLimit();
		// A limit of zero or less disables trimming.
		if (limit <= 0) {
			return;
		}
		if (lookupNames.length > limit) {
			int origSize = lookupNames.length;
			ArrayList<String> list = new ArrayList<String>(limit);
			ArrayList<String> skippedList = new ArrayList<String>(lookupNames.length - limit);
			// Example: 10 names with limit 4 skips indexes 0 to 5 and keeps indexes 6 to 9.
			for (int i = 0; i < origSize; i++) {
				// lookup names are ordered with the oldest first and the newest
				// last so skip the oldest names (ie the first entries in the
				// array)
				if (i < (origSize - limit)) {
					skippedList.add(lookupNames[i]);
				} else {
					list.add(lookupNames[i]);
				}
			}
			lookupNames = list.toArray(new String[list.size()]);
			allLookupNames = lookupNames;
			skippedNames = skippedList.toArray(new String[skippedList.size()]);
			notifyListenersResolveLimit(skippedNames);
		}
	}

	// Notify listeners that this name couldn't be resolved
	private void notifyListenersUnresolved(final String lookupName, final String communityId) {
		for (int i = 0; i < resolveListeners.size(); i++) {
			try {
				LiveNameResolveListener liveNameResolveListener = resolveListeners.get(i);
				liveNameResolveListener.handleResolveFailure(lookupName, communityId);
			} catch (Throwable t) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, LogMessages.exNotifyingLiveNameResolveListener, t);
				}
			}
		}
	}

	// Notify the resolve listeners of the remaining names that will not be
	// resolved due to the resolve limit.
	private void notifyListenersResolveLimit(String[] lookupNames) {
		for (int j = 0; j < resolveListeners.size(); j++) {
			// The notification runs once per community. A LiveNameResolveListener2 therefore gets
			// the same skipped array communities.length times, and nobody is told when there are
			// no communities.
			for (int i = 0; i < communities.length; i++) {
				CommunityInternal community = communities[i];
				try {
					LiveNameResolveListener listener = resolveListeners.get(j);
					if (listener instanceof LiveNameResolveListener2) {
						((LiveNameResolveListener2) listener).handleSkippedNames(lookupNames);
					} else {
						// Don't expect this to ever happen
						for (int count = 0; count < lookupNames.length; count++) {
							listener.handleResolveFailure(lookupNames[count], community.getId());
						}
					}
				} catch (Throwable t) {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, LogMessages.exNotifyingLiveNameResolveListener, t);
					}
				}
			}
		}
	}

	/**
	 * Resolve names (synchronously). May produce one or more possibly
	 * asynchronous lookups.
	 */
	private void resolveLiveNames() {
		// A null name or community array is treated as nothing to do.
		if ((lookupNames == null) || (communities == null)) {
			return;
		}
		// check that a user is not attempting to resolve more than the allowed
		// resolve limit
		checkLiveNameResolveLimit();
		// now we begin the resolve sequence against each community we have
		// cached
		CommunityInternal community = null;
		for (int i = 0; i < communities.length; i++) {
			// Stops once every name is resolved or served from a cache.
			if (lookupNames.length <= 0) {
				break;
			}
			try {
				boolean timedOut = false;
				int watchCount = 0;
				community = communities[i];
				String host = community.getHost();
				// get the current resolve listeners currently attached to this
				// job
				LiveNameResolveListener[] listeners = resolveListeners
						.toArray(new LiveNameResolveListener[resolveListeners.size()]);
				// Despite its name, toBeRemoved collects the names carried on to the next
				// community: filtered names, names cached as unresolved, and names that failed
				// here.
				ArrayList<String> toBeRemoved = new ArrayList<String>();
				ArrayList<String> toBeCalled = new ArrayList<String>();
				// Names served from the resolved cache or the person cache are dropped here and
				// are not looked up again.
				for (int j = 0; j < lookupNames.length; j++) {
					String name = lookupNames[j];
					if (LiveNameResolverImpl.isFiltered(name, host)) {
						toBeRemoved.add(name);
						continue;
					}
					if (LiveNameResolverImpl.checkResolvedCache) {
						// Check that we haven't resolved this name from a
						// previous resolve
						Person person = LiveNameResolverImpl.getResolvedCache(name, host);
						if (person != null) {
							notifyListenersResolvePerson(name, person);
							continue;
						}
					}
					if (LiveNameResolverImpl.checkPesonCache) {
						// check to see if resolves have been done in the past
						// for this username+host. If found, notify the
						// listeners about this Failed/Success property from
						// there
						Person person = LiveNameResolverImpl.getPersonCache(name, host);
						if (person != null) {
							notifyListenersResolvePerson(name, person);
							continue;
						}
					}
					if (LiveNameResolverImpl.checkUnresolvedCache
							&& LiveNameResolverImpl.checkUnresolved(name, host)) {
						notifyListenersUnresolved(name, community.getId());
						toBeRemoved.add(name);
						continue;
					}
					// the lookup hasn't been done yet for this name
					toBeCalled.add(name);
				}
				if (toBeCalled.size() > 0) {
					String[] data = toBeCalled.toArray(new String[toBeCalled.size()]);
					LookupAdapter adapter = new LookupAdapter(community, data, listeners, this.isExhaustive);
					// now do the resolve
					adapter.resolveLiveNames();
					// Wait for the resolve results to come back or else until
					// we hit the timeout
					int timeout = getTimeoutSeconds();
					while (adapter.isWaitingForResults()) {
						if (watchCount >= (timeout * 4)) {
							timedOut = true;
							if (logger.isLoggable(Level.FINE)) {
								String msg = LogMessages.LiveNameResolverJob_2 + community.getHost();
								logger.fine(msg);
							}
							break;
						}
						try {
							Thread.sleep(250);
						} catch (InterruptedException e) {
							// An interrupt ends the wait early, but timedOut stays false, so
							// whatever results exist are still read.
							break;
						}
						watchCount++;
					}
					// After a timeout, names sent to this community are not passed on, so no later
					// community is asked for them.
					if (!timedOut) {
						String[] unres = adapter.getFailedNames();
						String[] res = adapter.getResolvedNames();
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, NLS.bind(LogMessages.LiveNameResolverJob_3, new Integer(res.length), community.getHost()));
							if (unres.length > 0)
								logger.log(Level.FINE, NLS.bind(LogMessages.LiveNameResolverJob_5, new Integer(unres.length), community.getHost()));
						}
						// failed names are tried again against the next
						// community
						for (int j = 0; j < unres.length; j++) {
							toBeRemoved.add(unres[j]);
						}
						// The stats lists are created only when captureStats is set.
						if (captureStats) {
							for (int j = 0; j < unres.length; j++)
								doGetUnresolvedNames().add(unres[j]);
							for (int j = 0; j < res.length; j++)
								doGetResolvedNames().add(res[j]);
						}
					}
				}
				// keep only the filtered, cached-unresolved and failed names
				// for the next community
				lookupNames = toBeRemoved.toArray(new String[toBeRemoved.size()]);
			} catch (Exception e) {
				// On an exception lookupNames is left unchanged, so the next community is asked
				// for the same names.
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, LogMessages.LiveNameResolverJob_7 + community.getAlias(), e); //$NON-NLS-1$
				}
			}
		}
	}

	// Notify listeners that this name was resolved
	private void notifyListenersResolvePerson(String lookupName, Person person) {
		for (int i = 0; i < resolveListeners.size(); i++) {
			try {
				LiveNameResolveListener listener = resolveListeners.get(i);
				// Plain LiveNameResolveListener instances get no notice for cache hits. Only
				// LiveNameResolveListener2 receives the Person.
				if (listener instanceof LiveNameResolveListener2) {
					((LiveNameResolveListener2) listener).handleResolvePerson(lookupName, person);
				}
			} catch (Throwable t) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, LogMessages.exNotifyingLiveNameResolveListener, t);
				}
			}
		}
	}

	/**
	 * @return creation time of resolver job
	 */
	public long getCreationTime() {
		return this.creationTime;
	}

	/**
	 * Get the lookup names
	 * 
	 * @return lookup names
	 */
	public String[] getLookupNames() {
		return allLookupNames;
	}

	/**
	 * Get the resolved names
	 * 
	 * @return resolved names
	 */
	public String[] getResolvedNames() {
		if (resolvedNames == null)
			return new String[0];
		return this.resolvedNames.toArray(new String[this.resolvedNames.size()]);
	}

	/**
	 * Get the unresolved names
	 * 
	 * @return unresolved names
	 */
	public String[] getUnresolvedNames() {
		if (unresolvedNames == null)
			return new String[0];
		return this.unresolvedNames.toArray(new String[this.unresolvedNames.size()]);
	}

	/**
	 * Get the skipped names. This is the set of names that weren't actually
	 * resolved because they would have exceeded the live name resolve limit.
	 * 
	 * @return names
	 */
	public String[] getSkippedNames() {
		// This returns the internal array, not a copy.
		if (skippedNames == null)
			return new String[0];
		return skippedNames;
	}

	/**
	 * internal method for adding unresolved names
	 * 
	 * @return Unresolved names
	 */
	private List<String> doGetUnresolvedNames() {
		if (unresolvedNames == null) {
			unresolvedNames = new ArrayList<String>();
		}
		return unresolvedNames;
	}

	/**
	 * internal method for adding resolved names
	 * 
	 * @return Resolved names
	 */
	private List<String> doGetResolvedNames() {
		if (resolvedNames == null) {
			resolvedNames = new ArrayList<String>();
		}
		return resolvedNames;
	}

	protected int getTimeoutSeconds() {
		return PeoplePlugin.getDefault().getLiveNameResolverTimeoutSeconds();
	}
}
