/*
 * Finds a public group's size by fetching the group's contents from the community's directory and
 * counting its members, one group at a time. getGroupSizes, addGroupSizes and addGroupSize all
 * call getGroupSize. That method sends one content lookup, waits on a LookupAdapter for up to the
 * inherited waitTimeout, and returns the member count or SIZE_UNKNOWN. Unlike the parent's
 * version, getGroupSizes here returns a list even when the community is unavailable, with
 * SIZE_UNKNOWN entries.
 */
package com.ibm.collaboration.realtime.buddylist.internal;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.contacts.search.DirectoryService;
import com.ibm.collaboration.realtime.contacts.search.GroupContentLookup;
import com.ibm.collaboration.realtime.contacts.search.GroupContentLookupEvent;
import com.ibm.collaboration.realtime.contacts.search.GroupInfo;
import com.ibm.collaboration.realtime.contacts.search.GroupInfo2;
import com.ibm.collaboration.realtime.contacts.search.GroupLookupListener;
import com.ibm.collaboration.realtime.contacts.search.Node;
import com.ibm.collaboration.realtime.directory.DirectoryUtil;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * Gets group sizes by looking up the content of each group
 */
public class SubscribableGroupSizeGetter2 extends SubscribableGroupSizeGetter {
    private final static Logger logger = Logger.getLogger(SubscribableGroupSizeGetter2.class.getName());
    

    /**
     * Lookups run one after another, so with n groups the worst-case wait is n times waitTimeout.
     */
    public List<GroupInfo2> getGroupSizes(String communityId, List<String> pubGroupIds) {
    	List<GroupInfo2> groupInfos = new ArrayList<GroupInfo2>();
    	
    	for (String pubGroupId : pubGroupIds) {
				int size = getGroupSize(communityId, pubGroupId);
				GroupInfo2 groupInfo = new GroupSizeInfo(pubGroupId, size);
				groupInfos.add(groupInfo );
    	}
    	
    	return groupInfos;
    }

		/**
		 * Updates each given info in place rather than building a new list.
		 */
		public void addGroupSizes(String communityId, List<GroupInfo2> groupInfos) {
			for (GroupInfo2 groupInfo : groupInfos) {
				int size = getGroupSize(communityId, groupInfo.getId());
				groupInfo.setSize(size);
			}
		}

		public void addGroupSize(String communityId, GroupInfo2 groupInfo) {
			int size = getGroupSize(communityId, groupInfo.getId());
			groupInfo.setSize(size);
		}

		/**
		 * Each failure returns SIZE_UNKNOWN: an unknown community, no directory service, no lookup
		 * object, a failed or timed-out lookup, or null members. A logged-out session skips the
		 * lookup and also yields SIZE_UNKNOWN.
		 */
		private int getGroupSize(String communityId, String pubGroupId) {
			CommunityInternal comm = CommunityUtil.getCommunity(communityId);
        if (comm == null) {
            return SIZE_UNKNOWN;
        }
        
        int size = SIZE_UNKNOWN;
        
        RtcSession session = comm.getRtcSession();
        if (session != null && session.isSignedIn()) {
        	DirectoryService dirService = DirectoryUtil.getDirectoryService(comm);
        	if (dirService == null) {
        		return SIZE_UNKNOWN;
        	}
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, NLS.bind(LogMessages.runningGroupContentLookup,
                                                  pubGroupId,
                                                  comm.getHost()));
            }
        	
            LookupAdapter adapter = new LookupAdapter();
            GroupContentLookup lookup = dirService.createGroupContentLookup();
            if (lookup == null) {
            	return SIZE_UNKNOWN;
            }
            lookup.addGroupLookupListener(adapter);
            // Clears earlier state before the query so a stale result cannot end the wait.
            adapter.reset();
            lookup.queryGroupContent(pubGroupId);
            // The handler sets its flags before taking this lock to notify. A result that lands
            // between the check and the wait therefore still wakes this thread once wait releases
            // the lock.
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
            lookup.removeGroupLookupListener(adapter);
            GroupInfo groupInfo = adapter.getGroupContentInfo();
            if (groupInfo == null) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, NLS.bind(LogMessages.groupContentLookupFailed, pubGroupId));
                }
            	return SIZE_UNKNOWN;
            }
            Node[] children = groupInfo.getMembers();
            if (children != null) {
            	// Size is the number of member nodes the lookup returned; for example, three nodes
            	// give 3.
            	size = children.length;
            } else {
            	size = SIZE_UNKNOWN;
            }
        }

        return size;
		}
		/**
		 * Records one content lookup's outcome; the volatile fields let the waiting thread read
		 * them without holding the lock. A failure marks the result available but leaves the info
		 * null, which getGroupSize reads as SIZE_UNKNOWN.
		 */
		private class LookupAdapter implements GroupLookupListener
    {
        private volatile boolean _resultsAvailable = false;
        private volatile GroupInfo _groupContentInfo;
        
        public void handleGroupContentLookupEvent(GroupContentLookupEvent e)
        {
            switch (e.getType())
            {
                case 1: // failed
                    _resultsAvailable = true;
                    break;
                case 2: // succeeded
                    _groupContentInfo = e.getGroupInfo();
                    _resultsAvailable = true;
                    break;
            }
            
            synchronized (this)
            {
                this.notifyAll();
            }
        }
        
        public boolean resultAvailable() { return _resultsAvailable; }
        public GroupInfo getGroupContentInfo() { return _groupContentInfo; }
        public void reset() { _resultsAvailable = false; _groupContentInfo = null; }
    }
}
