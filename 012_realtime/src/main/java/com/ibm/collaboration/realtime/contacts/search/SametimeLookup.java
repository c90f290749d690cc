/*
 * Wraps a Sametime Resolver or GroupContentGetter and turns its callbacks into LookupEvent or
 * GroupContentLookupEvent notifications for registered listeners. An instance is built around one
 * of the two. The fields and listener list for the other mode stay null. Resolve callbacks go
 * through ResolveAdapter, which maps STUser and STGroup results to ContactInfo and GroupInfo.
 * Group content callbacks go through GroupContentAdapter. When the group adapter flag is set,
 * short group ids are wrapped in a fixed template before a query and unwrapped again in
 * createGroupInfo.
 */
package com.ibm.collaboration.realtime.contacts.search;

import com.ibm.collaboration.realtime.directory.sametime.strings.LogMessages;
import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.lookup.GroupContentEvent;
import com.lotus.sametime.lookup.GroupContentGetter;
import com.lotus.sametime.lookup.GroupContentListener;
import com.lotus.sametime.lookup.ResolveEvent;
import com.lotus.sametime.lookup.ResolveListener;
import com.lotus.sametime.lookup.Resolver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * Sametime version of a directory lookup.
 * <p>
 * Contains a Resolver for looking up by common name and a GroupContentGetter for getting a group's content.
 *
 */

public class SametimeLookup implements Lookup, GroupContentLookup {
    private static final Logger logger = Logger.getLogger(SametimeLookup.class.getPackage().getName());

    /**
     * The Resolver for resolving names
     */
    private Resolver resolver;
    /**
     * The GroupContentGetter for retrieving a group's content.
     */
    private GroupContentGetter groupContentGetter;


    /**
     * Copy-on-write list. It is replaced as a whole by the synchronized add and remove methods and
     * is only created by the resolver constructor.
     */
    private ArrayList lookupListeners;
    /**
     * Copy-on-write list of GroupLookupListener objects. It is only created by the
     * GroupContentGetter constructor.
     */
    private ArrayList groupContentListeners;

    /**
     * Maximum number of results to return for a name to resolve.
     * Default is no maximum.
     *
     * @see #setMaxResults(int)
     */
    private int maxResults = 0;

    /**
     * Chooses the conflict path. When true, ambiguous results are all reported with code 3. When
     * false, they are reported with code 1 and capped by maxResults.
     */
    private boolean onlyUnique;
    /**
     * Registers a ResolveAdapter, so resolver results come back through
     * notifyListeners(LookupEvent) rather than as return values. groupContentGetter stays null.
     */
    protected SametimeLookup(Resolver resolver, boolean onlyUnique) {
        this.resolver = resolver;
        this.onlyUnique = onlyUnique;
        resolver.addResolveListener(new ResolveAdapter());
        lookupListeners = new ArrayList();
    }

    /**
     * Registers a GroupContentAdapter, so query results reach
     * notifyListeners(GroupContentLookupEvent). The resolver and lookupListeners stay null.
     */
    protected SametimeLookup(GroupContentGetter groupContentGetter) {
        this.groupContentGetter = groupContentGetter;
        groupContentGetter.addGroupContentListener(new GroupContentAdapter());
        groupContentListeners =  new ArrayList();
    }

    /**
     * Creates a lookup using Resolver.
     * Adds a listener for the resolver.
     *
     * @see #SametimeLookup(com.lotus.sametime.lookup.Resolver, boolean)
     */
    protected SametimeLookup(Resolver resolver, boolean onlyUnique, boolean m_useBlueGroupAdapter) {
        this(resolver, onlyUnique);
        // The false initializer of m_useBlueGroupAdapter runs inside the delegated constructor.
        // Assigning the flag after this() is what makes it stick.
        this.m_useBlueGroupAdapter = m_useBlueGroupAdapter;

    }

    /**
     * Creates a lookup using GroupContentGetter.
     * Adds a listener for the get group operation.
     *
     * @see #SametimeLookup(com.lotus.sametime.lookup.GroupContentGetter)
     */
    protected SametimeLookup(GroupContentGetter getter, boolean m_useBlueGroupAdapter) {
        this(getter);
        this.m_useBlueGroupAdapter = m_useBlueGroupAdapter;
    }

    @Override
    public void lookup(String name) {
        // Nothing is returned here. The outcome arrives later in resolved, resolveConflict or
        // resolveFailed.
        resolver.resolve(name);

    }

    @Override
    public void lookup(String[] names) {
        resolver.resolve(names);

    }

