package com.ibm.collaboration.realtime.people.internal.livenames.widgets;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleApiPlugin;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
import com.ibm.collaboration.realtime.people.internal.PersonImpl;
import com.ibm.collaboration.realtime.people.strings.LogMessages;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameListener;
import com.ibm.rcp.realtime.livenames.LiveNameListener2;
import com.ibm.rcp.realtime.livenames.LiveNameListener3;
import com.ibm.rcp.realtime.livenames.LiveNameResolver;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

/**
 * This class will monitor each incoming name for resolvability. If the name is
 * resolved, then watch the corresponding {@link Person} object and notify the
 * {@link LiveNameListener} of changes to that object.
 */
public class LiveNameResolverImpl implements LiveNameResolver, LiveNameResolveListener2 {

    private static final Logger logger = Logger.getLogger(LiveNameResolverImpl.class.getPackage().getName());

    /** the map of watched names */
    private HashMap<String, PersonAdapter> personAdapters;

    private HashMap<String, UnresolvedName> lookupNames;

    private HashMap<String, CommunityAdapter> communityAdapters;

    private final String lineSeparator = System.getProperty("line.separator");

    public static final String LAST_WATCH_REQUEST = "LAST_WATCH_REQUEST";

    public static final String LAST_IGNORE_REQUEST = "LAST_IGNORE_REQUEST";

    /**
     * Setting this variable to false will disable the check against the full
     * person cache
     */
    @SuppressWarnings("nls")
    public static boolean checkPesonCache = true;

    /**
     * Setting this variable to false will disable the check against the
     * resolved person cache
     */
    @SuppressWarnings("nls")
    public static boolean checkResolvedCache = true;

    private boolean rebroadcastStatus = true;

    /**
     * Setting this variable to false will disable the check against the
     * unresolved name cache, so names that failed before are looked up again.
     */
    @SuppressWarnings("nls")
    public static boolean checkUnresolvedCache = true;

    private ListenerList liveNameListeners;

    private int resolvedCount;

    private int unresolvedCount;

    private ArrayList<IgnoredPerson> ignoredPersons;

    /**
     * Static, so the static isFiltered and every instance share whichever array the most recently
     * constructed resolver loaded.
     */
    private static LiveNameResolveFilter[] filters;

    private boolean liveNameResolverDisabled = false;

    // when true, person lookups are limited to the primary community
    public static boolean lookupInPrimaryOnly = false;

    private List<String> liveNameListenerNames;

    private Throwable constructorStack;

    private int resolvedRequests = 0;

    private long creationTime;

    private boolean sendFailures = false;

    private boolean isExhaustive = false;

