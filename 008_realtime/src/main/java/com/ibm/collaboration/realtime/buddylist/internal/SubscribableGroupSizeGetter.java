/*
 * Asks a community's directory service for the member counts of public groups and waits for the
 * answers. getGroupSizes starts one size lookup for all requested IDs. It then blocks the calling
 * thread on a listener adapter until every ID has a result or waitTimeout milliseconds pass, and
 * IDs still without a result get a SIZE_UNKNOWN entry. addGroupSize wraps that call for a single
 * group, and GroupSizeInfo is the minimal GroupInfo2 used for filled-in entries.
 */
package com.ibm.collaboration.realtime.buddylist.internal;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.contacts.search.DirectoryService2;
import com.ibm.collaboration.realtime.contacts.search.GroupInfo2;
import com.ibm.collaboration.realtime.contacts.search.GroupSizeLookup;
import com.ibm.collaboration.realtime.contacts.search.GroupSizeLookupEvent;
import com.ibm.collaboration.realtime.contacts.search.GroupSizeLookupListener;
import com.ibm.collaboration.realtime.contacts.search.Node;
import com.ibm.collaboration.realtime.directory.DirectoryUtil;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * A component to get group sizes from a subscribable directory server
 */
public class SubscribableGroupSizeGetter {
    
    private final static Logger logger = Logger.getLogger(SubscribableGroupSizeGetter.class.getName());
    /**
     * Passed to Object.wait, so it is in milliseconds: 150000 ms is two and a half minutes per
     * lookup.
     */
    public final static int WAIT_TIMEOUT_DEFAULT = 150000;  // 2min,30sec
    protected int waitTimeout = WAIT_TIMEOUT_DEFAULT;
    
    /**
     * Size reported for any group whose count could not be obtained.
     */
    protected int SIZE_UNKNOWN = -1;
    
    /**
     * Applies to lookups that start waiting after this call.
     */
    public void setWaitTimeout(int waitTimeout) {
        this.waitTimeout = waitTimeout;
    }
    
    public void addGroupSize(String communityId, GroupInfo2 groupInfo) {
        List pubGroupIds = new ArrayList();
        pubGroupIds.add(groupInfo.getId());
        List groupInfos = getGroupSizes(communityId, pubGroupIds);
        // Copies the size only when exactly one entry came back. A null result leaves the group at
        // SIZE_UNKNOWN; that happens with no community, no sign-in, no directory service or a
        // caught error.
        if (groupInfos != null && groupInfos.size() == 1) {
            GroupInfo2 gi2 = (GroupInfo2)groupInfos.get(0);
            groupInfo.setSize(gi2.getSize());
        } else {
            groupInfo.setSize(SIZE_UNKNOWN);
        }
    }