    @Override
    public void queryGroupContent(String groupId) {
        // With the flag set, the caller passes the short form. For example, "dev" becomes "cn=dev"
        // followed by the END template.
        if(m_useBlueGroupAdapter) {
            groupId = convertShortToLongGroupId(groupId);
        }
        // The community, name and description are left empty, so the query is keyed on the id
        // alone.
        STGroup group = new STGroup(new STId(groupId,""), "", "");
        groupContentGetter.queryGroupContent(group);

    }

    @Override
    public void setMaxResults(int n) {
        // Any value of zero or less means no cap. The cap is applied only in handleConflict, not
        // to single results or the onlyUnique path.
        maxResults = n;

    }

    @Override
    public synchronized void addLookupListener(LookupListener l) {
        // A new list is built and the reference swapped, so a notify already iterating keeps its
        // old snapshot. synchronized stops two concurrent adds from losing one. Adding the same
        // listener twice makes it notified twice.
        ArrayList tmp = (ArrayList)lookupListeners.clone();
        tmp.add(l);
        lookupListeners = tmp;

    }

    @Override
    public synchronized void removeLookupListener(LookupListener l) {
        // ArrayList.remove drops only the first equal entry. An unregistered listener leaves the
        // list unchanged.
        ArrayList tmp = (ArrayList)lookupListeners.clone();
        tmp.remove(l);
        lookupListeners = tmp;

    }


    @Override
    public synchronized void addGroupLookupListener(GroupLookupListener l) {
        // Same copy-and-swap pattern as addLookupListener, on the group content list.
        ArrayList tmp = (ArrayList)groupContentListeners.clone();
        tmp.add(l);
        groupContentListeners = tmp;

    }


    @Override
    public synchronized void removeGroupLookupListener(GroupLookupListener l) {
        ArrayList tmp = (ArrayList)groupContentListeners.clone();
        tmp.remove(l);
        groupContentListeners = tmp;

    }

    protected void notifyListeners(LookupEvent e) {
        // Clone the list so we can concurrently change the lookupListeners arraylist
        // while we are iterating over this collection.
        ArrayList toClone = (ArrayList)lookupListeners.clone();
        for (Iterator iter = toClone.iterator(); iter.hasNext();) {
            LookupListener listener = (LookupListener) iter.next();
            // A listener that throws is logged at INFO, and the remaining listeners still receive
            // the event.
            try {
                listener.handleLookupEvent(e);

            } catch(Throwable t) {
                // Add additional message info
                String s = NLS.bind(LogMessages.info_exNotifyingListener,
                        listener.getClass().getName(), e.getClass().getName());
                if (logger.isLoggable(Level.INFO)) {
                    logger.log(Level.INFO, s, t);
                }
            }
        }
    }
    protected void notifyListeners(GroupContentLookupEvent e) {
        // Clone the list so we can concurrently change the groupContentListeners arraylist
        // while we are iterating over this collection.
        ArrayList toClone = (ArrayList)groupContentListeners.clone();
        for (Iterator iter = toClone.iterator(); iter.hasNext();) {
            GroupLookupListener listener = (GroupLookupListener) iter.next();
            // As above, a failing group listener does not stop delivery to the others.
            try {
                listener.handleGroupContentLookupEvent(e);

            } catch(Throwable t) {
                // Add additional message info
                String s = NLS.bind(LogMessages.info_exNotifyingListener,
                        listener.getClass().getName(), e.getClass().getName());
                if (logger.isLoggable(Level.INFO)) {
                    logger.log(Level.INFO, s, t);
                }
            }
        }
    }

    /**
     * Maps Resolver callbacks to LookupEvent codes as used here. Code 1 carries matches, code 2
     * carries names with no usable match, and code 3 carries an ambiguous onlyUnique result.
     */
    private class ResolveAdapter implements ResolveListener {

        public ResolveAdapter() {
        }
        @Override
        public void resolved(ResolveEvent e) {

            STObject obj = e.getResolved();

            // Single unambiguous match. The unused array for the other kind is passed as null, not
            // as an empty array.
            if (obj instanceof STUser) {
                ContactInfo info = DirectoryContactsFactory.createContactInfo((STUser)obj, null);
                LookupEvent le = new LookupEvent(this,
                        1,
                        e.getName(),
                        new ContactInfo[]{info},
                        null);
                notifyListeners(le);
            }
            else if (obj instanceof STGroup) {
                STGroup group = (STGroup)obj;
                GroupInfo info = createGroupInfo(group);
                LookupEvent le = new LookupEvent(this,
                        1,
                        e.getName(),
                        null,
                        new GroupInfo[]{info});
                notifyListeners(le);

            } else {
                // A resolved object that is neither a user nor a group, null included, is reported
                // with code 2, the same as a failure.
                LookupEvent le = new LookupEvent(this,
                        2,
                        new String[]{e.getName()});
                notifyListeners(le);
            }

        }

