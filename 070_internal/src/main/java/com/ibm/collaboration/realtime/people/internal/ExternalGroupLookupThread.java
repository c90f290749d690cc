package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.contacts.search.ContactInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryService;
import com.ibm.collaboration.realtime.contacts.search.GroupContentLookup;
import com.ibm.collaboration.realtime.contacts.search.GroupContentLookupEvent;
import com.ibm.collaboration.realtime.contacts.search.GroupInfo;
import com.ibm.collaboration.realtime.contacts.search.GroupLookupListener;
import com.ibm.collaboration.realtime.contacts.search.Node;
import com.ibm.collaboration.realtime.directory.DirectoryUtil;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.IExternalGroup;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.strings.LogMessages;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * This thread looks up the content for all external groups that it is given.  It does this by using the 
 * DirectoryService to perform a synchronous lookup on each group.  Recursion is used for nested groups.
 */
public class ExternalGroupLookupThread extends Thread 
{
	/**
	 * Processed in array order, one at a time, on this thread.
	 */
	IExternalGroup[] externalGroups;
	
	private static final Logger logger = Logger.getLogger(ExternalGroupLookupThread.class.getPackage().getName());
	
	/**
	 * Constructor 
	 */
	ExternalGroupLookupThread(IExternalGroup[] externalGroups) 
	{
		this.externalGroups = externalGroups;
	}

	@Override
    public void run() 
	{
		for (int i = 0; i < externalGroups.length; i++)
		{
			//Now continue processing that group.
			getGroupSnapshot(externalGroups[i]);
		}
	}

	/**
	 * This helper method is used to recursively populate a snapshot of the group and its subgroups. 
	 * @param group
	 */
	private void getGroupSnapshot(IExternalGroup group)
	{
		//Take no action if there's no group id
        if (group == null ||
            group.getExternalGroupId() == null ||
            "".equals(group.getExternalGroupId().trim())) //$NON-NLS-1$
            return;
        
		//Take no action if the community isn't found
		CommunityInternal community = CommunityUtil.getCommunity(group.getCommunityId());
		if (community == null)
			return;

		RtcSession rtcSession = community.getRtcSession();
		if (rtcSession == null || !rtcSession.isSignedIn())
		{
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, NLS.bind(LogMessages.ExternalGroupLookupThread_10, group.getName()));
			}
			
			return;
		}

		//If there's no directory service, stop here
		DirectoryService directoryService = DirectoryUtil.getDirectoryService(community);
		if (directoryService == null)
		{
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, NLS.bind(LogMessages.DirectoryLookupThread_5, community.getAlias(), community.getProviderId()));
			}
			
			return;
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.ExternalGroupLookupThread_3, group.getName(), community.getHost()));
		}

		LookupAdapter adapter = new LookupAdapter();
		GroupContentLookup groupContentLookup = directoryService.createGroupContentLookup();
		if (groupContentLookup == null)
			return;

		groupContentLookup.addGroupLookupListener(adapter);
		// The listener is registered before the query starts, so a result fired during
		// queryGroupContent itself is still recorded.
		adapter.reset();
		groupContentLookup.queryGroupContent(group.getExternalGroupId());

		int watchdog = 0;
		// The flag is checked outside the lock. An event that arrives just before wait is picked
		// up when the 2-second wait times out.
		while (!adapter.resultAvailable()) 
		{
			synchronized (adapter) 
			{
				try 
				{
					adapter.wait(LookupAdapter.WAIT_TIMEOUT);
					if (adapter.resultAvailable()) {
						break;
                    } else if (watchdog++ > 10) {
                    	break;
					}
				} 
				catch (InterruptedException e) 
				{
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, LogMessages.ExternalGroupLookupThread_6, e);
					}
				}
			}
		}

		// Removed even after a timeout, so a late event cannot reach this adapter.
		groupContentLookup.removeGroupLookupListener(adapter);
		
		//No group info means the lookup failed or timed out
		GroupInfo groupContentInfo = adapter.getGroupContentInfo();
		// A type 1 event marks the lookup done without group info, so failure and timeout both end
		// here.
		if (groupContentInfo == null)
		{
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, NLS.bind(LogMessages.ExternalGroupLookupThread_7, group.getName()));
			}
			
			return;
		}

		Node[] members = groupContentInfo.getMembers();
		if (members != null) 
		{			    
			// Only ContactInfo members become persons. Persons and size are set only when at least
			// one was found, so a group holding only subgroups keeps its current persons.
			ArrayList persons = new ArrayList(members.length);
			for (int i = 0; i < members.length; i++) 
			{
				if (members[i] instanceof ContactInfo) 
				{
					ContactInfo contactInfo = (ContactInfo) members[i];
					PersonInternal person = PeopleUtil.getPerson(contactInfo.getId(), group.getCommunityId());
					setPersonDisplayName(person, PeopleUtil.getDisplayName(contactInfo));
					persons.add(person);
				} 
				else if (members[i] instanceof GroupInfo) 
				{
					GroupInfo subgroupInfo = (GroupInfo) members[i];
					// Each subgroup gets a fresh unique name with the prefix "EXT_GRP" and the
					// directory's id as its external id. It is attached to the parent before its
					// own snapshot is fetched.
					IExternalGroup subGroup = new PublicGroupImpl("EXT_GRP" + MessageProcessor.generateUniqueID(), group.getCommunityId(), subgroupInfo.getId()); //$NON-NLS-1$
					subGroup.setDisplayName(subgroupInfo.getDisplayName()); 
					
					group.addSubGroup(subGroup);
					
					//Now continue processing that group.
					getGroupSnapshot(subGroup);
				}
			}

			//Don't set members if there arent any
			if (persons.size() > 0)
			{
				//Set the initial size only if it isn't known yet
				if (group instanceof ExternalGroupImpl &&
					((ExternalGroupImpl)group).getSize() == -1) {
					((ExternalGroupImpl)group).setSize(persons.size());
                }
				
				//Set these persons into this group
				group.setPersons(persons);
			}
		}
	}

	private void setPersonDisplayName(Person person, String displayName) 
	{
		// Null or empty directory names never overwrite the current display name.
		if (null != displayName && !"".equals(displayName)) { //$NON-NLS-1$
			String beautifiedContactId = PeopleUtil.beautifyContactId(person.getContactId());
			// Only replace a display name that is still derived from the contact id.
			if (person.getDisplayName().equalsIgnoreCase(beautifiedContactId) || 
					person.getContactId().equalsIgnoreCase(person.getDisplayName())) {
				person.setDisplayName(displayName);
			} 
		}
	}
	/**
	 * Type 1 ends the wait with no info and type 2 ends it with info. Any other type still wakes
	 * the waiter but leaves the result pending.
	 */
	private class LookupAdapter implements GroupLookupListener {
		
		private boolean _resultsAvailable = false;
		private GroupInfo _groupContentInfo;
		
		/**
		 * Milliseconds per wait.
		 */
		public static final int WAIT_TIMEOUT = 2000;
		
		public void handleGroupContentLookupEvent(GroupContentLookupEvent evt) {
			switch (evt.getType()) {
			case 1:
				_resultsAvailable = true;
				break;
			case 2:
				_groupContentInfo = evt.getGroupInfo();
				_resultsAvailable = true;
				break;
			}
			
			synchronized (this){
				notifyAll();
			}
			
		}
		
		public boolean resultAvailable(){
			return _resultsAvailable;
		}
		
		public GroupInfo getGroupContentInfo(){
			return _groupContentInfo;
		}
		
		public void reset(){
			_resultsAvailable = false;
			_groupContentInfo = null;
		}
	} 

}
