/*
 * Collects public-group watch and ignore requests into a pending list and processes them in
 * batches on a delayed background system job. For each group, the job decides whether to subscribe
 * or unsubscribe and reports each decision to a single delegate as a subscription event. New work
 * arrives as a request, a policy-change message or an enablement property change, and each adds
 * work and calls scheduleGroupSubscriptionJob; the in-progress flag keeps one job scheduled at a
 * time, and done() reschedules if requests arrived meanwhile. The job reads the desired action
 * from each known group's subscription status rather than from the pending list, which it uses
 * only to find deleted groups before clearing it. When limits apply, groups are checked against
 * excluded names, enablement, a per-group size cap and the remaining contact-list space.
 */
package com.ibm.collaboration.realtime.buddylist.internal;

import com.ibm.collaboration.realtime.contacts.search.GroupInfo2;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorListener;
import com.ibm.collaboration.realtime.people.GroupSubscriptionDelegate;
import com.ibm.collaboration.realtime.people.GroupSubscriptionEvent;
import com.ibm.collaboration.realtime.people.GroupSubscriptionMgr;
import com.ibm.collaboration.realtime.people.SubscribableGroup;
import com.ibm.collaboration.realtime.people.SubscribableGroupSizeComparator;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Singleton that acts as the group subscription manager and also listens to its own job's
 * lifecycle and to message processor startup.
 */
public class BuddyListGroupSubscriptionMgr implements GroupSubscriptionMgr, IJobChangeListener, MessageProcessorListener {
    private static final Logger logger = Logger.getLogger(BuddyListGroupSubscriptionMgr.class.getName());
    //  Public group subscription request aggregation 
    private boolean isGroupSubJobInProgress;
    /**
     * Created lazily by the first scheduleGroupSubscriptionJob call; until then watch and ignore
     * requests only queue up, since they schedule only when this is non-null.
     */
    private GroupSubscriptionJob groupSubJob;
    /**
     * Groups touched since the last job run. The request methods lock the manager, while the job
     * and the property listener lock this list itself; duplicates are avoided only in the request
     * handlers.
     */
    private ArrayList<SubscribableGroup> pendingSubscriptionRequests = 
        new ArrayList<SubscribableGroup>();
    
    /**
     * Policy-change listener registered by doInit; stays null until the message processor has
     * started.
     */
    private MessageEventMgr messageEventMgr = null;
    
    private GroupSubscriptionDelegate groupSubDelegate;

    /**
     * Created when the class loads, so the constructor's message processor check runs at that
     * moment.
     */
    private static BuddyListGroupSubscriptionMgr groupSubMgr = new BuddyListGroupSubscriptionMgr();

    private BuddyListGroupSubscriptionMgr() {
        // If the message processor is already running, initialize now; otherwise defer doInit
        // until handleMessageProcessorEvent sees the start event.
        if (MessageProcessor.isStarted()) {
            doInit();
        }
        else {
            MessageProcessor.addMessageProcessorListener(this);
        }
    }
    
    /**
     * Only event type 1 triggers initialization; the listener removes itself first, so doInit runs
     * once from this path.
     */
    public void handleMessageProcessorEvent(MessageProcessorEvent mpe) {
        if (1 == mpe.getType()) {
            MessageProcessor.removeMessageProcessorListener(this);
            doInit();
        }
    }
    
    /**
     * Registers for PolicyChanged messages and, if the LimitContactListSize policy is already
     * cached for a logged-in default community, schedules the job at once. Scheduling also creates
     * the job, so later watch and ignore requests schedule themselves.
     */
    protected void doInit() {
        messageEventMgr = new MessageEventMgr();
        MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PolicyChanged, messageEventMgr);
        
