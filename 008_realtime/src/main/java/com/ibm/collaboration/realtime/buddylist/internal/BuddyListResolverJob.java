package com.ibm.collaboration.realtime.buddylist.internal;

import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.buddylist.BuddyListServiceUtil;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.GroupInternal;
import com.ibm.collaboration.realtime.people.IExternalGroup;
import com.ibm.collaboration.realtime.people.NestableGroup;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.PublicGroup;
import com.ibm.collaboration.realtime.people.internal.BaseGroup;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Job that resolves an imported buddylist against the existing one.
 */
public class BuddyListResolverJob extends Job {
    private static final Logger logger = Logger.getLogger(BuddyListResolverJob.class.getPackage().getName());

    // State variables
    private Community community;
    private boolean updateInRealTime;
    private boolean removeMissingGroups, removeMissingPersons;
    private boolean containsChanges;
    
    // Buddy list being imported
    private BuddyList importedBuddyList;
    // Buddy list that I get after resolving the imported one with the existing one
    private BuddyList resolvedBuddyList;

    
    private int groupDepth = 0;
    
    private boolean forceSave;
    
    /**
     * Without a community, the removal options are switched off by init().
     */
    BuddyListResolverJob(BuddyList importedBuddyList, boolean updateInRealTime) {
        this(importedBuddyList, (Community)null, updateInRealTime);
    }

    BuddyListResolverJob(BuddyList importedBuddyList, Community community,
            boolean updateInRealTime) {
        this(importedBuddyList, community, updateInRealTime, false, false);
    }
    
    BuddyListResolverJob(BuddyList importedBuddyList, Community community,
            boolean updateInRealTime, boolean removeMissingGroups, boolean removeMissingPersons) {
        super("BuddyListResolverJob");
        this.importedBuddyList = importedBuddyList;
        this.community = community;    
        this.updateInRealTime = updateInRealTime;
        this.removeMissingGroups = removeMissingGroups;
        this.removeMissingPersons = removeMissingPersons;
        init();
    }

    /**
     * Removal of missing groups and persons reads community.getId(), so both flags are forced off
     * when no community was given. This keeps those paths from running without one.
     */
    private void init() {
        if (community == null) {
            removeMissingGroups = false;
            removeMissingPersons = false;
        }
    }

    // Return the buddy list bean that was resolved with the previous or current one.
    BuddyList getResolvedBuddyList(){
        return this.resolvedBuddyList;
    }

    /**
     * @return Whether the resolution needs to be done in existing groups or not. 
     * If the BL resolution affects the current one, the changes need to be done at the time of the resolution. If the
     * BL resolution impacts only on a new one (IBuddyList), the resolver modifies a clone of the rootGroups but the UI 
     * is not impacted.
     */
    boolean getUpdateInRealTime(){
        return updateInRealTime;
    }
    
    /**
     * @return Community associated to the job, null if none was given.
     */
    protected Community getCommunity() {
        return community;
    }
    
    /**
     * 
     * @return true only when the resolution actually introduces changes to the community buddy list.
     */
    boolean containsChanges(){
        return this.containsChanges;
    }
    
