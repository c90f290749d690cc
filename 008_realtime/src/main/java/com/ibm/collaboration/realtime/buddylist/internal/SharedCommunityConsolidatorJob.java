/*
 * Removes from the buddy list the people and public groups that also appear under another
 * community tied to the same account, keeping the copy from one preferred community. run first
 * picks that target community and collects the IDs of the other associated communities. It then
 * walks the private groups to drop duplicate people and scans all public groups to drop duplicate
 * groups. Both passes set the shared saveBuddyList flag when they find anything, and run reads it
 * only after both have finished, so the list is saved once and only when something changed.
 */
package com.ibm.collaboration.realtime.buddylist.internal;

import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.buddylist.BuddyListService;
import com.ibm.collaboration.realtime.buddylist.BuddyListServiceUtil;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.PublicGroup;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Removes buddies/groups shared by multiple 
 * communities.
 */
public class SharedCommunityConsolidatorJob extends Job {

    /**
     * Community whose associated communities are examined; it is also the fallback target when
     * none of them is logged in.
     */
    private final String communityId;
    /**
     * Set by either removal pass when it finds at least one duplicate, and read by run once both
     * passes are done.
     */
    private boolean saveBuddyList = false;

    /**
     * @param communityId
     */
    public SharedCommunityConsolidatorJob(String communityId) {
        super("SharedCommunityConsolidatorJob");
        this.communityId = communityId;
    }

    protected IStatus run(IProgressMonitor monitor) {
        
        // Associated communities are looked up again from the chosen target rather than from
        // communityId, so the other IDs are relative to the community that wins.
        final String targetCommunityId = getTargetCommunityId();
        final ArrayList otherCommunityIds = new ArrayList();
        final CommunityInternal[] associatedCommunities = CommunityUtil
                .getAssociatedCommunities(targetCommunityId);
        for (CommunityInternal community : associatedCommunities) {
            // Every associated community except the target goes in this list; isDupe treats
            // membership here as the mark of a copy to drop.
            if (!community.getId().equals(targetCommunityId)) {
                otherCommunityIds.add(community.getId());
            }
        }

        final BuddyListService buddyListService = BuddyListServiceUtil
                .getBuddyListService();
        final BuddyList buddyList = buddyListService.getBuddyList();
        
        // People are pruned first, walking only private groups; the group pass then looks only at
        // public groups.
        removeDuplicatePeople(buddyList, targetCommunityId, otherCommunityIds);
        removeDuplicateGroups(buddyList, targetCommunityId, otherCommunityIds);
        
        if (saveBuddyList) {
            buddyListService.saveBuddyList(true);
        }
        return Status.OK_STATUS;
    }

    /**
     * Find the best community to prioritize over the rest that this community 
     * shares with.
     * 
     * @return the ID of the best community to prioritize
     */
    private String getTargetCommunityId() {
        String targetCommunityId = null;
        final CommunityInternal[] associatedCommunities = CommunityUtil
                .getAssociatedCommunities(communityId);
        for (int i = 0; i < associatedCommunities.length; i++) {
            CommunityInternal community = associatedCommunities[i];
            // A logged-in default community wins at once. Otherwise the last logged-in community
            // in array order is kept: with A logged in, B logged in and C logged out, none of them
            // default, B is chosen.
            if (CommunityUtil.isDefaultCommunity(community.getId())
                    && community.isLoggedIn()) {
                targetCommunityId = community.getId();
                break;
            } else if (community.isLoggedIn()) {
                targetCommunityId = community.getId();
            }
        }
        
        // With no logged-in associated community, the job's own community is used as the target
        // even if it is logged out.
        if (targetCommunityId == null) {
            targetCommunityId = communityId;
        }
        
        return targetCommunityId;
    }

