package com.ibm.collaboration.realtime.policy.sametime;

import com.ibm.collaboration.realtime.community.internal.config.ManagedCommunityConfigCallbackHandler;
import com.ibm.collaboration.realtime.community.internal.config.ManagedCommunityConfigInfo;
import com.ibm.collaboration.realtime.community.internal.config.ManagedCommunityConfigMgr;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityException;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.ExternalGroupImpl;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;

import java.net.URL;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.osgi.util.NLS;
import org.osgi.service.prefs.BackingStoreException;

/**  
 * Job that reads a managed community config file
 * from a remote update site and updates community configs.
 */
class ManagedCommunityConfigUpdateSitePolicyJob extends AdminUpdateSitePolicyJob 
implements ManagedCommunityConfigCallbackHandler {

	private static final Logger logger = Logger.getLogger(ManagedCommunityConfigUpdateSitePolicyJob.class.getPackage().getName());

	public static final String PREF_SKIP_DYN_USER_SWITCH_RESET_FLAG = "skipDynamicUserSwitchResetFlag";
	
	private static final String CONSOLIDATED_MARKER = "consolidated-parent-community-id";

	/**
	 * Flags set by the callbacks while the configs load. done() reads them to decide which events
	 * to post.
	 */
	boolean addedCommunites;
	boolean updatedCommunities;
	boolean deletedCommunities;
	boolean restartRequired;
	boolean suppressRestart;
	boolean restartNowNoPrompt;

	/**
	 * Create a new job
	 * 
	 * @param updateSite URL/URI of update site.
	 */
	ManagedCommunityConfigUpdateSitePolicyJob(String updateSite) {
		super(ManagedCommunityConfigUpdateSitePolicyJob.class.getSimpleName(),
				updateSite, "managed-community-configs.xml");
	}

	@Override
	public boolean prepareToAddCommunity(ManagedCommunityConfigInfo managedConfig) {
		return true;
	}

	@Override
	public boolean prepareToUpdateCommunity(ManagedCommunityConfigInfo managedConfig, Community oldCom) {
		return true;
	}

	@Override
	public boolean prepareToDeleteCommunity(Community com) {
		return true;
	}
	@Override
	public void addedCommunity(Community com) {
		this.addedCommunites = true;
	}
	@Override
	public boolean processingResetConfigAction(ManagedCommunityConfigInfo managedConfig) {
		return true;
	}
	@Override
	public void appliedResetConfigAction(ManagedCommunityConfigInfo managedConfig, CommunityConfig oldConfig) {

		this.restartRequired = true;
	}
	@Override
	public void updatedCommunity(Community com, List<String> updateActions) {
		// After a restart is requested or suppressed, this check is skipped. A restartNowNoPrompt
		// action in a later update is then not seen.
		if ((!this.restartRequired) && (!this.suppressRestart)) {
			this.restartRequired = restartRequired(com, updateActions);
		}

		//A host change of the default community sets the login preference flag
		if ((CommunityUtil.isDefaultCommunity(com.getId())) &&
				(updateActions != null) && 
				(updateActions.contains("host"))){
			setSkipDynamicUserSwitchResetFlag();
		}
		
		this.updatedCommunities = true;
	}

	@Override
	public void deletedCommunity(CommunityConfig com) {
		this.deletedCommunities = true;
	}	

	/**
	 * The default community is consolidated first so that it becomes the master for same-host,
	 * same-user duplicates. A secondary community only absorbs communities that are not yet
	 * marked.
	 */
	public void deleteOverlappingCommunities() {
		try {
			//Iterate over all managed configs and make sure that all secondary communites
			//that are for the *same* user in the *same* host is identified and consolidated
			//into a single master community and then the duplicate secondary communities
			//are deleted
			CommunityInternal defaultCommunity = CommunityUtil.getDefaultCommunity();
			consolidateCommunities(defaultCommunity);
			
			List<CommunityInternal> allCommunities = CommunityUtil.getAllCommunities();
			for(CommunityInternal community: allCommunities){
				//Find secondary communities and try to consolidate them
				if(!CommunityUtil.isDefaultCommunity(community.getId())){
					consolidateCommunities(community);
				}
			}

			// The count includes deletes that then fail, because it is incremented before
			// deleteCommunity is called.
			int communitiesToDelete = 0;
			for (CommunityInternal community : allCommunities) {
				CommunityConfig communityConfig = community.getConfig();

				String consolidatedId = (String)community.getConfig().getData(CONSOLIDATED_MARKER);
				// The marker holds the id of the master community this one was merged into.
				if (consolidatedId != null) {
					//Assume this community was merged into another community
					//Assume the community needs to be deleted
					try {
						if (logger.isLoggable(Level.FINE)) {
							logger.fine(NLS.bind("Deleting overlapping community [{0}, {1}]", 
									new Object[] {community.getAlias(), community.getId()}));

						}

						communitiesToDelete++;
						CommunityUtil.getCommunityMgr().deleteCommunity(communityConfig);
					}
					catch (CommunityException ce) {
						logger.log(Level.WARNING, 
								NLS.bind("Exception while deleting community [{0}] during community consolidation", 
										community.getAliasWithUserId()), ce);
					}
				}
			}
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(NLS.bind("Consolidated and deleted [{0}] overlapping communities", communitiesToDelete));
			}
		}
		catch (Exception ex) {
			logger.log(Level.WARNING, "Got exception while deleting overlapping communities", ex);
		}
	}

	/**
	 * Moves persons and groups of same-host communities with a matching user id onto this
	 * community and marks those communities for deletion. Nothing is deleted here.
	 */
	private void consolidateCommunities(CommunityInternal community) {
		String communityId = community.getId();

		CommunityConfig cConfig = community.getConfig();
		String consolidatedId = (String)cConfig.getData(CONSOLIDATED_MARKER);
		// A community that is already merged into another never becomes a master itself.
		if(consolidatedId != null){
			return;
		}

		//Get all other overlapping communities
		String host = community.getHost();  
		String[] communityIds = CommunityUtil.getCommunityIdsByHost(host);

		// The host lookup also returns this community's own id, so a length of one or less means
		// no other community shares the host.
		if (communityIds.length <= 1) {
			//No other communities in the same host.
			//Nothing to consolidate
			return;
		}

		for (int i = 0; i < communityIds.length; i++) {
			String overlappingId = communityIds[i];
			if (!communityId.equals(overlappingId)) {
				CommunityInternal overlappingCommunity = CommunityUtil.getCommunity(overlappingId);

				//We have to make sure that the overlapping community is not already flagged
				//as having been consolidated...
				CommunityConfig overlappingConfig = overlappingCommunity.getConfig();

				consolidatedId = (String)overlappingConfig.getData(CONSOLIDATED_MARKER);
				if(consolidatedId != null){
					//don't touch this community any more. ever.
					continue;
				}

				String userId = community.getUserId();
				String overlappingUserId = overlappingCommunity.getUserId();
				//If the user ids match, then we can safely consolidate
				//otherwise, we can't. We *cannot* consolidate across users
				if (userId.equalsIgnoreCase(overlappingUserId)) {
					//Consolidate the current community with the overlapping one
					//Basically disassociate all known persons
					if (logger.isLoggable(Level.FINE)) {
						logger.fine(NLS.bind("Consolidating secondary community [{0}] into master community [{1}] for overlapping community [{2}]", 
							new String[] { 
								overlappingId, 
								communityId, 
								community.getAliasWithUserId()}));
					}
	
					// Persons and groups are moved before the marker is set. A marked community is
					// skipped on later passes, so these moves would not be retried.
					updatePersonCommunityIds(overlappingCommunity.getId(), communityId);
					updateGroupCommunityIds(overlappingCommunity.getId(), communityId);
					//Flag the overlapping config for deletion
					//This flag is consumed by deleteOverlappingCommunities
					overlappingConfig.setData(CONSOLIDATED_MARKER, communityId);
					
				}
				else {
					//not a true overlap, skip over this guy and move to the next one...
					if (logger.isLoggable(Level.FINE)) {						
						logger.fine(NLS.bind("Not consolidating community [{0}] into master [{1}] because userIDs are different [{2} vs {3}]", new Object[] { overlappingCommunity.toString(), community.toString(), 
								userId, overlappingUserId}));
					}

				}
			}
		}
	}

	/**
	 * A person whose contact already exists under newId keeps curId. This way the target community
	 * never gets a duplicate contact. The count covers only the persons actually moved.
	 */
	private void updatePersonCommunityIds(String curId, String newId) {
		PeopleServiceInternal peopleService = PeopleUtil.getPeopleService();
		Person[] persons = peopleService.getPersonsByCommunity(curId);
		int updatedPersonsCount = 0;
		if (persons != null) {
			for (int i = 0; i < persons.length; i++) {
				PersonInternal person = (PersonInternal)persons[i];
				
				if(peopleService.findPerson(person.getContactId(), newId) != null){
					continue;
				}

				updatedPersonsCount++;
				person.setCommunityId(newId);
			}
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(NLS.bind("Updated [{0}] persons with communityID [{1}] to new communityID [{2}]", 
						new Object[] { updatedPersonsCount, curId, newId }));
			}
		}
	}

	/**
	 * Only external groups are moved. A group is skipped when a group with the same type and
	 * external id already exists under newId.
	 */
	private void updateGroupCommunityIds(String curId, String newId) {
		Group[] groups = GroupUtil.getGroupService().getAllGroups();
		if (groups != null) {
			int updatedGroupsCount = 0;
			for (int i = 0; i < groups.length; i++) {
				Group group = groups[i];
				if (group instanceof ExternalGroupImpl) {
					ExternalGroupImpl egroup = (ExternalGroupImpl)group;
					if (egroup.getCommunityId().equals(curId)) {
						//Check if the duplicate group exists with a newId
						//If so, do not bother updating this group
						ExternalGroupImpl existingOverlappingGroup = 
							findExternalGroup(egroup.getType(), egroup.getExternalGroupId(), newId);
						if (existingOverlappingGroup != null) {
							continue;
						}
					
						updatedGroupsCount++;
						egroup.setCommunityId(newId);
					}
				}				
			}
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(NLS.bind("Updated [{0}] groups with communityID [{1}] to new communityID [{2}]", 
						new Object[] { updatedGroupsCount, curId, newId }));
			}
		}
	}

	/**
	 * Returns the first match, or null. It scans every group on each call, so the caller's loop
	 * grows with the square of the group count.
	 */
	private ExternalGroupImpl findExternalGroup(String groupType, 
			String groupId, String communityId) {
		ExternalGroupImpl existingGroup = null;

		Group[] groups = GroupUtil.getGroupService().getAllGroups();
		for (int i = 0; i < groups.length; i++) {
			Group group = groups[i];
			if (group instanceof ExternalGroupImpl) {
				ExternalGroupImpl egroup = (ExternalGroupImpl)group;
				if ((egroup.getType().equals(groupType))
						&& (egroup.getExternalGroupId().equals(groupId))
						&& (egroup.getCommunityId().equals(communityId))) {
					existingGroup = egroup;
					break;
				}					
			}			
		}

		return existingGroup;
	}
	@Override
	public void done() {
		// Any change to the communities triggers a buddy list save.
		if(this.addedCommunites || this.updatedCommunities || this.deletedCommunities){
			//Forcing the saving of the buddy list from BuddyListDiskStore automagically
			MessageEvent msg = new MessageEvent(MessageEventConstants.BuddyListNeedsSaving);
			msg.setSourceID("com.ibm.collaboration.realtime.policy.sametime");
			MessageProcessor mp = MessageProcessor.getInstance();
			mp.postMessageEvent(msg);
		}
		if (this.restartRequired) {
			MessageEvent msg = new MessageEvent(MessageEventConstants.ManagedCommunityConfigsRestart);
			// Delay and noprompt travel as event properties to whoever handles the restart event.
			msg.setProperty("delay", "5000");
			msg.setProperty("noprompt", this.restartNowNoPrompt);
			msg.setSourceID("com.ibm.collaboration.realtime.policy.sametime");
			MessageProcessor mp = MessageProcessor.getInstance();
			mp.postMessageEvent(msg);
		}
	}

	/**
	 * Writes "true" under the login plugin's instance-scope node. The flush persists it right
	 * away. A flush failure is logged only at FINE.
	 */
	private void setSkipDynamicUserSwitchResetFlag() {
        IScopeContext ctx = new InstanceScope();
        try {
	        IEclipsePreferences prefs = ctx.getNode("com.ibm.collaboration.realtime.login");
	        prefs.put(PREF_SKIP_DYN_USER_SWITCH_RESET_FLAG, Boolean.TRUE.toString());
	        prefs.flush();
        }
        catch(BackingStoreException ex) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Unexpected exception saving the PREF_SKIP_DYN_USER_SWITCH_RESET_FLAG", ex);
			}
        }
	}

	private boolean restartRequired(Community com, List<String> updateActions) {
		
		boolean restartTriggered = false;

		// The action "suppressRestart" wins over "host" or "restart" in the same list. It then
		// stays in force for the rest of this job.
		if ((!this.suppressRestart) && (updateActions != null)) {
			if (updateActions.contains("suppressRestart")) {
				//Community updates should not cause an auto-restart of the client
				restartTriggered = false;

				//Don't trigger the restart in the future for any community updates
				//in this session
				this.suppressRestart = true;
			}
			else {
				if (updateActions.contains("host")) {
					//Auto-restart always needed for host update
					restartTriggered = true;
				}
				else if(updateActions.contains("restart")){
					//the restart action was explicitly specified
					restartTriggered = true;
				}
				// On its own, this action does not request a restart. It only turns off the prompt
				// if a restart happens.
				if(updateActions.contains("restartNowNoPrompt")){
					//suppress prompt is explicitly specified
					this.restartNowNoPrompt = true;
				}
			}
		}
		return restartTriggered;
	}
	
	@Override
	protected void handleConfigFileUrl(URL url) {
		try {
			// Passing this job as the callback handler is what drives the callbacks above while
			// the configs load.
			ManagedCommunityConfigMgr.getInstance().loadManagedConfigs(url, this);
		}
		catch(Exception ex) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, "Exception loading managed community configs", ex);
			}
		}		
	}

	/**
	 * A missing remote file leaves the existing community configs unchanged.
	 */
	@Override
	protected void handleRemoteConfigFileUrlNotFound() {
	}

	public boolean belongsTo(Object family) {
		if (family instanceof AdminUpdateSitePolicyJobMgr) {
			return true;
		}
		else {
			return false;
		}
	}
}