    /**
     * Any failure is logged and reported as a WARNING status, not an ERROR. After a failure,
     * getResolvedBuddyList() may still be null.
     */
    @Override
    protected IStatus run(IProgressMonitor monitor) {
        IStatus status = null;
        try{
            resolveImportedBuddyList();
            status = Status.OK_STATUS;
        } catch (Exception e) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, LogMessages.warn_exResolvingBuddylist, e);
            }
            status = new Status(IStatus.WARNING, "org.eclipse.core.runtime", IStatus.WARNING,
                    e.getMessage(), e);                
        }
        return status;
    }

    /**
     * Loop through the imported buddylist, resolve it against the existing root groups
     * and build the resolved buddylist from the result.
     */
    private void resolveImportedBuddyList() {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(LogMessages.BuddyListResolverJob_1);
        }
        // Keys are group names. When updating in real time these are the live groups; otherwise
        // they are clones, so resolution changes do not touch the displayed tree.
        HashMap<?, ? extends Group> existingRootGroups = getExistingRootGroupsMap();
        List<? extends Group> importedRootGroups = importedBuddyList.getRootGroupsAsList();
        // Result order is: imported groups added as new, then existing groups without an imported
        // match (unless removed), then the resolved overlapping groups.
        List<? extends Group> rootGroups = processImportedGroups(existingRootGroups, importedRootGroups);
        this.resolvedBuddyList = BuddyListServiceUtil.getBuddyListService().createNewBuddyList();
        Group[] groupsArray = rootGroups.toArray(new Group[rootGroups.size()]);
        resolvedBuddyList.resetRootGroups(groupsArray);
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(LogMessages.BuddyListResolverJob_2);
        }
    }
    
    @SuppressWarnings("unchecked")
    private List<? extends Group> processImportedGroups(
            HashMap<?, ? extends Group> existingGroups, List<? extends Group> importedGroups) {
        
        List<Group> groupsToAdd = new ArrayList<Group>();
        List<Group> groupsToResolve = new ArrayList<Group>();
        
        for (Group importedGroup : importedGroups) {
           // Name lookup is an exact, case-sensitive map key match. The type comparison below
           // ignores case.
           Group existingGroup = (Group) existingGroups.get(importedGroup.getName());

           // If group with same name doesn't exist, then simply add the group
           if (existingGroup == null) {
               if (logger.isLoggable(Level.FINE)) {
                   logger.fine(getDepth()+LogMessages.BuddyListResolverJob_3 + importedGroup.getName());
               }
               groupsToAdd.add(importedGroup);
               markChange();
            } else {
                // Then make sure that existing group matches the imported in terms of type
                if (groupTypesMatch(existingGroup, importedGroup)) {
                    groupsToResolve.add(importedGroup);
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine(getDepth()+LogMessages.BuddyListResolverJob_4 + importedGroup.getName());
                    }
                } else {
                    /*
                     * Otherwise, add the imported group as long as the existing group is not
                     * external and the imported is private
                     */
                    if (GroupUtil.isExternalGroup(existingGroup)
                            && GroupUtil.isPrivateGroup(importedGroup)) {
                        
                        if (logger.isLoggable(Level.FINE)) {
                            logger.fine(getDepth()+LogMessages.BuddyListResolverJob_5 + importedGroup.getName());
                        }
                        
                    } else {
                        if (logger.isLoggable(Level.FINE)) {
                            logger.fine(getDepth()+LogMessages.BuddyListResolverJob_6+importedGroup.getName());
                        }
                        // On any other type mismatch the imported group is added alongside the
                        // existing one, so two groups can share the name.
                        groupsToAdd.add(importedGroup);
                        markChange();
                    }
                }
            }
        }
        
        List<? extends Group> resolvedGroups = processImportedGroups(existingGroups, groupsToAdd, groupsToResolve);
        
        return resolvedGroups;
    }
    
    /**
     * Log prefix showing the recursion level, for example "[depth:2] " for a sub-subgroup.
     */
    private String getDepth() {
        StringBuffer sb = new StringBuffer();
        sb.append("[depth:").append(groupDepth).append("] ");
        return sb.toString();
    }
    
    /**
     * This is the portion of the options that involves comparing groups and seeing which ones
     * to add, keep or remove
     * 
     * @param existingGroups existing groups by name
     * @param groupsToAdd imported groups to add as new
     * @param importedGroups imported groups overlapping existing ones
     * @return the resolved groups
     */
    @SuppressWarnings("unchecked")
    private List<? extends Group> processImportedGroups(
            HashMap<?, ? extends Group> existingGroups,
            List<? extends Group> groupsToAdd,
            List<? extends Group> importedGroups) {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(getDepth()+LogMessages.BuddyListResolverJob_9 + groupsToAdd.size());
            logger.fine(getDepth()+LogMessages.BuddyListResolverJob_10+ importedGroups.size());
        }
        

            // First just add the new groups
            addNewGroups(groupsToAdd);
            
            List<Group> groupsFromAdd = new ArrayList<Group>();
            groupsFromAdd.addAll(groupsToAdd);
            HashMap<String, Group> overlappingExisting = new HashMap<String, Group>();

            // This removes entries from the caller's map. Afterwards the map holds only existing
            // groups that have no imported counterpart. Every name here was found in the map by
            // the caller.
            for (Group tmpGroup : importedGroups) {
                Group existingGroup = (Group) existingGroups.remove(tmpGroup.getName());
                if (existingGroup != null) {
                    overlappingExisting.put(existingGroup.getName(), existingGroup);
                }
            }

            for (Group group : existingGroups.values()) {
                // Is remove missing groups is off, then just add it
                if (!removeMissingGroups) {
                    groupsFromAdd.add(group);
                } else {
                    // removeGroup takes into account if it should remove it
                    removeGroup(group);
                }
            }

            List<? extends Group> resolvedGroups = resolveOverlappingGroups(overlappingExisting, importedGroups);

            // Now add the resolved overlapping groups
            groupsFromAdd.addAll(resolvedGroups);
        return groupsFromAdd;
    }
    
    /**
     * Each imported group's type already matched its existing group, which is what makes the casts
     * below hold. Returns the existing group, plus the imported one when their communities are not
     * associated.
     */
    @SuppressWarnings("unchecked")
    private List<? extends Group> resolveOverlappingGroups(
            HashMap<?, ? extends Group> existingGroups, List<? extends Group> importedGroups) {
        List<Group> list = new ArrayList<Group>();
        List<Group> groupsToAdd = new ArrayList<Group>();
        for (Group tmpImportedGroup : importedGroups) {
            Group existingG = (Group) existingGroups.get(tmpImportedGroup
                    .getName());
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, NLS.bind(getDepth()+LogMessages.BuddyListResolverJob_11, tmpImportedGroup.getType(),tmpImportedGroup.getName()));
            }
            
            if ("private".equalsIgnoreCase(tmpImportedGroup.getType())) { //$NON-NLS-1$
                list.add(resolveOverlappingPrivateGroup((PrivateGroup)existingG,(PrivateGroup)tmpImportedGroup));
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine(getDepth()+LogMessages.BuddyListResolverJob_13 + tmpImportedGroup.getName());
                }
            } else if ("public".equalsIgnoreCase(tmpImportedGroup.getType())) { //$NON-NLS-1$
                PublicGroup expublicGroup = (PublicGroup) existingG;
                PublicGroup publicGroup = (PublicGroup) tmpImportedGroup;
                String publicGroupCommunityId = expublicGroup.getCommunityId();
                String importedGroupCommunityId = publicGroup.getCommunityId();
                // Associated communities mean the existing public group stands for the imported
                // one, so it is kept and nothing changes.
                if (CommunityUtil.areCommunitiesAssociated(new String[] { publicGroupCommunityId, importedGroupCommunityId })) {
                    list.add(expublicGroup);
                    if (logger.isLoggable(Level.FINE)) {
                      logger.fine(getDepth()+LogMessages.BuddyListResolverJob_14+tmpImportedGroup.getName());
                    }                    
                } else {
                    // Unrelated communities keep both groups. The imported one is also queued as a
                    // new root group.
                    list.add(expublicGroup);
                    list.add(publicGroup);
                    groupsToAdd.add(tmpImportedGroup);
                    markChange();
                    if (logger.isLoggable(Level.FINE)) {
                      logger.fine(getDepth()+LogMessages.BuddyListResolverJob_15+tmpImportedGroup.getName());
                    }                     
                }
            } else if ("external".equalsIgnoreCase(tmpImportedGroup.getType())) { //$NON-NLS-1$
                IExternalGroup exExtGroup = (IExternalGroup) existingG;
                IExternalGroup extGroup = (IExternalGroup) tmpImportedGroup;
                String exExtCommunityId = exExtGroup.getCommunityId();
                String extGroupCommunityId = extGroup.getCommunityId();
                if (CommunityUtil.areCommunitiesAssociated(new String[] {
                    exExtCommunityId, extGroupCommunityId })) {
                    list.add(exExtGroup);
                    if (logger.isLoggable(Level.FINE)) {
                      logger.fine(getDepth()+LogMessages.BuddyListResolverJob_16+tmpImportedGroup.getName());
                    }                    
                } else {
                    list.add(exExtGroup);
                    list.add(extGroup);
                    groupsToAdd.add(tmpImportedGroup);
                    markChange();
                    if (logger.isLoggable(Level.FINE)) {
                      logger.fine(getDepth()+LogMessages.BuddyListResolverJob_17+tmpImportedGroup.getName());
                    }                     
                }
            }
        }
        // Adds the imported public or external groups from unrelated communities. As in the other
        // paths, this only happens at root level in real-time mode.
        addNewGroups(groupsToAdd);
        return list;
    }

    /**
     * Case-insensitive, for example "Private" matches "private".
     */
    private boolean groupTypesMatch(Group group1, Group group2) {
        return group1.getType().equalsIgnoreCase(group2.getType());
    }

    /**
     * Resolves an existing private group with the imported one: persons are added
     * (and removed, if enabled) and subgroups are resolved recursively.
     * 
     * @param group existing group
     * @param importedGroup imported group
     */
    private Group resolveOverlappingPrivateGroup(PrivateGroup group,
            PrivateGroup importedGroup) {

        PrivateGroup localGroup = group;

        // Removal runs before the add pass, so persons added from the import are never candidates
        // for removal.
        if (removeMissingPersons) {
            Person[] existingPersons = group.getPersons();
            for (int i = 0; i < existingPersons.length; i++) {
                Person existingPerson = existingPersons[i];
                // Remove the person from the group only if the person's community is associated to the community linked to the group
                // At this stage, 'community' can't be null as removeMissingPersons is already checked in constructor.
                String existingPersonCommunityId = existingPerson.getCommunityId();
                boolean isAssociated = CommunityUtil.areCommunitiesAssociated(new String[]{existingPersonCommunityId, community.getId()});
                if (isAssociated && !groupContainsPerson(importedGroup, existingPerson)) {
                    group.removePerson(existingPerson);
                    markChange();
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine(getDepth()+LogMessages.BuddyListResolverJob_18
                                        + existingPerson.getDisplayName());
                    }
                }
            }
        }

        Person[] importedPersons = importedGroup.getPersons();
        for (int i = 0; i < importedPersons.length; i++) {
            Person importedPerson = importedPersons[i];
            if (!groupContainsPerson(group, importedPerson)) {
                group.addPerson(importedPerson);
                markChange();
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine(getDepth()+LogMessages.BuddyListResolverJob_19
                                    + importedPerson.getDisplayName());
                }
            }
        }

        // Take over the group expand/collapse state
        group.setExpanded(importedGroup.isExpanded());

        // Now start subgroups, if we have a subgroup to process from
        // imported group, process, but if not, go ahead and remove all
        // from local group.
        List<Group> importedSubGroups = getSubGroupsList(importedGroup);
        // Subgroups are resolved recursively only when the import has some. An imported group with
        // no subgroups can only lead to removal of existing ones.
        if (importedSubGroups.size() > 0) {

            // Get the submap of the overlapping group
            HashMap existingSubGroupsMap = getSubGroupsMap(group);
            if (logger.isLoggable(Level.FINE)) {
                logger.fine(getDepth()+LogMessages.BuddyListResolverJob_20+ group.getName());
            }
            // Raising the depth stops addNewGroups from adding nested groups at root level. They
            // are attached with addSubGroup below instead.
            groupDepth++;
            List<?> movedGroups = processImportedGroups(existingSubGroupsMap, importedSubGroups);
            groupDepth--;
            // Add any resolved subgroup not already in this group
            for (Group movedGroup : (List<Group>) movedGroups) {
                // Resolved existing subgroups are already children. Only new imported ones get
                // attached.
                if (!group.containsSubGroup(movedGroup)) {
                    group.addSubGroup(movedGroup);
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine(getDepth()+LogMessages.BuddyListResolverJob_21+ movedGroup.getName());
                    }
                }
            }

        } else {
            List<Group> existingSubGroups = getSubGroupsList(group);

            // Since we do not have subgroups associated to the group so
            // remove all exiting sub-groups IF
            // removeMissingGroups == true.
            if (existingSubGroups.size() > 0 && removeMissingGroups) {
                for (Group subGrp : existingSubGroups) {
                    removeGroup(subGrp);
                }
            }
        }
        return localGroup;
    }

    /**
     * Looks up the same contact under every community associated with the person's community. For
     * example, a person in A with associated ids {A, B} is looked up in A, then in B. With no
     * associated ids this returns false, so the person counts as missing.
     */
    private boolean groupContainsPerson(PrivateGroup group, Person person) {
        boolean containsPerson = false;
        String personCommunityId = person.getCommunityId(); 
        String[] associatedId = CommunityUtil
                .getAssociatedCommunityIds(personCommunityId);
        if (associatedId != null && associatedId.length > 0) {
            PeopleServiceInternal pServiceI = PeopleUtil.getPeopleService();
            for (int i = 0; i < associatedId.length; i++) {
                Person existingPerson = pServiceI
                        .getPerson(person.getContactId(), associatedId[i], person.getGatewayCommunity(), person
                                .isExternal(), false, false);
                containsPerson = group.containsPerson(existingPerson);
                if (containsPerson) {
                    break;
                }
            }
        }
        return containsPerson;
    }
    
    // Removes a group: private groups can always be removed, public groups only
    // when they belong to the current community, external groups never
    private void removeGroup(Group group) {
        boolean okToRemove = true;
        if (group instanceof PublicGroup) {
            PublicGroup publicGroup = (PublicGroup) group;
            // Requires an exact community id match, not just an association.
            if (!publicGroup.getCommunityId().equals(community.getId())) {
                okToRemove = false;
            }
        } else if (group instanceof IExternalGroup) {
            okToRemove = false;
        }
        if (okToRemove) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine(getDepth()+LogMessages.BuddyListResolverJob_22+ group.getName());
            }
            // Need to remove group
            if (group instanceof NestableGroup) {
                NestableGroup nestableGroup = (NestableGroup) group;
                Group parentGroup = nestableGroup.getParentGroup();
                if (parentGroup != null) {
                    // A parent that is not private keeps the subgroup, but a change is still
                    // marked.
                    if (parentGroup instanceof PrivateGroup) {
                        PrivateGroup privateParentGroup = (PrivateGroup) parentGroup;
                        privateParentGroup.removeSubGroup(group);
                    } 
                } else if (updateInRealTime) {
                    // Group is in top level
                    BuddyListStorageMgr.getInstance().removeRootGroup(group);
                }
            }
            markChange();
        }
    }

    /**
     * Mark a change only if the groups have not been modified for a previous change.
     */
    private void markChange() {
        if (!containsChanges) {
        	containsChanges = true;
        }
    }
    
    /**
     * Add new groups to the local buddylist, only for root level adds
     * and when updating in real time
     * 
     * @param groupsToAdd
     */
    private void addNewGroups(List<? extends Group> groupsToAdd) {
        // Nested groups are excluded because they are attached to their parent instead. Without
        // real-time update, the live buddy list is not touched.
        if (groupsToAdd.size() > 0 && groupDepth == 0 && updateInRealTime) {
            BuddyListMgr.getInstance().addRootGroups(
                    groupsToAdd.toArray(new Group[groupsToAdd.size()]));
        }
    }    
    
    private List<Group> getSubGroupsList(PrivateGroup group) {
        List<Group> subGroupList = new ArrayList<Group>();
        
        Group[] subGroups = group.getSubGroups();
        for (Group subGroup : subGroups) {
            subGroupList.add(subGroup);
        }
        return subGroupList;
    }    
    
    /**
     * Keys are subgroup names. With duplicate names, the later subgroup wins.
     */
    private HashMap<String, Group> getSubGroupsMap(PrivateGroup group) {
        HashMap<String, Group> subGroupMap = new HashMap<String, Group>();
        
        Group[] subGroups = group.getSubGroups();
        for (Group subGroup : subGroups) {
            subGroupMap.put(subGroup.getName(), subGroup);
        }
        return subGroupMap;
    }
    
    private HashMap<String, GroupInternal> getExistingRootGroupsMap() {
        HashMap<String, GroupInternal> groupsMap = new HashMap<String, GroupInternal>();
        // Only group nodes are considered. With duplicate names, the later root group overwrites
        // the earlier one in the map.
        Node[] rootNodes = BuddyListMgr.getInstance().getImHubTreeMgr().getRootNode().getChildren();
        for (Node node : rootNodes) {
            if (node instanceof GroupNode){
                GroupInternal group = (GroupInternal)((GroupNode)node).getGroup();
                if (this.updateInRealTime){
                    groupsMap.put(group.getName(), group);                    
                } else {
                    // Groups that are not BaseGroup, or that fail to clone, are left out of the
                    // map. An imported group with such a name is then treated as new.
                    try {
                        if (group instanceof BaseGroup){
                            GroupInternal clonedGroup = (GroupInternal)((BaseGroup)group).clone();
                            groupsMap.put(group.getName(), clonedGroup);
                        } else if(logger.isLoggable(Level.FINE)){
                            logger.fine(LogMessages.BuddyListResolverJob_23);
                        }
                    } catch (CloneNotSupportedException e){
                        if(logger.isLoggable(Level.INFO)){
                            logger.log(Level.INFO, LogMessages.info_exImportingBl, e);
                        }
                    }
                }
            }
        }
        return groupsMap;
    }

    public boolean forceSave() {
        return forceSave;
    }

    public void setForceSave(boolean forceSave) {
        this.forceSave = forceSave;
    }
    
}