        // If the default community is logged in and contactlist size policy exists, 
        // make the pending subscription request.
        if (CommunityUtil.isDefaultCommunityLoggedIn()) {
            Map policies = PolicyCache.getInstance().getPolicies(CommunityUtil.getDefaultCommunityId());
            if ((null != policies) && (null != (Policy) policies.get("LimitContactListSize"))) {    
                
                if (logger.isLoggable(Level.FINEST))
                    logger.finest(LogMessages.schedulingGroupSubJobHadPolicy);
                scheduleGroupSubscriptionJob();
            }
        }
    }

    public static BuddyListGroupSubscriptionMgr getInstance() {
        return groupSubMgr;
    }
    
    /**
     * Only the first non-null delegate is kept; later calls are ignored. It must be set before any
     * event fires, because fireSubscriptionEvent calls it without a null check.
     */
    public void setGroupSubscriptionDelegate(GroupSubscriptionDelegate groupSubDelegate) {
        if (this.groupSubDelegate == null)
            this.groupSubDelegate = groupSubDelegate;
    }
    
    /**
     * Requests for default-community groups, or for any group when secondary subscriptions are
     * limited, are queued and marked pending; other requests bypass the job and reach the delegate
     * at once as event 1. A group already queued is left as is, so repeat requests before the job
     * runs have no effect.
     */
    public synchronized void handleWatchRequest(final SubscribableGroup sg) {
        // Handle watch request based on public group watch preference.
        if (CommunityUtil.isDefaultCommunity(sg.getCommunityId()) ||
                ImHub.getDefault().limitSecondaryPublicGroupSubscriptions()) {
            if (!pendingSubscriptionRequests.contains(sg)) {
                if (logger.isLoggable(Level.FINEST))
                    logger.finest(NLS.bind(LogMessages.addingGroupToPendingWatchRequests, sg)); 

                pendingSubscriptionRequests.add(sg);
                // Each queued watch attaches a listener that requeues the group when its
                // enablement property changes.
                sg.addPropertyChangeListener(new SubscribableGroupListener());
                sg.setSubscriptionStatus(SubscribableGroup.STATUS_SUBSCRIPTION_PENDING);
                sg.setSubscriptionStatusMessage(Messages.pubGroupWatchPending);
                
                // Before the job exists nothing is scheduled; the request waits until doInit, a
                // policy change or an enablement change first schedules it.
                if (null != groupSubJob) {
                    scheduleGroupSubscriptionJob();
                }
            }
        } else {
            fireSubscriptionEvent(1, sg);
        }
    }
    
    /**
     * Counterpart of handleWatchRequest for cancelling: the group is marked cancel-pending so the
     * job's unsubscribe pass picks it up, and outside the limited case event 2 goes straight to
     * the delegate.
     */
    public synchronized void handleIgnoreRequest(final SubscribableGroup sg) {
        // Handle ignore request based on public group sub preference.
        if (CommunityUtil.isDefaultCommunity(sg.getCommunityId()) ||
                ImHub.getDefault().limitSecondaryPublicGroupSubscriptions()) {
            if (!pendingSubscriptionRequests.contains(sg)) {
                pendingSubscriptionRequests.add(sg);
                if (logger.isLoggable(Level.FINEST))
                    logger.finest(NLS.bind(LogMessages.addingGroupToPendingIgnoreRequests, sg)); 
                sg.setSubscriptionStatus(SubscribableGroup.STATUS_CANCEL_SUBSCRIPTION_PENDING);
                // Only groups of an offline community get a status message here; the others keep
                // their current message.
                if (!isCommunityLoggedIn(sg)) {
                    sg.setSubscriptionStatusMessage(NLS.bind(Messages.pubGroupCannotBeWatchedOffline, sg.getName()));   
                }
                if (null != groupSubJob) {
                    scheduleGroupSubscriptionJob();
                }
            }
        } else {
            fireSubscriptionEvent(2, sg);
        }
    }
    
    
    /**
     * Called from MessageEventMgr when the default community's LimitContactListSize policy
     * changes; this may be the call that first creates the job.
     */
    private synchronized void handleLimitContactListSizePolicyEvent(MessageEvent me) {
        if (logger.isLoggable(Level.FINEST))
            logger.finest(LogMessages.schedulingGroupSubJobGotPolicy);
        scheduleGroupSubscriptionJob();
    }
    
    /**
     * Creates the job on first use, then schedules it only if no run is scheduled or running and
     * requests are pending. The delay comes from the imhub preference
     * publicGroupSubscriptionJobDelay, 2000 ms by default, so requests arriving within that window
     * are handled by one run.
     */
    public synchronized void scheduleGroupSubscriptionJob() {
        if (groupSubJob == null) {
            groupSubJob = new GroupSubscriptionJob();
            groupSubJob.addJobChangeListener(this);
        }

        if (!isGroupSubJobInProgress) {
            if (pendingSubscriptionRequests.size() > 0) {
                long delay = Platform.getPreferencesService()
                        .getLong("com.ibm.collaboration.realtime.imhub", "publicGroupSubscriptionJobDelay", 2000L, null);
                if (logger.isLoggable(Level.FINEST))
                    logger.finest(NLS.bind(LogMessages.schedulingGroupSubJob, Long.valueOf(delay))); 
                groupSubJob.schedule(delay);
                // Set when the job is scheduled, not when it starts, so calls during the delay do
                // not schedule it again; done() clears it.
                isGroupSubJobInProgress = true;
            } else {
                if (logger.isLoggable(Level.FINEST))
                    logger.finest(LogMessages.notSchedGroupSubJobNoPendingSubs);
            }
        } else {
            if (logger.isLoggable(Level.FINEST))
                logger.finest(LogMessages.notSchedGroupSubJobAlreadyInProgress);
        }
    }
    
    private boolean isCommunityLoggedIn(SubscribableGroup sg) {
        return CommunityUtil.getCommunity(sg.getCommunityId()).isLoggedIn();
    }
    
    private String getCommunityAlias(SubscribableGroup sg) {
        return CommunityUtil.getCommunity(sg.getCommunityId()).getAlias();
    }
    
    /**
     * Groups are split by community, and the default community is handled first: it is removed
     * from the map, so the loop below covers only secondary communities. Each per-community call
     * does its own size lookup and re-reads the contact-list total and limits.
     */
    private void watchSubscribableGroups(ArrayList<SubscribableGroup> groups) {
        HashMap<String, ArrayList<SubscribableGroup>> groupsByCommunityId = getSubscribableGroupsByCommunity(groups);
        ArrayList<SubscribableGroup> defaultCommunityPublicGroups = 
            groupsByCommunityId.remove(CommunityUtil.getDefaultCommunityId());
        // When no default-community group is pending this list is null, and
        // watchPublicGroupsByCommunity returns early.
        watchPublicGroupsByCommunity(CommunityUtil.getDefaultCommunityId(), defaultCommunityPublicGroups);
        if (groupsByCommunityId.size() > 0) {
            Set communityIds = groupsByCommunityId.keySet();
            for (Iterator i = communityIds.iterator(); i.hasNext();) {
                String communityId = (String) i.next();
                watchPublicGroupsByCommunity(communityId, groupsByCommunityId.get(communityId));
            }
        }
    }
    
    /**
     * Buckets groups by community id, keeping the input order inside each bucket; each bucket is
     * sized for the whole input.
     */
    private HashMap<String, ArrayList<SubscribableGroup>> getSubscribableGroupsByCommunity(ArrayList<SubscribableGroup> groups) {
        HashMap result = new HashMap(groups.size());
        for (Iterator<SubscribableGroup> i = groups.iterator(); i.hasNext();) {
            SubscribableGroup sg = i.next();
            String communityId = sg.getCommunityId();
            ArrayList<SubscribableGroup> groupsForCommunity= (ArrayList<SubscribableGroup>) result.get(communityId);
            if (null == groupsForCommunity) {
                groupsForCommunity = new ArrayList(groups.size());
                result.put(communityId, groupsForCommunity);                
            }
            groupsForCommunity.add(sg);            
        }
        return result;
    }
    
    /**
     * Decides, for one community, which groups may be watched. It fetches sizes from the
     * community's size getter, stores them on the groups and sorts them with the size comparator.
     * It then classifies each group, and finally fires event 1 for the permitted groups and event
     * 2 for the refused ones. Contact-list space is consumed in sorted order, so which groups fit
     * depends on that order.
     */
    private void watchPublicGroupsByCommunity(String communityId, ArrayList<SubscribableGroup> groups) {
        if ((null == groups) || (groups.size() == 0))
            return;

        List<GroupInfo2> groupSizes = SubscribableGroupSizeGetterFactory.getPublicGroupSizeGetter(communityId)
                .getGroupSizes(communityId, getSubscribableGroupIds(groups));        
        // Add size information to each group object.
        addSizeInfo(groupSizes, groups);
        // Sort the public group by their sizes.
        sortPublicGroupsBySize(groups);

        ArrayList<SubscribableGroup> watchPermittedGroups = 
            new ArrayList<SubscribableGroup>(groups.size());
        ArrayList<SubscribableGroup> watchNotPermittedGroups = 
            new ArrayList<SubscribableGroup>(groups.size());
        
        // Get the public groups which cannot be watched
        List<String> excludedGroupNames = ImHub.getDefault().getExcludedPublicGroupNames();
        // Running total that starts at the current contact-list size and grows by each group
        // admitted under the contact-list policy.
        int cListSize = BuddyListSizeHelper.getInstance().getTotalContactListSize();
        int cListLimit = BuddyListSizeHelper.getInstance().getContactListSizeLimit();
        // A group size limit of zero or less means no per-group cap in the checks below.
        int groupSizeLimit = ImHub.getDefault().getMaxPublicGroupSize();

        for (Iterator<SubscribableGroup> i = groups.iterator(); i.hasNext();) {
            SubscribableGroup sg = i.next();
            
            // Excluded names are refused when limits apply to this community; otherwise the
            // exclusion is ignored and the group is admitted.
            if (excludedGroupNames.contains(sg.getName())) {
                // Excluded groups in secondary communities are still watched
                // when secondary subscriptions are not limited.
                if (CommunityUtil.isDefaultCommunity(communityId)
                    || ImHub.getDefault().limitSecondaryPublicGroupSubscriptions()) {
                    //  This group cannot be watched
                    sg.setSubscriptionStatusMessage(NLS.bind(Messages.pubGroupCannotBeWatchedExcluded, sg.getName()));
                    watchNotPermittedGroups.add(sg);
                } else {
                    //  This group can be watched
                    sg.setSubscriptionStatusMessage(NLS.bind(Messages.pubGroupIsWatched, sg.getName()));
                    watchPermittedGroups.add(sg);
                }

            } else if (!sg.isSubscriptionEnabled()) {
                // This group cannot be watched.  It is disabled classifications or groups
                sg.setSubscriptionStatusMessage(NLS.bind(Messages.pubGroupCannotBeWatchedDisabled, sg.getName()));
                watchNotPermittedGroups.add(sg);

            } else if (BuddyListSizeHelper.getInstance().limitContactListSize()) {
                
                // Size and space limits apply only to default-community groups, or to all groups
                // when secondary limiting is on; otherwise the group is admitted without counting
                // toward the total.
                if (CommunityUtil.isDefaultCommunity(communityId)
                    || ImHub.getDefault().limitSecondaryPublicGroupSubscriptions()) {
                    // This means the policy contactlistsize exists.
                    int groupSize = sg.getSize();
                    
                    // Only a positive size can be checked against limits. Zero means no members
                    // and a negative value means the size is unknown, and both are refused.
                    if (groupSize > 0) {
                        // The group size is known and we have to take 
                        // into account the maximum group size:
                        if (groupSize > groupSizeLimit && groupSizeLimit > 0) {
                            // The per-group cap is checked before the space check, so an oversized
                            // group is refused even if the list has room.
                            sg.setSubscriptionStatusMessage(NLS.bind(Messages.pubGroupCannotBeWatchedExceedsGroupSizeLimit, 
                                new Object[] {sg.getName(), Integer.valueOf(groupSizeLimit) }));
                            watchNotPermittedGroups.add(sg);
                        } else if (groupSize + cListSize > cListLimit) {
                            //  This group cannot be watched - no space available in the contact list
                            sg.setSubscriptionStatusMessage(NLS.bind(Messages.pubGroupCannotBeWatchedExceedsContactSizeLimit, 
                                new Object[] { sg.getName(), Integer.valueOf(cListLimit)}));
                            watchNotPermittedGroups.add(sg);
                        } else {
                            //  This group can be watched
                            sg.setSubscriptionStatusMessage(NLS.bind(Messages.pubGroupIsWatched, sg.getName()));
                            watchPermittedGroups.add(sg);
                            // Example: with a contact list of 180 and a limit of 200, a group of
                            // 15 fits (195) and raises the total to 195, so a following group of
                            // 10 is refused because 205 exceeds 200.
                            cListSize = cListSize + groupSize;
                        }
                    } else {
                        // This group cannot be watched because it is empty or its size is unknown.
                        watchNotPermittedGroups.add(sg);
                        if (groupSize == 0) {
                            sg.setSubscriptionStatusMessage(NLS.bind(Messages.pubGroupCannotBeWatchedContainsNoMembers, sg.getName()));
                        } else {
                            sg.setSubscriptionStatusMessage(NLS.bind(Messages.pubGroupCannotBeWatchedSizeUnknown, sg.getName()));
                        }
                    }
                } else {
                    sg.setSubscriptionStatusMessage(NLS.bind(Messages.pubGroupIsWatched, sg.getName()));
                    watchPermittedGroups.add(sg);
                }
            } else {
                // No contactlistsize policy
                if (groupSizeLimit > 0) {
                    // Group size limit policy exists 
                    if (sg.getSize() > groupSizeLimit) {
                        // Without a contact-list policy only the per-group cap applies, and it
                        // refuses only default-community groups or, when secondary limiting is on,
                        // any group.
                        if (CommunityUtil.isDefaultCommunity(communityId)
                            || ImHub.getDefault().limitSecondaryPublicGroupSubscriptions()) {
                            sg.setSubscriptionStatusMessage(NLS.bind(Messages.pubGroupCannotBeWatchedExceedsGroupSizeLimit, 
                                new Object[] {sg.getName(), Integer.valueOf(groupSizeLimit) }));
                            watchNotPermittedGroups.add(sg);
                        } else {
                            //  This group can be watched
                            sg.setSubscriptionStatusMessage(NLS.bind(Messages.pubGroupIsWatched, sg.getName()));
                            watchPermittedGroups.add(sg);
                        }
                    } else {
                        // This group can be watched
                        sg.setSubscriptionStatusMessage(NLS.bind(Messages.pubGroupIsWatched, sg.getName()));
                        // Groups at or under the cap are admitted, including empty ones and those
                        // of unknown (negative) size.
                        watchPermittedGroups.add(sg);
                    }
                } else {
                    sg.setSubscriptionStatusMessage(NLS.bind(Messages.pubGroupIsWatched, sg.getName()));
                    watchPermittedGroups.add(sg);
                }
            }
        }

        // Admitted groups are reported before refused ones, and each group gets its own event.
        if (watchPermittedGroups.size() > 0) {
            fireSubscriptionEvents(1, watchPermittedGroups);
        }
        
        if (watchNotPermittedGroups.size() > 0) {
            fireSubscriptionEvents(2, watchNotPermittedGroups);
        }
        
    }

    /**
     * Ids in the same order as the groups, passed to the size getter.
     */
    private ArrayList<String> getSubscribableGroupIds(ArrayList<SubscribableGroup> groups) {
        ArrayList<String> result = new ArrayList<String>();
        for (Iterator<SubscribableGroup> i=groups.iterator(); i.hasNext();) {
            SubscribableGroup sg = i.next();
            result.add(sg.getSubscribableGroupId());
        }
        return result;
    }
    
    /**
     * Copies each matching size onto its group by id using a nested search. A group missing from
     * the size list keeps whatever size it already had, and null inputs leave all sizes unchanged.
     */
    private void addSizeInfo(List<GroupInfo2> sizeInfoList, List<SubscribableGroup> groups) {
        if ((null == sizeInfoList) || (null == groups)) 
            return;
        
        for (Iterator<SubscribableGroup> i=groups.iterator(); i.hasNext();) {
            SubscribableGroup group = i.next();
            for (Iterator<GroupInfo2> j=sizeInfoList.iterator(); j.hasNext();) {
                GroupInfo2 sizeInfo = j.next();
                if (group.getSubscribableGroupId().equals(sizeInfo.getId())) {
                    group.setSize(sizeInfo.getSize());
                    break;
                }
            }            
        }
    }
    
    private void sortPublicGroupsBySize(ArrayList<SubscribableGroup> groups) {
        Collections.sort(groups, SubscribableGroupSizeComparator.getInstance());
    }
    
    public void aboutToRun(IJobChangeEvent event) {}

    public void awake(IJobChangeEvent event) {}

    /**
     * Runs when the job finishes: clears the in-progress flag and reschedules if requests were
     * queued while it ran, since those were added after the job cleared the list.
     */
    public synchronized void done(IJobChangeEvent event) {
        isGroupSubJobInProgress = false;
        if (pendingSubscriptionRequests.size() > 0) {
            if (logger.isLoggable(Level.FINEST))
                logger.finest(LogMessages.groupSubJobDoneRescheduling);
            scheduleGroupSubscriptionJob();
        } else {
            if (logger.isLoggable(Level.FINEST))
                logger.finest(LogMessages.groupSubJobDoneNotRescheduling);
        }
    }

    public void running(IJobChangeEvent event) {}

    public void scheduled(IJobChangeEvent event) {}

    public void sleeping(IJobChangeEvent event) {}

    /**
     * Null or empty lists fire nothing.
     */
    private void fireSubscriptionEvents(int subEvent, ArrayList<SubscribableGroup> groups) {
         if ((null == groups) || (groups.size() <= 0))
             return;
         
        for (Iterator<SubscribableGroup> i = groups.iterator(); i.hasNext();) {
            SubscribableGroup sg = i.next();
            fireSubscriptionEvent(subEvent, sg);
        }
    }

    /**
     * Each event carries this manager as its source and is handed directly to the delegate on the
     * calling thread.
     */
    private void fireSubscriptionEvent(int subEvent, SubscribableGroup sg) {
        GroupSubscriptionEvent gse = new GroupSubscriptionEvent(this, subEvent, sg);
        groupSubDelegate.handleGroupSubscriptionEvent(gse);
    }

    /**
     * Background system job that runs one batch, handling unsubscribes first and then
     * subscriptions, both based on group statuses.
     */
    private class GroupSubscriptionJob extends Job {

        GroupSubscriptionJob() {
            super("GroupSubscriptionJob");
            setSystem(true); // not shown to the user
        }

        /**
         * Takes and clears the pending list under its lock, noting which queued groups no longer
         * exist. If there are cancel-pending or deleted groups, it fires event 2 for the
         * cancellations. It then marks every not-subscribed, enabled group of a logged-in
         * community as pending, so the subscribe pass reconsiders groups that may now fit. Finally
         * it collects all pending groups and hands them to handlePendingSubcribes.
         */
        protected IStatus run(IProgressMonitor monitor) {
            ArrayList<SubscribableGroup> unsubscribes = null;
            ArrayList<SubscribableGroup> deletedGroups = null;
            synchronized (pendingSubscriptionRequests) {
                // Deleted groups must be found before clearing, since the list is their only
                // record; they are not reported themselves but trigger the re-evaluation pass.
                deletedGroups = getDeletedGroups();
                pendingSubscriptionRequests.clear();
            }
            unsubscribes = getPendingUnsubcribes();
            if ((unsubscribes.size() > 0)
                 || (null != deletedGroups && deletedGroups.size() > 0)) {
                fireSubscriptionEvents(2, unsubscribes);
                // Statuses are read after the ignore events are fired, so any status change the
                // delegate makes while handling them is seen here.
                for (Iterator<SubscribableGroup> i = getUnsubscribedGroups().iterator(); i
                        .hasNext();) {
                    SubscribableGroup sg = i.next();
                    if ((sg.isSubscriptionEnabled()) && (isCommunityLoggedIn(sg))) {
                        sg.setSubscriptionStatus(SubscribableGroup.STATUS_SUBSCRIPTION_PENDING);
                    }
                }
            }
            ArrayList<SubscribableGroup> subscribes = getPendingSubscribes();
            if (subscribes.size() > 0) {
                handlePendingSubcribes(subscribes);
            }
            return Status.OK_STATUS;
        }

        /**
         * Splits groups by whether their community is logged in. Online groups go through
         * watchSubscribableGroups when public group subscriptions are limited, or are all reported
         * as event 1 otherwise. Offline groups are reset to not subscribed with an offline message
         * and get no event.
         */
        private void handlePendingSubcribes(ArrayList<SubscribableGroup> pendingSubscribes) {
            ArrayList<SubscribableGroup> onlineComMembers = new ArrayList<SubscribableGroup>(
                    pendingSubscribes.size());
            ArrayList<SubscribableGroup> offlineComMembers = new ArrayList<SubscribableGroup>(
                    pendingSubscribes.size());
            for (Iterator<SubscribableGroup> i = pendingSubscribes.iterator(); i.hasNext();) {
                SubscribableGroup sg = i.next();
                if (isCommunityLoggedIn(sg)) {
                    onlineComMembers.add(sg);
                } else {
                    offlineComMembers.add(sg);
                    if (logger.isLoggable(Level.FINEST))
                        logger.finest(NLS.bind(LogMessages.skippingPendingPubGroupSubNotLoggedIn, 
                            sg.getName(), getCommunityAlias(sg))); 
                }
            }
            if (onlineComMembers.size() > 0) {
                if (ImHub.getDefault().limitPublicGroupSubscriptions()) {
                    // These three values are read only for the log line; watchSubscribableGroups
                    // reads its own limits.
                    String groupNames = ImHub.getDefault().getExcludedPublicGroups();
                    int groupSize = ImHub.getDefault().getMaxPublicGroupSize();
                    int maxBuddies = BuddyListSizeHelper.getInstance().getContactListSizeLimit();  
                    if (logger.isLoggable(Level.FINEST))
                        logger.finest(NLS.bind(LogMessages.pubGroupPropertyReport, 
                                new Object[] { Integer.valueOf(maxBuddies), Integer.valueOf(groupSize), groupNames, pendingSubscribes})); 
                    watchSubscribableGroups(onlineComMembers);
                } else {
                    if (logger.isLoggable(Level.FINEST))
                        logger.finest(NLS.bind(LogMessages.noPubGroupSubLimit, pendingSubscribes));
                    fireSubscriptionEvents(1, onlineComMembers);
                }
            } else {
                if (logger.isLoggable(Level.FINEST))
                    logger.finest(LogMessages.noOnlineCommsForWatchableGroups); 
            }
            if (offlineComMembers.size() > 0) {
                for (Iterator<SubscribableGroup> i = offlineComMembers.iterator(); i
                        .hasNext();) {
                    SubscribableGroup sg = i.next();
                    sg
                            .setSubscriptionStatus(SubscribableGroup.STATUS_NOT_SUBSCRIBED);
                    sg.setSubscriptionStatusMessage(NLS.bind(Messages.pubGroupCannotBeWatchedOffline, sg.getName()));  
                }
            }
        }

        /**
         * Scans every known group, not just the queued ones, for the cancel-pending status.
         */
        private ArrayList<SubscribableGroup> getPendingUnsubcribes() {
            List<SubscribableGroup> allGroups = GroupUtil.getAllSubscribableGroups();
            ArrayList<SubscribableGroup> unsubscribes = new ArrayList(allGroups.size());
            for (Iterator<SubscribableGroup> i = allGroups.iterator(); i.hasNext();) {
                SubscribableGroup sg = i.next();
                if (SubscribableGroup.STATUS_CANCEL_SUBSCRIPTION_PENDING == sg
                        .getSubscriptionStatus()) {
                    unsubscribes.add(sg);
                }
            }
            return unsubscribes;
        }

        /**
         * Scans every known group for the pending status, which includes groups the re-evaluation
         * pass in run just marked.
         */
        private ArrayList<SubscribableGroup> getPendingSubscribes() {
            List<SubscribableGroup> allGroups = GroupUtil.getAllSubscribableGroups();
            ArrayList<SubscribableGroup> subscribes = new ArrayList(allGroups.size());
            for (Iterator<SubscribableGroup> i = allGroups.iterator(); i.hasNext();) {
                SubscribableGroup sg = i.next();
                if (SubscribableGroup.STATUS_SUBSCRIPTION_PENDING == sg
                        .getSubscriptionStatus()) {
                    subscribes.add(sg);
                }
            }
            return subscribes;
        }
        
        /**
         * Queued groups absent from the full group list, found with contains; must run before the
         * pending list is cleared.
         */
        private ArrayList<SubscribableGroup> getDeletedGroups() {
            ArrayList<SubscribableGroup> deleted = new ArrayList();
            List<SubscribableGroup> allGroups = GroupUtil
                    .getAllSubscribableGroups();
            for (Iterator<SubscribableGroup> i = pendingSubscriptionRequests
                    .iterator(); i.hasNext();) {
                SubscribableGroup sg = i.next();
                if (!allGroups.contains(sg)) {
                    deleted.add(sg);
                }
            }
            return deleted;
        }

        /**
         * All groups currently not subscribed, the candidates for re-evaluation after
         * unsubscribes.
         */
        private ArrayList<SubscribableGroup> getUnsubscribedGroups() {
            List<SubscribableGroup> allGroups = GroupUtil
                    .getAllSubscribableGroups();
            ArrayList<SubscribableGroup> unsubscribed = new ArrayList(allGroups.size());
            for (Iterator<SubscribableGroup> i = allGroups.iterator(); i.hasNext();) {
                SubscribableGroup sg = i.next();
                if (SubscribableGroup.STATUS_NOT_SUBSCRIBED == sg
                        .getSubscriptionStatus()) {
                    unsubscribed.add(sg);
                }
            }
            return unsubscribed;
        }
    }

    /**
     * Listens for policy changes; only a LimitContactListSize change on the default community's
     * connection schedules the job.
     */
    private class MessageEventMgr extends MessageEventAdapter {
        public boolean handleMessageEvent(MessageEvent mEvent) {
            boolean handled = false;
            if (mEvent.matches(MessageEventConstants.PolicyChanged)) {
                String policyKey = (String) mEvent
                        .getProperty("policyKey");
                
                if (CommunityUtil.isDefaultCommunity((String) mEvent.getProperty("connectionUID")) &&
                    "LimitContactListSize".equals(policyKey)) {
                    handleLimitContactListSizePolicyEvent(mEvent);
                }
                // Every PolicyChanged message is reported as handled, including ones that
                // scheduled nothing.
                handled = true;
            }

            return handled;
        }
    }

    /**
     * Requeues a group when its pubGroupSubscriptionEnablement property changes: disabling marks
     * it cancel-pending and enabling marks it pending, then the job is scheduled.
     */
    private class SubscribableGroupListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals(
                    "pubGroupSubscriptionEnablement")) {
                SubscribableGroup sg = (SubscribableGroup) evt.getSource();
                if (!((Boolean) evt.getNewValue()).booleanValue()) {
                    sg.setSubscriptionStatus(SubscribableGroup.STATUS_CANCEL_SUBSCRIPTION_PENDING);
                    sg.setSubscriptionStatusMessage(NLS.bind(Messages.pubGroupCannotBeWatchedDisabled, sg.getName()));   
                } else {
                    sg.setSubscriptionStatus(SubscribableGroup.STATUS_SUBSCRIPTION_PENDING);
                    sg.setSubscriptionStatusMessage(Messages.pubGroupWatchPending);
                }

                // Locks the list itself rather than the manager and adds without a duplicate
                // check, so the same group may appear more than once.
                synchronized (pendingSubscriptionRequests) {
                    pendingSubscriptionRequests.add(sg);
                }
                // Creates the job if needed and schedules it unless a run is already scheduled or
                // running, in which case done() picks up this group.
                scheduleGroupSubscriptionJob();
            }
        }
    }

}