    public List<GroupInfo2> getGroupSizes(String communityId, List<String> pubGroupIds) {
        List groupInfos = null;
        
        CommunityInternal comm = CommunityUtil.getCommunity(communityId);
        if (comm == null) {
            // Returns null, not an empty list, when the community is unknown or its session is
            // absent or signed out, so callers must check for null.
            return null;
        }
        RtcSession session = comm.getRtcSession();
        if (session == null || session.isSignedIn() == false) {
            return groupInfos;
        }
        
        try {
            // The cast requires a directory that supports group size lookups. If the cast fails,
            // the catch below logs it and null is returned; a null service also leaves the result
            // null.
            DirectoryService2 contactSearchService = (DirectoryService2) DirectoryUtil.getDirectoryService(comm);
            if (contactSearchService != null) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, NLS.bind(LogMessages.runningGroupSizeLookup,
                            pubGroupIds,
                            comm.getHost()));
                }
                GroupSizeLookupAdapter adapter = new GroupSizeLookupAdapter(pubGroupIds);
                GroupSizeLookup lookup = contactSearchService.createGroupSizeLookup();
                // Registered before the query is sent, so events that arrive right away still
                // reach the adapter.
                lookup.addGroupSizeLookupListener(adapter);
                lookup.queryGroupSize(pubGroupIds.toArray(new String[pubGroupIds.size()]));
                // resultAvailable is checked while holding the adapter's lock, the same lock the
                // event handler uses, so a notification cannot slip in between the check and the
                // wait. After a timeout or interruption, whatever partial results exist are used.
                synchronized (adapter) {
                    if (!adapter.resultAvailable()) {
                        try {
                            adapter.wait(this.waitTimeout);
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Removing the listener stops later events from adding to the list that is
                // returned below.
                lookup.removeGroupSizeLookupListener(adapter);
                groupInfos = adapter.getGroupInfos();
                
                // Example: for IDs a, b and c with events only for a and c, b is appended with
                // SIZE_UNKNOWN. Every requested ID then has an entry, though b comes last rather
                // than in request order.
                if (groupInfos.size() != pubGroupIds.size()) {
                    // Add dummy entries for groups without size
                    Iterator it = pubGroupIds.iterator();
                    while (it.hasNext()) {
                        String pubGroupId = (String) it.next();
                        GroupInfo2 info = getGroupInfo(pubGroupId, groupInfos);
                        if (info == null) {
                            if (logger.isLoggable(Level.FINE)) {
                                logger.fine(NLS.bind(LogMessages.groupSizeMissing, pubGroupId));
                            }
                            groupInfos.add(new GroupSizeInfo(pubGroupId, SIZE_UNKNOWN));
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, e.getMessage(), e);
            }
        }
        
        return groupInfos;
    }

    private GroupInfo2 getGroupInfo(String pubGroupId, List groupInfos) {
        GroupInfo2 info = null;
        
        Iterator it = groupInfos.iterator();
        while (it.hasNext()) {
            GroupInfo2 groupInfo = (GroupInfo2) it.next();
            if (pubGroupId.equals(groupInfo.getId())) {
                info = groupInfo;
                break;
            }
        }
        
        return info;
    }
    
    /**
     * Collects one GroupInfo2 per lookup event and wakes the waiting caller when the count reaches
     * the number of IDs requested; it counts entries, not distinct IDs.
     */
    private class GroupSizeLookupAdapter implements GroupSizeLookupListener {
        List pubGroupIds;
        ArrayList groupInfos;

        GroupSizeLookupAdapter(List pubGroupIds) {
            this.pubGroupIds = pubGroupIds;
            groupInfos = new ArrayList(pubGroupIds.size());
        }

        public synchronized void handleGroupSizeLookupEvent(GroupSizeLookupEvent e) {
            String pubGroupId = e.getGroupId();
            // Failures are recorded as SIZE_UNKNOWN entries so they still count toward completion.
            // Events of any other type add nothing.
            switch (e.getType()) {
            case 1: // failed
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine(NLS.bind(LogMessages.groupSizeLookupFailed,
                            pubGroupId,
                            Integer.valueOf(e.getReason())));
                }
                GroupSizeInfo info = new GroupSizeInfo(pubGroupId, SIZE_UNKNOWN);
                groupInfos.add(info);
                break;
            case 2: // succeeded
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine(NLS.bind(LogMessages.groupSizeLookupSucceeded,
                            pubGroupId));
                }
                GroupInfo2 groupInfo = e.getGroupInfo();
                groupInfos.add(groupInfo);
                break;
            default:
                break;
            }
            
            // The method already holds this lock, so the inner block re-enters it; notifyAll
            // releases the caller waiting in getGroupSizes.
            if (groupInfos.size() == pubGroupIds.size()) {
                synchronized(this) {
                    this.notifyAll();
                }
            }
        }
        
        synchronized boolean resultAvailable() {
            if (groupInfos.size() == pubGroupIds.size()) {
                return true;
            } else {
                return false;
            }
        }
        /**
         * Returns the adapter's own list, which getGroupSizes then extends with filler entries.
         */
        List<GroupInfo2> getGroupInfos() {
            return groupInfos;
        }
    }

    
    /**
     * Carries only an ID and a size. Display name, description and members are empty, isExpanded
     * is false and the type is always "public".
     */
    class GroupSizeInfo implements GroupInfo2 {
        String id;
        int size;
        
        GroupSizeInfo(String pubGroupId, int size) {
            this.id = pubGroupId;
            this.size = size;
        }

        public String getId() {
            return id;
        }

        public String getDisplayName() {
            return null;
        }

        public void setDisplayName(String displayName) {}

        public String getDescription() {
            return null;
        }

        public boolean isExpanded() {
            return false;
        }

        public Node[] getMembers() {
            return null;
        }

        public String getGroupType() {
            return "public";
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }
        
    }
    
}