        @Override
        public void resolveConflict(ResolveEvent e) {
            // Ambiguous results
            if (onlyUnique == true) {
                // The onlyUnique path ignores maxResults and reports every match.
                handleOnlyUniqueConflict(e);
            } else {
                handleConflict(e);
            }

        }

        /**
         * onlyUnique conflict handler.
         * Separate into contacts and groups, and issue RESOLVE_AMBIGUOUS event
         */
        private void handleOnlyUniqueConflict(ResolveEvent e) {
            // Both lists are sized to the full result count. Objects that are neither users nor
            // groups are skipped silently.
            ArrayList contacts = new ArrayList(e.getResolvedList().length);
            ArrayList groups = new ArrayList(e.getResolvedList().length);
            STObject[] objs = e.getResolvedList();
            for (int i = 0; i < objs.length; i++) {
                STObject obj = objs[i];

                if (obj instanceof STUser) {
                    contacts.add(DirectoryContactsFactory.createContactInfo((STUser)obj, null));
                }
                else if (obj instanceof STGroup) {
                    STGroup group = (STGroup)obj;
                    groups.add(createGroupInfo(group));
                }
            }
            // Unlike the single-result path, a kind with no matches yields an empty array rather
            // than null.
            ContactInfo matches[] = (ContactInfo[])contacts.toArray(new ContactInfo[contacts.size()]);
            GroupInfo groupMatches[] = (GroupInfo[])groups.toArray(new GroupInfo[groups.size()]);

            LookupEvent le = new LookupEvent(this,
                    3,
                    e.getName(),
                    matches,
                    groupMatches);
            notifyListeners(le);

        }

        private void handleConflict(ResolveEvent e) {

            // Worked cap: with maxResults 3 the loop reads only objs[0] through objs[2]. With 0 it
            // reads all entries.
            ArrayList contacts = new ArrayList(e.getResolvedList().length);
            ArrayList groups = new ArrayList(e.getResolvedList().length);
            STObject[] objs = e.getResolvedList();

            // if maxResults is greater than 0 then only look at the
            // first maxResults entries.
            for (int i = 0; i<objs.length && (maxResults<=0 || i<maxResults); i++) {
                STObject obj = objs[i];

                if (obj instanceof STUser) {
                    contacts.add(DirectoryContactsFactory.createContactInfo((STUser)obj, null));
                }
                else if (obj instanceof STGroup) {
                    STGroup group = (STGroup)obj;
                    groups.add(createGroupInfo(group));
                }
            }
            ContactInfo matches[] = (ContactInfo[])contacts.toArray(new ContactInfo[contacts.size()]);
            GroupInfo groupMatches[] = (GroupInfo[])groups.toArray(new GroupInfo[groups.size()]);

            // A capped, ambiguous result is reported with code 1, the same as a single match. The
            // cap counts skipped non-user, non-group entries too.
            LookupEvent le = new LookupEvent(this,
                    1,
                    e.getName(),
                    matches,
                    groupMatches);
            notifyListeners(le);

        }