    /**
     * Constructor - created without names to watch. Names can be added via the
     * {@link #resolve(String)} and {@link #resolve(String[])} methods
     */
    public LiveNameResolverImpl() {

        liveNameListeners = new ListenerList();

        // This replaces the shared filter array for all existing instances as well.
        filters = LiveNameResolverFilterMgr.getInstance().getFilters();

        // Each preference overrides its switch only when present. Otherwise the current value is
        // kept, which may have been set by an earlier instance or a setter. Because the switches
        // are static, values read here apply to every resolver.
        if (PeopleApiPlugin.getDefault().getPluginPreferences().contains(
                "liveNameResolverDisabled")) { //$NON-NLS-1$

            liveNameResolverDisabled = PeopleApiPlugin.getDefault().getPluginPreferences().getBoolean(
                    "liveNameResolverDisabled"); //$NON-NLS-1$

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("LiveName Resolver Disabled: " + liveNameResolverDisabled); //$NON-NLS-1$
            }

        }
        if (PeopleApiPlugin.getDefault().getPluginPreferences().contains("lookupFailedNames")) { //$NON-NLS-1$

            checkUnresolvedCache = PeopleApiPlugin.getDefault().getPluginPreferences().getBoolean(
                    "lookupFailedNames"); //$NON-NLS-1$
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("LiveName Resolver Check Unresoved cache: " + checkUnresolvedCache); //$NON-NLS-1$
            }
        }
        if (PeopleApiPlugin.getDefault().getPluginPreferences().contains(
                "liveNameResolvePrimaryOnly")) { //$NON-NLS-1$

            lookupInPrimaryOnly = PeopleApiPlugin.getDefault().getPluginPreferences().getBoolean(
                    "liveNameResolvePrimaryOnly"); //$NON-NLS-1$

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("LiveName Resolver Primary only: " + lookupInPrimaryOnly); //$NON-NLS-1$
            }
        }
        if (PeopleApiPlugin.getDefault().getPluginPreferences().contains(
                "liveNameResolveSkipPersonCache")) { //$NON-NLS-1$

            // The preference names the skip, so its value is inverted: true here turns the person
            // cache check off.
            checkPesonCache = !PeopleApiPlugin.getDefault().getPluginPreferences().getBoolean(
                    "liveNameResolveSkipPersonCache"); //$NON-NLS-1$

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("LiveName Resolver Check Person Cache: " + checkPesonCache); //$NON-NLS-1$
            }
        }
        if (PeopleApiPlugin.getDefault().getPluginPreferences().contains("liveNameSendFailures")) { //$NON-NLS-1$
            sendFailures = PeopleApiPlugin.getDefault().getPluginPreferences().getBoolean(
                    "liveNameSendFailures"); //$NON-NLS-1$
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("LiveName Resolver Send Failure Notices: " + sendFailures); //$NON-NLS-1$
            }
        }
        // With tracking off, constructorStack stays null and creationTime stays 0.
        if (trackLiveNameResolvers()) {
            constructorStack = new Throwable();
            creationTime = System.currentTimeMillis();
        }

    }

    public void setRebroadcastStatus(boolean rebroadcastStatus) {
        this.rebroadcastStatus = rebroadcastStatus;
    }

    public boolean isRebroadcastingStatus() {
        return rebroadcastStatus;
    }

    public int getResolvedCount() {
        return resolvedCount;
    }

    public int getUnresolvedCount() {
        return unresolvedCount;
    }

    /**
     * This count contains the total number of requests made to the live name
     * resolver. It does not take into account name requests that are skipped
     * due to caching of already resolved (or failed) names.
     */
    public int getResolvedRequestCount() {
        return resolvedRequests;
    }

    public Throwable getConstructorStack() {
        return constructorStack;
    }

    /**
     * Sets a static switch, so it changes the person cache check for every resolver.
     */
    public void setCheckLocalCache(boolean checkLocalCache) {
        LiveNameResolverImpl.checkPesonCache = checkLocalCache;
    }

    /**
     * resolve method associated with the
     * {@link LiveNameResolver#resolve(String)} api method.
     * 
     * @param name
     *            the name to resolve
     */
    public synchronized void resolve(String name) {

        // A null single name is ignored. The array form requires a non-null array.
        if (name == null) {
            return;
        }
        resolve(new String[] { name });
    }

    /**
     * resolve a group of names.
     * 
     * @param names
     *            the list of names to resolve
     */
    public synchronized void resolve(String[] names) {

        if (logger.isLoggable(Level.FINER)) {
            StringBuilder sb = new StringBuilder();
            sb.append("LiveNameResover ["); //$NON-NLS-1$
            sb.append(this);
            sb.append("] resolve "); //$NON-NLS-1$
            sb.append(names.length);
            sb.append(lineSeparator);
            Object[] listeners = liveNameListeners.getListeners();
            for (int i = 0; i < listeners.length; i++) {
                sb.append("\t Listener ["); //$NON-NLS-1$
                sb.append(listeners[i]);
                sb.append("]"); //$NON-NLS-1$
                sb.append(lineSeparator);
            }
            for (int i = 0; i < names.length; i++) {
                sb.append("\t lookup name ["); //$NON-NLS-1$
                sb.append(names[i]);
                sb.append("]"); //$NON-NLS-1$
                sb.append(lineSeparator);
            }
            logger.finer(sb.toString());
        }

        doResolve(names);

    }

    /*
     * resolve logic - all names will be either stored in an unresolved list to
     * be sent to the communities for lookup, or they will be resolved against
     * the current logged-in hosts cache, or they will be immediately resolved
     * using the resolved persons cache.
     */
    @SuppressWarnings("nls")
    private void doResolve(String[] names) {

        // if disabled... skip everything - let consumer know that the names
        // were skipped.
        if (liveNameResolverDisabled) {
            if (logger.isLoggable(Level.FINE)) {
                for (int i = 0; i < names.length; i++) {
                    logger.fine("livename resolver is disabled.  Skipping " + names[i]);
                }
            }
            // Rejections here are delivered synchronously on the caller's thread. Filtered names
            // below go out on a job instead.
            notifyLiveNameListenersNamesRejected(names);
            return;
        }

        // Must run before the loop, because checkByHost may call watch, which puts into
        // personAdapters without a null check.
        createPersonAdapterMap(names.length);

        ArrayList<String> unresolved = new ArrayList<String>(names.length);
        ArrayList<String> filtered = new ArrayList<String>(names.length);

        // Counted before filtering and cache checks. A batch of 3 names with one filtered and one
        // found in a cache still adds 3.
        resolvedRequests += names.length;

        // Read once per batch, so every name in the batch is checked against the same host list.
        String[] hosts = CommunityUtil.getLoggedInHosts();

        for (String name : names) {

            if (isFiltered(name, null)) {
                filtered.add(name);
                continue;
            }

            // check for any hits against already logged in host
            // if matches found, watch those entries and continue on
            if (checkByHost(name, hosts)) {
                continue;
            }

            // A name already pending from an earlier request is not sent again; its ignored flag is
            // cleared, so its result, which arrives through the outstanding lookup, is watched.
            if (checkLookupCache(name)) {
                trackUnresolvedName(name, null);
                continue;
            }
            unresolved.add(name);
        }

        if (unresolved.size() > 0) {

            UnresolvedName[] lookupList = new UnresolvedName[unresolved.size()];
            for (int i = 0; i < unresolved.size(); i++) {
                lookupList[i] = trackUnresolvedName(unresolved.get(i), null);
            }

            CommunityInternal[] communities = getCommunitiesToSearch();

            // With no searchable community the names stay pending in lookupNames, and the login of
            // a monitored offline community triggers their lookup.
            if (communities.length > 0) {
                resolve(lookupList, communities);
            } else {
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine(LogMessages.LiveNameResolverImpl_1);
                }
                // there are no active communities to perform the lookup
                monitorOfflineCommunities();
            }
        }
        if (filtered.size() > 0) {
            final String[] rejectedNames = filtered.toArray(new String[filtered.size()]);
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("LiveName Resolver Fitered names: " + filtered.toString()); //$NON-NLS-1$
            }

            // notify the listeners asynchronously on a system job
            Job job = new Job("notifyLiveNameListenersNamesRejected") { //$NON-NLS-1$
                protected IStatus run(IProgressMonitor monitor) {
                    LiveNameResolverImpl.this.notifyLiveNameListenersNamesRejected(rejectedNames);
                    return Status.OK_STATUS;
                }
            };
            // The notice runs on a job thread, not on the caller's thread and not under this
            // resolver's lock.
            job.setSystem(true);
            job.schedule();

        }

    }

    private boolean checkLookupCache(String name) {

        return getLookupNames().containsKey(name);

    }

    public static boolean isFiltered(String name, String host) {
        boolean filtered = false;
        // With no filters loaded, nothing is filtered. The first filter that rejects the name
        // decides. doResolve passes a null host for the host-independent check.
        if (filters == null || filters.length <= 0) {
            return filtered;
        }
        for (int i = 0; i < filters.length; i++) {

            LiveNameResolveFilter filter = filters[i];
            if (!filter.isValid(name, host)) {
                filtered = true;
                if (logger.isLoggable(Level.FINER)) {
                    logger.finer("Filtered [" + name + "] LiveNameResolveFilter: " + filter.getClass().getName());
                }
                break;
            }
        }

        return filtered;
    }

    /*
     * Schedule a resolver job that looks up the given names in the given
     * communities.
     */
    private void resolve(UnresolvedName[] lookupList, CommunityInternal[] communities) {

        // An empty list schedules nothing.
        if (lookupList.length > 0) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, NLS.bind(LogMessages.LiveNameResolverImpl_2, new Integer(lookupList.length)));
            }
            String[] names = new String[lookupList.length];
            for (int i = 0; i < lookupList.length; i++) {
                names[i] = lookupList[i].getLookupName();
                if (logger.isLoggable(Level.FINER)) {
                    logger.finer(NLS.bind(LogMessages.nameAddedToResolveList, names[i]));
                }
            }
            if (communities.length > 0) {
                // isExhaustive is read when the job is scheduled, so setExhaustive affects only
                // batches scheduled after it.
                LiveNameResolverJobMgr.getInstance().scheduleLiveNameResolverJob(this, names, communities, isExhaustive);
            }
        }
    }

    /**
     * Returns the pending entry for the name, creating it if needed. A non-null communityId
     * records that community as having failed the name. A null one on an existing entry clears its
     * ignored flag.
     */
    private UnresolvedName trackUnresolvedName(String name, String communityId) {

        UnresolvedName unresolvedName = getLookupNames().get(name);
        if (unresolvedName == null) {
            unresolvedName = new UnresolvedName(name);
            if (communityId != null) {
                unresolvedName.addFailedCommunity(communityId);
            }
            if (logger.isLoggable(Level.FINER)) {
                logger.finer(LogMessages.LiveNameResolverImpl_4 + name);
            }
            getLookupNames().put(name, unresolvedName);
        } else {
            if (communityId != null) {
                unresolvedName.addFailedCommunity(communityId);
            } else {

                // re-watch called
                unresolvedName.setIsIgnored(false);
            }

        }
        return unresolvedName;
    }

    /*
     * Start listening to all communities that are not currently logged in.
     */
    private void monitorOfflineCommunities() {

        CommunityInternal[] offLineCommunities = getOfflineCommunities();
        monitorOfflineCommunities(offLineCommunities);
    }

    /**
     * Monitor offline communities and notify this class when they log in.
     */
    private void monitorOfflineCommunities(CommunityInternal[] communities) {

        for (int i = 0; i < communities.length; i++) {
            monitorOfflineCommunity(communities[i]);
        }
    }

    /**
     * Monitor an offline community for login so that when it does log in, we
     * can re-perform the lookup for the names it was not able to resolve.
     * 
     * @param community
     *            the offline community
     */
    private void monitorOfflineCommunity(CommunityInternal community) {

        // A logged-in community needs no login watch.
        if (community.isLoggedIn()) {
            return;
        }

        // At most one adapter per community id, so repeated failures do not register duplicate
        // login listeners.
        if (getCommunityAdapter(community.getId()) == null) {

            // build the community adapter, add it to the map, and add it to the
            // community as a listener.
            CommunityAdapter communityAdapter = new CommunityAdapter(community.getId());
            getCommunityAdapters().put(community.getId(), communityAdapter);
            community.addListener(communityAdapter);
        } else {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine(LogMessages.LiveNameResolverImpl_6 + community);
            }

        }

    }

    private CommunityAdapter getCommunityAdapter(String communityId) {

        CommunityAdapter communityAdapter = null;

        if (communityAdapters != null) {
            communityAdapter = communityAdapters.get(communityId);
        }

        return communityAdapter;
    }

    public Map<String, CommunityAdapter> getCommunityAdapters() {
        if (communityAdapters == null) {
            communityAdapters = new HashMap<String, CommunityAdapter>();
        }
        return communityAdapters;
    }

    /*
     * Find all properly logged in communities to perform this lookup.
     */
    private CommunityInternal[] getCommunitiesToSearch() {

        List<CommunityInternal> searchList = new ArrayList<CommunityInternal>();
        CommunityInternal defaultCommunity = CommunityUtil.getDefaultCommunity();
        // Without a default community nothing is searched, even when other communities are logged
        // in.
        if (defaultCommunity != null) {

            // Only logged-in communities configured to use the server for lookup are searched.
            if (defaultCommunity.isLoggedIn() && defaultCommunity.getConfig().isUseServerForLookup()) {
                searchList.add(defaultCommunity);
            }

            if (!lookupInPrimaryOnly) {
                // check all other communities.
                List<CommunityInternal> communities = CommunityUtil.getAllCommunities();
                Iterator<CommunityInternal> it = communities.iterator();
                while (it.hasNext()) {
                    CommunityInternal community = it.next();

                    if (community.getId().equals(defaultCommunity.getId())) {
                        // do not assign the default community twice
                        continue;
                    }

                    if (community.isLoggedIn() && community.getConfig().isUseServerForLookup()) {
                        searchList.add(community);
                    }
                }
            }

        }
        return searchList.toArray(new CommunityInternal[searchList.size()]);

    }

    private CommunityInternal[] getOfflineCommunities() {

        List<CommunityInternal> offlineList = new ArrayList<CommunityInternal>();

        // check all communities.
        List<CommunityInternal> communities = CommunityUtil.getAllCommunities();
        Iterator<CommunityInternal> it = communities.iterator();
        while (it.hasNext()) {
            CommunityInternal community = it.next();

            if (community.isLoggedIn()) {
                continue;
            }
            offlineList.add(community);
        }

        return offlineList.toArray(new CommunityInternal[offlineList.size()]);

    }

    /*
     * map is used to track the name as it was sent in the request against the
     * LiveName that was eventually found to match that name. We also use the
     * map to determine that we are not doing any duplicate lookups.
     */
    private void createPersonAdapterMap(int initialSize) {

        // Created once and then reused; dispose clears the map but keeps the instance.
        if (personAdapters == null) {
            personAdapters = new HashMap<String, PersonAdapter>(initialSize);
        }
    }

    /**
     * Null until the first resolve or watch creates the map. Keys are lookup names, so two names
     * that resolve to the same person have separate adapters.
     */
    public Map<String, PersonAdapter> getWatchedPersons() {
        return personAdapters;
    }

    public Map<String, UnresolvedName> getLookupNames() {
        if (lookupNames == null) {
            lookupNames = new HashMap<String, UnresolvedName>();
        }
        return lookupNames;
    }

    /*
     * check cache for previously resolved name based on the logged in hosts.
     * 
     * we need this check due to the case where the same user from host1 is
     * resolved first, then the same user from host2 is resolved. if we relied
     * on the person cache, we would always return the same person based upon
     * the first cached entry, even for the user on host2.
     */
    private boolean checkByHost(String name, String[] hosts) {

        // Hosts are tried in order. A host where the name is filtered, or where it is known to
        // have failed (after a failure notice), moves the scan on to the next host. A host with no
        // cached answer at all ends the scan with false, so the name goes to a server lookup.
        // Example: with hosts [a, b], a name failed on a and cached on b is watched from b, but a
        // name unknown on a returns false and b is never checked.
        for (int i = 0; i < hosts.length; i++) {

            if (isFiltered(name, hosts[i])) {
                continue;
            }

            // check existing LiveNames
            if (checkResolvedCache) {
                Person person = getResolvedCache(name, hosts[i]);
                if (person != null) {
                    watch(name, person);
                    return true;
                }
            }
            if (checkPesonCache) {
                Person person = getPersonCache(name, hosts[i]);
                if (person != null) {
                    watch(name, person);
                    return true;
                }

            }
            // check failed names
            if (checkUnresolvedCache) {
                if (checkUnresolved(name, hosts[i])) {
                    // send livenames failed message
                    notifyLiveNameListenersResolveFailed(name, hosts[i]);
                    continue;
                }
            }
            return false;

        }
        return false;
    }

    /**
     * return a person from the person cache that matches the lookup name by
     * contact id or display name on the given host
     * 
     * @param lookupName
     * @param host
     */
    public static Person getPersonCache(String lookupName, String host) {

        Person foundPerson = null;
        PeopleServiceInternal peopleService = PeopleUtil.getPeopleService();
        // Contact id matches take precedence. The display name search runs only when no contact id
        // match fits the host.
        Person[] foundPerson2a = peopleService.findPersonsByContactId(lookupName);
        int found = pickPerson(foundPerson2a, host);
        if (found == -1) {
            // if it is not found, use the displayName find method which
            // will handle the name breakup lookups.
            foundPerson2a = peopleService.findPersonsByDisplayName(lookupName);
            found = pickPerson(foundPerson2a, host);
        }

        // Only the chosen person is cached, under the lookup name. It gets a timestamp of 0, not
        // the current time used after server lookups. An existing entry is left as it is.
        if (found != -1) {
            if (!ResolvedPersonCache.getInstance().contains(lookupName)) {
                ResolvedPersonCache.getInstance().addResolvedPerson(lookupName, foundPerson2a[found], 0);
            }
            foundPerson = foundPerson2a[found];
            if (logger.isLoggable(Level.FINE)) {
                logger.fine(NLS.bind(LogMessages.foundNameInPersonCache, lookupName));
            }
        }

        return foundPerson;
    }

    /**
     * Returns the index of the chosen person, or -1 for a null or empty array or no match. In
     * primary-only mode the host is ignored and the first person of the default community wins.
     * Otherwise the first person whose community is logged in on the given host wins, so host must
     * be non-null there.
     */
    private static int pickPerson(Person[] foundPerson2a, String host) {
        int defaultPerson = -1;
        if (foundPerson2a != null && foundPerson2a.length > 0) {
            if (lookupInPrimaryOnly) {
                // if we are only looking up the primary community - only return
                // a person belonging to that community.
                for (int i = 0; i < foundPerson2a.length; i++) {
                    if (CommunityUtil.isDefaultCommunity(foundPerson2a[i].getCommunityId())) {
                        return i;
                    }
                }
                // result contained no default community persons
                return defaultPerson;
            }
            for (int i = 0; i < foundPerson2a.length; i++) {
                CommunityInternal community = CommunityUtil.getCommunity(foundPerson2a[i].getCommunityId());
                if (community != null && community.isLoggedIn() && host.equals(community.getHost())) {
                    return i;
                }
            }

        }
        return defaultPerson;
    }

    public static Person getResolvedCache(String name, String host) {
        Person p = ResolvedPersonCache.getInstance().getPerson(name, host);
        if (p != null) {
            // Cached entries that are not PersonImpl count as misses.
            if (p instanceof PersonImpl) {
                if (((PersonImpl) p).getResolvedName() != null && logger.isLoggable(Level.FINE)) {
                    logger.fine(NLS.bind(LogMessages.quickResolvedName, new String[] { name, p.getContactId() }));
                }
            } else {
                // only PersonImpl entries are accepted from the cache
                p = null;
            }

        }
        return p;

    }

    public static boolean checkUnresolved(String name, String host) {

        return UnresolvedNameCache.getInstance().isUnresolved(host, name);
    }

    /*
     * watch a given LiveName and notify the corresponding listener when it
     * changes status.
     */
    public void watch(String name) {

        // Watches the person with this id. An unknown id is logged and nothing is watched.
        createPersonAdapterMap(1);
        PeopleService service = (PeopleService) PeopleUtil.getPeopleService();
        Person person = service.getPersonById(name);
        if (person == null) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, NLS.bind(LogMessages.LiveNameResolverImpl_9, name));
            }
            return;
        }
        watch(name, person);

    }

    public void watch(String name, String communityId) {

        createPersonAdapterMap(1);
        Person person = null;
        // With both arguments the person is fetched directly. With only a name, exactly one
        // contact id match is required; a null, empty or ambiguous result watches nothing. A null
        // name watches nothing.
        if (name != null && communityId != null) {
            person = PeopleUtil.getPerson(name, communityId);
        } else if (name != null) {
            // If only name is provided, perform lookup and 
            // if there are multiple matches - refuse to determine which is correct
            Person[] foundByContactId = PeopleUtil.getPeopleService().findPersonsByContactId(name);

            if (foundByContactId == null ) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine(LogMessages.LiveNameResolverImpl_11 + name);
                }
                return;
            }
            if (foundByContactId.length == 1) {
                person = foundByContactId[0];
            } else if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, NLS.bind(LogMessages.LiveNameResolverImpl_12, name, new Integer(foundByContactId.length)));
            }
        }
        if (person != null) {
            watch(name, person);
        }

    }

    private synchronized void watch(String name, Person person) {
        // rebroadcastStatus decides whether re-watching an already watched name notifies listeners
        // again.
        watch(name, person, rebroadcastStatus);
    }

    private synchronized void watch(String name, Person person, boolean notify) {

        if (person != null) {

            // The watch is refreshed on every call, including for names already watched.
            refreshWatch(person);
            Object person2 = personAdapters.get(name);
            if (person2 == null) {
                if (logger.isLoggable(Level.FINER)) {
                    logger.finer(LogMessages.LiveNameResolverImpl_15 + person.getContactId());
                }
                // The adapter is registered as a property listener before the first notification,
                // so listeners always get the current state once. For an existing adapter, the
                // notify flag decides whether they hear it again.
                PersonAdapter adapter = new PersonAdapter(name, person);
                personAdapters.put(name, adapter);
                person.addPropertyChangeListener(adapter);
                if (trackLiveNameResolvers()) {
                    ((PersonInternal) person).setData(LAST_WATCH_REQUEST, new Long(System.currentTimeMillis()));
                }
                notifyLiveNameListeners(adapter);
            } else {
                if (trackLiveNameResolvers()) {
                    ((PersonInternal) person).setData(LAST_WATCH_REQUEST, new Long(System.currentTimeMillis()));
                }
                if (notify) {
                    notifyLiveNameListeners((PersonAdapter) person2);
                } else {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine(LogMessages.LiveNameResolverImpl_17 + person.getContactId());
                    }
                }
            }
        }
    }

    public void refreshWatch(String contactId, String communityId) {
        refreshWatch(null, contactId, communityId);
    }

    private void refreshWatch(String name, String contactId, String communityId) {

        PersonInternal person = PeopleUtil.getPerson(contactId, communityId);

        PeopleUtil.getPeopleService().refreshWatch(person);

    }

    public void refreshWatch(LiveName before) {

        refreshWatch(before.getContactId(), before.getCommunityId());

    }

    /***************************************************************************
     * LiveNameResolveListener support
     */

    /**
     * resolve succeeded for the given name - note that due to name
     * equivalencies the name may be different than the name originally
     * requested.
     * 
     * @param requestedName
     * @param lookupName
     * @param resolvedName
     * @param communityId
     */
    @SuppressWarnings("unchecked")
    public void handleResolveSuccess(String requestedName, String lookupName, String resolvedName, String communityId) {

        UnresolvedName name = getLookupNames().get(requestedName);

        // Results for names no longer pending are dropped and not counted. This covers names
        // already handled, skipped, or cleared by dispose.
        if (name == null) {
            return;
        }

        // Removed before watching, so a later request for the same name goes through the caches
        // instead of waiting on this lookup.
        getLookupNames().remove(requestedName);
        resolvedCount += 1;
        PersonInternal resolvedPerson = PeopleUtil.getPerson(lookupName, communityId, false);

        if (resolvedPerson instanceof PersonImpl) {

            ((PersonImpl) resolvedPerson).setResolvedName(resolvedName);
            // set the display name based on the resolvedName
            if (resolvedName != null && !"".equals(resolvedName)) {
                String key = PeopleUtil.beautifyContactId(resolvedPerson.getContactId());
                // The display name is replaced only while it still equals the formatted contact
                // id, so a display name set elsewhere is kept.
                if (resolvedPerson.getDisplayName().equalsIgnoreCase(key)) {
                    resolvedPerson.setDisplayName(resolvedName);
                }
            }
        }
        // Cached even for ignored names, so a later request resolves from the cache without a
        // lookup.
        if (!ResolvedPersonCache.getInstance().contains(requestedName)) {
            ResolvedPersonCache.getInstance().addResolvedPerson(requestedName, resolvedPerson, System.currentTimeMillis());
        }

        if (name.isIgnored()) {
            if (logger.isLoggable(Level.FINER)) {
                logger.finer(NLS.bind(LogMessages.resolveSucceededButIgnored, requestedName));
            }
            return;
        }

        watch(requestedName, resolvedPerson);

    }

    /**
     * resolve failed - the name could not be resolved.
     * 
     * @param requestedName
     * @param communityId
     */
    @SuppressWarnings("nls")
    public void handleResolveFailure(String requestedName, String communityId) {

        // even if we are not going to be monitoring this name for later
        // resolvability, add the failed entry to the cache since it is a
        // definitive declaration and the name should not be retried.
        UnresolvedNameCache.getInstance().addUnesolvedName(requestedName, CommunityUtil.getCommunityHost(communityId),
                System.currentTimeMillis());

        UnresolvedName name = getLookupNames().get(requestedName);
        if (name == null) {
            return;
        }
        unresolvedCount += 1;

        if (name.isIgnored()) {
            // ignore()
            return;
        }
        if (logger.isLoggable(Level.FINER)) {
            logger.finer(NLS.bind(LogMessages.resolveFailedFor, new String[] { requestedName, communityId }));
        }
        // add the community to the failed list - this will prevent the name
        // from getting re-sent to this community.
        trackUnresolvedName(requestedName, communityId);

        // monitor the offline communities that have not yet failed this name,
        // so the lookup can be retried when they log in
        CommunityInternal[] offlineCommunitiesToMonitor = getOfflineCommuntiesToMonitor(name);

        // The name stays pending after a failure, so a later community login can retry it.
        boolean nonmonitored = offlineCommunitiesToMonitor.length > 0;

        if (nonmonitored) {
            monitorOfflineCommunities(offlineCommunitiesToMonitor);
        }

        notifyLiveNameListenersResolveFailed(requestedName, CommunityUtil.getCommunityHost(communityId));

    }

    /**
     * In primary-only mode only the default community is considered, whatever it has already
     * failed. Otherwise every offline community that has not yet failed the name is considered.
     */
    private CommunityInternal[] getOfflineCommuntiesToMonitor(UnresolvedName name) {
        List<CommunityInternal> nonmonitoredList = new ArrayList<CommunityInternal>();
        if (!lookupInPrimaryOnly) {
            List<CommunityInternal> allCommunities = CommunityUtil.getAllCommunities();
            Iterator<CommunityInternal> it = allCommunities.iterator();
            while (it.hasNext()) {
                CommunityInternal community = it.next();

                if (!name.containsFailedCommunity(community.getId()) && !community.isLoggedIn()) {
                    nonmonitoredList.add(community);
                }
            }
        } else {
            if (!CommunityUtil.isDefaultCommunityLoggedIn()) {
                nonmonitoredList.add(CommunityUtil.getDefaultCommunity());
            }
        }
        return nonmonitoredList.toArray(new CommunityInternal[nonmonitoredList.size()]);
    }

    public void addLiveNameListener(LiveNameListener listener) {
        liveNameListeners.add(listener);
        if (trackLiveNameResolvers()) {
            // Identifies the listener by class name and hash code. It is recorded only with
            // tracking on and is not removed when the listener is removed.
            String listenerName = listener.getClass().getName() + "@" + listener.hashCode();
            getLiveNameListenerNames().add(listenerName);
        }
    }

    public List<String> getLiveNameListenerNames() {
        if (liveNameListenerNames == null) {
            liveNameListenerNames = new ArrayList<String>();
        }
        return liveNameListenerNames;
    }

    public Object[] getLiveNameListeners() {
        return liveNameListeners.getListeners();
    }

    public void removeLiveNameListener(LiveNameListener listener) {

        liveNameListeners.remove(listener);

        // if all listeners are removed, dispose this object so all state is dumped.
        if (liveNameListeners.size() == 0) {
            // Removing the last listener drops all watches and pending names. The maps themselves
            // are kept, so the instance still accepts new resolves.
            dispose();
        }

    }

    /*
     * dispose this resolver instance by removing all watches and listeners
     */

    public void dispose() {

        if (personAdapters != null) {
            // clone the adapter map and iterate over the clone
            HashMap<?, ?> clone = (HashMap<?, ?>) personAdapters.clone();

            // Iterates a copy because release notifies trackers, and a tracker may call back into
            // ignore and change the map during the loop.
            Iterator<?> it = clone.values().iterator();
            while (it.hasNext()) {
                PersonAdapter adapter = (PersonAdapter) it.next();
                adapter.release();
                if (logger.isLoggable(Level.FINER)) {
                    logger.finer(LogMessages.LiveNameResolverImpl_19 + adapter.watchedPerson.getContactId());
                }
            }

            personAdapters.clear();
        }

        if (communityAdapters != null) {
            // clone the adapter map and iterate over the clone
            HashMap<?, ?> clone = (HashMap<?, ?>) communityAdapters.clone();

            // Iterates a copy because entries are removed from the map inside the loop.
            Iterator<?> it = clone.values().iterator();
            while (it.hasNext()) {
                CommunityAdapter adapter = (CommunityAdapter) it.next();
                adapter.release();
                communityAdapters.remove(adapter.communityId);
            }

            communityAdapters.clear();
        }

        // clean up the unresolved name list
        Map<?, ?> unresolved = getLookupNames();
        // Once pending names are cleared, the resolve handlers drop any lookup results that arrive
        // later for them.
        if (unresolved != null) {
            unresolved.clear();
        }
    }

    /*
     * PersonAdapter tracks changes to a single Person object. When the person
     * object changes, it notifies the live name listeners.
     */
    public class PersonAdapter implements PropertyChangeListener {

        String lookupName;
        Person watchedPerson;

        PersonAdapter(String name, Person person) {
            lookupName = name;
            this.watchedPerson = person;
        }

        public void propertyChange(PropertyChangeEvent evt) {

            // Status, status image and alert changes are delivered later on the display thread. An
            // eviction is delivered at once on the thread that fired the event.
            if (evt.getPropertyName().equals("status")) { //$NON-NLS-1$
                asyncUpdateListener();
            } else if (evt.getPropertyName().equals("statusImgKey")) { //$NON-NLS-1$
                asyncUpdateListener();
            } else if (evt.getPropertyName().equals("evictedFromWatchList")) { //$NON-NLS-1$
                notifyLiveNameListenersRemovedFromWatch(this);
            } else if (evt.getPropertyName().equals("alerts")) { //$NON-NLS-1$
                asyncUpdateListener();
            }
        }

        /*
         * update the listener asynchronously on the display thread so that the
         * status change thread does not get blocked.
         */
        private void asyncUpdateListener() {
            // asyncExec returns at once. The notification runs later on the UI thread and reads
            // the person's state as it is then.
            Display.getDefault().asyncExec(new Runnable() {

                public void run() {
                    notifyLiveNameListeners(PersonAdapter.this);
                }
            });
        }

        /**
         * Only removes the property listener; callers remove the adapter from personAdapters. With
         * tracking on, the ignore is also recorded and trackers are notified.
         */
        void release() {
            watchedPerson.removePropertyChangeListener(this);

            if (trackLiveNameResolvers()) {

                long ignoreTime = System.currentTimeMillis();
                getIgnoredPersons().add(new IgnoredPerson(lookupName, watchedPerson.getId(), ignoreTime));
                ((PersonInternal) watchedPerson).setData(LAST_IGNORE_REQUEST, new Long(ignoreTime));
                notifyLiveNameTrackersIgnoreCalled(this);
            }

        }

        public Person getWatchedPerson() {
            return watchedPerson;
        }

        public String getLookupName() {
            return lookupName;
        }
    }

    /**
     * This class exposes internal information to support debugging
     * functionality.
     */
    public class IgnoredPerson {

        private String personId;

        private String lookupName;

        private long ignoreTime;

        IgnoredPerson(String name, String lnameId, long time) {
            lookupName = name;
            personId = lnameId;
            ignoreTime = time;
        }

        public String getLiveNameId() {
            return personId;
        }

        public long getIgnoreTime() {
            return ignoreTime;
        }

        public String getLookupName() {
            return lookupName;
        }
    }

    /*
     * CommunityAdapter tracks changes to a single Community object. When the
     * community object logs-in it resolves all unresolved names against the
     * newly added community.
     */
    private class CommunityAdapter extends CommunityListenerAdapter {

        private final String communityId;

        /**
         * Construct a new {@link CommunityAdapter}
         * 
         * @param id
         */
        CommunityAdapter(String id) {
            super();
            this.communityId = id;
        }

        public void handleCommunityLoginEvent(CommunityLoginEvent event) {
            // 1: logged in
            if (CommunityLoginEvent.TYPE_LOGGED_IN == event.getType()) {
                // Remove this community adapter
                release();
                LiveNameResolverImpl.this.getCommunityAdapters().remove(communityId);

                // If there are existing unresolved items, then resolve them
                if (LiveNameResolverImpl.this.getLookupNames().size() > 0) {
                    CommunityInternal community = CommunityUtil.getCommunity(communityId);
                    // Only names that have not already failed in the community that logged in are
                    // sent to it.
                    UnresolvedName[] names = LiveNameResolverImpl.this.getLookupNames(event.getCommunityId());

                    LiveNameResolverImpl.this.resolve(names, new CommunityInternal[] { community });
                }
            }
        }

        public void handleCommunityLifeCycleEvent(CommunityLifecycleEvent event) {
            // 3: community removed
            if (CommunityLifecycleEvent.TYPE_DELETE == event.getType()) {
                // Remove deleted communities
                String communityId = event.getCommunityId();
                if (LiveNameResolverImpl.this.communityAdapters != null) {
                    LiveNameResolverImpl.this.communityAdapters.remove(communityId);
                }
            }
        }

        /**
         * Release the community. At this point we no longer need to listen for
         * its login
         */
        void release() {
            CommunityInternal community = CommunityUtil.getCommunity(communityId);
            if (community != null) {
                community.removeListener(this);
            }
        }
    }

    public long getCreationTime() {
        return creationTime;
    }

    /**
     * Unlike handleResolveSuccess, this watches the person even when the name was not pending, and
     * it does not increment resolvedCount.
     */
    public void handleResolvePerson(String requestedName, Person p) {
        UnresolvedName name = getLookupNames().get(requestedName);
        if (name != null) {
            getLookupNames().remove(requestedName);
        }
        watch(requestedName, p);
    }

    @SuppressWarnings("nls")
    public void handleSkippedNames(String[] noSearchNames) {
        // Pending entries are dropped. Listeners hear about every name passed in, pending or not,
        // through the same filteredFromLookup callback used for filtered names.
        for (String noSearchName : noSearchNames) {
            UnresolvedName name = getLookupNames().get(noSearchName);
            if (name != null) {
                if (logger.isLoggable(Level.FINER)) {
                    logger.finer(NLS.bind(LogMessages.resolveSkippedFor, noSearchName));
                }
                getLookupNames().remove(noSearchName);
            }
        }
        notifyLiveNameListenrSkippedNames(noSearchNames);
    }

    public void setExhaustive(boolean isExaustive) {
        isExhaustive = isExaustive;

    }


    /*
     * Interface implementation
     */
    public void ignore(LiveName[] names) {

        // Does nothing until the first resolve or watch has created the adapter map.
        if (names != null && names.length != 0 && personAdapters != null) {
            if (logger.isLoggable(Level.FINER)) {
                logger.finer(NLS.bind(LogMessages.ignoreRequestLiveNameCount, this, String.valueOf(names.length)));
            }
            for (int i = 0; i < names.length; i++) {
                LiveName ln = names[i];
                if (ln == null) {
                    continue;
                }
                if (logger.isLoggable(Level.FINER)) {
                    logger.finer(NLS.bind(LogMessages.ignoringLiveName, new String[] { String.valueOf(i), ln.getContactId() }));
                }
                releasePersonAdapter(ln);
            }
        }

    }

    /**
     * Matches by identity, so every adapter watching this exact person object is released,
     * whatever lookup name it was created for. Callers must ensure personAdapters is non-null.
     */
    private void releasePersonAdapter(LiveName ln) {

        // clone the adapter map and iterate over the clone
        HashMap<?, ?> clone = (HashMap<?, ?>) personAdapters.clone();

        Iterator<?> it = clone.values().iterator();
        while (it.hasNext()) {
            PersonAdapter adapter = (PersonAdapter) it.next();
            if (ln == adapter.watchedPerson) {
                adapter.release();
                personAdapters.remove(adapter.lookupName);
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine(LogMessages.LiveNameResolverImpl_19 + adapter.watchedPerson.getContactId());
                }
            }
        }

    }

    public void ignore(String[] lookupNames) {

        if (lookupNames != null && lookupNames.length != 0 && personAdapters != null) {
            if (logger.isLoggable(Level.FINER)) {
                logger.finer(NLS.bind(LogMessages.ignoreRequestLookupNameCount, String.valueOf(lookupNames.length)));
            }
            for (int i = 0; i < lookupNames.length; i++) {
                String lookupName = lookupNames[i];
                if (lookupName == null) {
                    continue;
                }
                if (logger.isLoggable(Level.FINER)) {
                    String message = NLS.bind(LogMessages.ignoringLiveName, new String[] { String.valueOf(i), lookupName });
                    logger.finer(message);
                }

                PersonAdapter removed = personAdapters.remove(lookupName);

                if (removed != null) {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine(LogMessages.LiveNameResolverImpl_19 + removed.watchedPerson.getContactId());
                    }
                    removed.release();
                }

                // Marking the pending entry ignored means a later result for it is cached but not
                // watched. A new resolve of the name clears the flag.
                UnresolvedName name = getLookupNames().get(lookupName);
                if (name != null) {
                    name.setIsIgnored(true);
                }

            }
        }

    }

    /*
     * Release the adapter watching the person found for the given contact and
     * community.
     */
    public void ignore(String contactId, String communityId) {

        // Both ids must be non-empty. Adapters are released only if the person found is the same
        // object they watch.
        if (contactId != null && contactId.length() != 0 && communityId != null && communityId.length() != 0
                && personAdapters != null) {
            PersonInternal person = PeopleUtil.findPerson(contactId, communityId);
            if (person != null) {
                releasePersonAdapter(person);
            }
        }

    }

    /*
     * notify listeners that a change has occurred on a person
     */
    private void notifyLiveNameListeners(PersonAdapter adapter) {
        notifyLiveNameListeners(adapter.lookupName, adapter.watchedPerson);
    }

    private void notifyLiveNameListenersResolveFailed(String lookupName, String host) {

        if (sendFailures) {
            // getListeners returns a snapshot, so listeners added or removed during the loop do
            // not affect it. Each call is guarded, so one failing listener does not stop the
            // others from being notified.
            Object[] listeners = liveNameListeners.getListeners();
            for (int i = 0; i < listeners.length; i++) {
                LiveNameListener listener = (LiveNameListener) listeners[i];
                try {
                    listener.resolveFailed(lookupName, host);
                } catch (Throwable t) {
                    if (logger.isLoggable(Level.INFO)) {
                        logger.log(Level.INFO, LogMessages.LiveNameResolverImpl_25, t);
                    }
                }
            }
        }

    }

    /*
     * notify listeners that a person was evicted from the watch list
     */
    private void notifyLiveNameListenersRemovedFromWatch(PersonAdapter adapter) {

        Object[] listeners = liveNameListeners.getListeners();
        for (int i = 0; i < listeners.length; i++) {
            LiveNameListener listener = (LiveNameListener) listeners[i];
            // Only listeners implementing LiveNameListener2 receive evictions; plain listeners are
            // skipped.
            if (listener instanceof LiveNameListener2) {
                try {
                    ((LiveNameListener2) listener).evictedFromWatchList(adapter.lookupName, adapter.watchedPerson);
                } catch (Throwable t) {
                    if (logger.isLoggable(Level.INFO)) {
                        logger.log(Level.INFO, LogMessages.LiveNameResolverImpl_25, t);
                    }
                }
            }
        }
    }

    /*
     * notify trackers that a person is no longer watched
     */
    private void notifyLiveNameTrackersIgnoreCalled(PersonAdapter adapter) {

        Object[] listeners = liveNameListeners.getListeners();
        for (int i = 0; i < listeners.length; i++) {
            LiveNameListener listener = (LiveNameListener) listeners[i];
            // Only listeners that are also LiveNameTracker instances hear about ignores.
            if (listener instanceof LiveNameTracker) {
                try {
                    ((LiveNameTracker) listener).ignored(adapter.lookupName, adapter.watchedPerson);
                } catch (Throwable t) {
                    if (logger.isLoggable(Level.INFO)) {
                        logger.log(Level.INFO, LogMessages.LiveNameResolverImpl_25, t);
                    }
                }
            }
        }
    }

    @SuppressWarnings("nls")
    private void notifyLiveNameListeners(String lookupName, LiveName person) {

        Object[] listeners = liveNameListeners.getListeners();
        for (int i = 0; i < listeners.length; i++) {
            LiveNameListener listener = (LiveNameListener) listeners[i];
            try {
                if (logger.isLoggable(Level.FINEST)) {
                    String listenerName = listener.getClass().getName();
                    String personName = lookupName + " - " + person.getId();
                    String status = PeopleUtil.convertToRtcStatus(person.getStatus());
                    String[] args = new String[] { listenerName, status, personName };
                    String message = NLS.bind(LogMessages.notifyingLiveNameListenerStatusChanged, args);
                    logger.finest(message);
                }
                listener.statusChanged(lookupName, person);
            } catch (Throwable t) {
                if (logger.isLoggable(Level.INFO)) {
                    logger.log(Level.INFO, LogMessages.LiveNameResolverImpl_25, t);
                }
            }
        }
    }

    /*
     * notify listeners of names that were filtered from the lookup
     */
    private void notifyLiveNameListenersNamesRejected(String[] rejected) {
        Object[] listeners = liveNameListeners.getListeners();
        for (int i = 0; i < listeners.length; i++) {
            LiveNameListener listener = (LiveNameListener) listeners[i];
            // Listeners that do not implement LiveNameListener3 are never told about rejected
            // names.
            if (listener instanceof LiveNameListener3) {
                try {
                    ((LiveNameListener3) listener).filteredFromLookup(rejected);
                } catch (Throwable t) {
                    if (logger.isLoggable(Level.INFO)) {
                        logger.log(Level.INFO, LogMessages.LiveNameResolverImpl_25, t);
                    }
                }
            }
        }
    }

    private void notifyLiveNameListenrSkippedNames(String[] skipped) {
        Object[] listeners = liveNameListeners.getListeners();
        for (int i = 0; i < listeners.length; i++) {
            LiveNameListener listener = (LiveNameListener) listeners[i];
            if (listener instanceof LiveNameListener3) {
                try {
                    ((LiveNameListener3) listener).filteredFromLookup(skipped);
                } catch (Throwable t) {
                    if (logger.isLoggable(Level.INFO)) {
                        logger.log(Level.INFO, LogMessages.LiveNameResolverImpl_25, t);
                    }
                }
            }
        }

    }

    /**
     * Returns the pending names that have not yet failed in the given community, so a name that
     * failed there is not sent again.
     */
    private UnresolvedName[] getLookupNames(String communityId) {

        ArrayList<UnresolvedName> ret = new ArrayList<UnresolvedName>();

        for (UnresolvedName name : getLookupNames().values()) {
            if (!name.containsFailedCommunity(communityId)) {
                ret.add(name);
            }
        }
        return ret.toArray(new UnresolvedName[ret.size()]);
    }

    public List<IgnoredPerson> getIgnoredPersons() {
        if (ignoredPersons == null) {
            ignoredPersons = new ArrayList<IgnoredPerson>();
        }
        return ignoredPersons;
    }

    /**
     * False when the PeoplePlugin instance is unavailable; tracking data is then not collected.
     */
    private boolean trackLiveNameResolvers() {
        boolean trackLiveNameresolvers = false;
        PeoplePlugin pp = PeoplePlugin.getDefault();
        if (pp != null) {
            trackLiveNameresolvers = pp.trackLiveNameResolvers();
        }
        return trackLiveNameresolvers;
    }

}