    /*
     * Removes public groups of other communities that duplicate a public group
     * of the target community.
     */
    private void removeDuplicateGroups(BuddyList buddyList, String targetCommunityId, List otherCommunityIds) {
        
        final PublicGroup[] allPublicGroups = buddyList.getAllPublicGroups();
        
        // Keyed by public group ID. Only groups of the target community are entered, so a lookup
        // hit means the target holds a group with that ID.
        final HashMap preferredPubGroups = new HashMap(allPublicGroups.length);
        for (PublicGroup publicGroup : allPublicGroups) {
            if (publicGroup.getCommunityId().equals(targetCommunityId)) {
                preferredPubGroups.put(publicGroup.getPublicGroupId(), publicGroup);
            }
        }

        final ArrayList dupes = new ArrayList(allPublicGroups.length);
        for (PublicGroup publicGroup : allPublicGroups) {
            final PublicGroup preferredGroup = (PublicGroup) preferredPubGroups.get(publicGroup.getPublicGroupId());
            // A group is a dupe when the target has a group with the same public group ID and this
            // group belongs to another associated community. The target's own group never matches,
            // because its community ID is not in otherCommunityIds.
            if (preferredGroup != null && isDupe(publicGroup, otherCommunityIds)) {
                dupes.add(publicGroup);
            }
        }
        
        if (dupes.size() > 0) {
            saveBuddyList = true;
        }

        final BuddyListService buddyListService = BuddyListServiceUtil
                .getBuddyListService();
        for (Iterator it = dupes.iterator(); it.hasNext();) {
            final PublicGroup group = (PublicGroup) it.next();
            final Group parent = group.getParentGroup();
            // Root groups are removed through the service and nested ones through their private
            // parent; a dupe under any other kind of parent is left in place.
            if (parent == null) {
                buddyListService.removeRootGroup(group);
            } else if (GroupUtil.isPrivateGroup(parent)) {
                final PrivateGroup privateParent = (PrivateGroup) parent;
                privateParent.removeSubGroup(group);
            }
        }
        
    }

    /*
     * Removes duplicate people starting with the top level of the buddy list.
     */
    private void removeDuplicatePeople(BuddyList buddyList, String targetCommunityId, List otherCommunityIds) {
        final Group[] rootGroups = buddyList.getRootGroups();
        for (Group rootGroup : rootGroups) {
            if (GroupUtil.isPrivateGroup(rootGroup)) {
                removeDuplicatePeople((PrivateGroup) rootGroup, targetCommunityId, otherCommunityIds);
            } 
        }
    }

    /*
     * Removes duplicate people from the given group and, recursively, from its
     * private sub groups.
     */
    private void removeDuplicatePeople(PrivateGroup group, String targetCommunityId, List otherCommunityIds) {
        final Group[] subGroups = group.getSubGroups();
        
        // Sub groups are handled first, depth first, so every private group in the tree is
        // visited. Duplicates are only found among the persons of a single group, not across
        // groups.
        for(Group subGroup: subGroups) {
            if(GroupUtil.isPrivateGroup(subGroup)) {
                removeDuplicatePeople((PrivateGroup)subGroup, targetCommunityId, otherCommunityIds);
            }
        }
        
        final Person[] contacts = group.getPersons();
        
        // Maps each contact ID to the target community's copy in this group. Example: a group
        // holding contact x from the target and x from another associated community loses the
        // second copy, while an x held only by the other community is kept.
        final HashMap contactsHashMap = new HashMap(contacts.length);
        for (Person contact : contacts) {
            if (contact.getCommunityId().equals(targetCommunityId)) {
                contactsHashMap.put(contact.getContactId(), contact);
            }
        }

        final ArrayList dupes = new ArrayList(contacts.length);
        for (Person contact : contacts) {
            final Person chosenContact = (Person) contactsHashMap.get(contact.getContactId());
            if (chosenContact != null && isDupe(contact, otherCommunityIds)) {
                dupes.add(contact);
            }
        }
        
        if (dupes.size() > 0) {
            saveBuddyList = true;
        }

        for (Iterator it = dupes.iterator(); it.hasNext();) {
            final Person person = (Person) it.next();
            group.removePerson(person);
        }
    }

    /**
     * True when the contact's community is in the given list of other community IDs. The contact
     * ID is not checked here; callers do that through the map.
     */
    private boolean isDupe(Person contact, List communities) {
        boolean dupe = false;
        if (communities.contains(contact.getCommunityId())) {
            dupe = true;
        }
        return dupe;
    }

    /**
     * Applies the same rule as for contacts, using the public group's community ID.
     */
    private boolean isDupe(PublicGroup group, List communities) {
        boolean dupe = false;
        if (communities.contains(group.getCommunityId())) {
            dupe = true;
        }
        return dupe;
    }

}