        @Override
        public void resolveFailed(ResolveEvent e) {
            // _error is updated before listeners are notified, so getError() called from a
            // listener returns the current reason.
            _error = e.getReason();
            // Every failed name is reported in one event with code 2.
            LookupEvent le = new LookupEvent(this,
                    2,
                    e.getFailedNames());
            notifyListeners(le);
            String usernames[] = e.getFailedNames();
            // For names a and b this builds " a, b, " with a trailing separator. A null array
            // leaves a single space.
            String usernamestr = " ";

            if(usernames != null) {
                for(int i=0;i<usernames.length;i++) {
                    usernamestr += usernames[i] + ", ";
                }
            }
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, "Resolve for " + usernamestr + " failed with the following error: 0x" +
                    Integer.toHexString(e.getReason()));
            }
        }

    }

    private class GroupContentAdapter implements GroupContentListener {

        public GroupContentAdapter() {
        }
        @Override
        public void groupContentQueried(GroupContentEvent e) {

            if (logger.isLoggable(Level.FINE)) {
                String msg = NLS.bind(LogMessages.trace_groupquery_success,
                        new Object[]{e.getGroup().getId().getId(), e.getGroup().getId().getCommunityName(), e.getGroup().getName()});
                logger.log(Level.FINE, msg);
            }
            // gi stays null when the content is null. The event with code 2 is still sent,
            // carrying a null group.
            GroupInfoImpl gi = null;

            STObject[] children = e.getGroupContent();
            if (children != null) {
                // Create a ContactInfo based on the STUser and add to the GroupInfo
                gi = new GroupInfoImpl(e.getGroup().getName(), e.getGroup().getId().getId(),
                        null, "public", true);

                // Nested groups are added as non-expandable GroupInfo entries from
                // createGroupInfo. Other object kinds are skipped.
                for (int i = 0; i<children.length; i++) {
                    STObject child = children[i];
                    if (child instanceof STUser) {
                        gi.addMember(DirectoryContactsFactory.createContactInfo((STUser)child, null));
                    }
                    else if (child instanceof STGroup) {
                        gi.addMember(createGroupInfo((STGroup)child));
                    }

                }

            }
            GroupContentLookupEvent le = new GroupContentLookupEvent(this,
                    2,
                    gi);
            notifyListeners(le);

        }

        @Override
        public void queryGroupContentFailed(GroupContentEvent e) {
            // If a STGroup isn't available, return nulls
            STGroup g = e.getGroup();

            if (logger.isLoggable(Level.FINE)) {
                // The name falls back to "unknown" because the failed event may carry no group.
                String name = "unknown";
                if (g!= null) name = g.getName();
                String msg = NLS.bind(LogMessages.trace_groupquery_failed,
                        name, Integer.toString(e.getReason()));
                logger.log(Level.FINE, msg);
            }

            String groupId = null;
            String groupName = null;
            // With no group, the event carries a null id and name, but e.getReason() is still
            // passed on.
            if (g!=null) {
                groupId = g.getId().getId();
                groupName = e.getGroup().getName();
            }

            GroupContentLookupEvent le = new GroupContentLookupEvent(this,
                    1,
                    groupId,
                    groupName,
                    e.getReason());
            notifyListeners(le);
        }
    }

    /**
     * Shared by convertShortToLongGroupId and convertLongToShortGroupId, so the two stay inverses
     * of each other.
     */
    private final String IBM_GROUP_STR_TEMPLATE_START = "cn=";
    private final String IBM_GROUP_STR_TEMPLATE_END = ",ou=memberlist,ou=ibmgroups,o=ibm.com";

    /**
     * Set only by the two flag constructors. It switches both the id form and the group type.
     */
    private boolean m_useBlueGroupAdapter = false;
    /**
     * Return a GroupInfo associated with the STGroup.
     * @param g - STGroup for the desired object
     */
    private GroupInfo createGroupInfo(STGroup g) {
        // Create a GroupInfo from an STGroup.
        String displayName = g.getName();
        // With the flag set, the long id is shortened and the type becomes "external". Otherwise
        // the raw id and "public" are used.
        String id = null;
        if(m_useBlueGroupAdapter) {
            id = convertLongToShortGroupId(g.getId().getId());
        } else {
            id = g.getId().getId();
        }
        String desc = g.getDesc();

        String groupType = "public";
        if(m_useBlueGroupAdapter) {
            groupType = "external";
        }

        // Create a non-expandable group object
        GroupInfo gi = new GroupInfoImpl(displayName, id, desc, groupType, false);

        // The group is built without members. Its content must be fetched with queryGroupContent.
        return gi;
    }

    private String convertShortToLongGroupId(String id) {
        StringBuilder  strBuff = new StringBuilder();
        // No check is made on the input, so an id already in long form is wrapped a second time.
        strBuff.append(IBM_GROUP_STR_TEMPLATE_START).append(id);
        strBuff.append(IBM_GROUP_STR_TEMPLATE_END);

        return strBuff.toString();
    }

    private String convertLongToShortGroupId(String id) {
        // Worked case: for "cn=dev" followed by the END template, firstIndex is 3 and lastIndex is
        // 6, so substring(3, 6) gives "dev". An id that lacks either part is returned unchanged.
        if(id.startsWith(IBM_GROUP_STR_TEMPLATE_START) && id.endsWith(IBM_GROUP_STR_TEMPLATE_END)) {
            int lastIndex = id.indexOf(IBM_GROUP_STR_TEMPLATE_END);
            int firstIndex = IBM_GROUP_STR_TEMPLATE_START.length();
            return id.substring(firstIndex, lastIndex);
        }
        return id;
    }

    /**
     * Holds the sametime lookup error.
     */
    private int _error;

    @Override
    public int getError() {
        // Holds the reason from the most recent resolveFailed. It is 0 until a failure occurs and
        // is not cleared by later successes.
        return _error;
    }


}
