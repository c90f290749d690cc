/*
 * Looks up a public group's members through the community's DirectoryService and acts on the
 * result once it arrives. run only registers this job as listener, starts the query and returns OK
 * at once; the real work happens later in handleGroupContentLookupEvent, on whatever thread
 * delivers the event. On success, getMembers turns the contact members into persons, and for
 * TYPE_CREATE_NWAY they are passed to createNwayInvite. A missing directory service or lookup
 * object ends the job quietly with OK status.
 */
package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.contacts.search.ContactInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryService;
import com.ibm.collaboration.realtime.contacts.search.GroupContentLookup;
import com.ibm.collaboration.realtime.contacts.search.GroupContentLookupEvent;
import com.ibm.collaboration.realtime.contacts.search.GroupLookupListener;
import com.ibm.collaboration.realtime.contacts.search.Node;
import com.ibm.collaboration.realtime.directory.DirectoryUtil;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PublicGroup;
import com.ibm.collaboration.realtime.people.strings.LogMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Runs a DirectoryService lookup for a group. 
 *
 */
public class GroupContentLookupJob 
         extends Job
      implements GroupLookupListener
{
    /**
     * With this job type, a successful lookup opens an n-way invite with the group's members; any
     * other type value leaves a successful result unused.
     */
    public static final int TYPE_CREATE_NWAY = 1;

    private static final Logger logger = Logger.getLogger(GroupContentLookupJob.class.getPackage().getName());
    
    private final int type;
    private final String communityId;
    private final String publicGroupId;
    
    public GroupContentLookupJob(int type, String communityId, String publicGroupId) 
    {
        super("GroupContentLookupJob"); //$NON-NLS-1$
        this.type = type;
        this.communityId = communityId;
        this.publicGroupId = publicGroupId;
    }

    public GroupContentLookupJob(int type, PublicGroup pubGroup) 
    {
        super("GroupContentLookupJob"); //$NON-NLS-1$
        this.type = type;
        this.communityId = pubGroup.getCommunityId();
        this.publicGroupId = pubGroup.getPublicGroupId();
    }

	@Override
    protected IStatus run(IProgressMonitor monitor) 
	{
		// A missing directory service also returns OK status, so the caller cannot tell it apart
		// from a lookup that was started.
		DirectoryService directoryService = DirectoryUtil.getDirectoryService(CommunityUtil.getCommunity(communityId));
		
		if (directoryService == null)
		    return Status.OK_STATUS;
		
		GroupContentLookup groupContentLookup = directoryService.createGroupContentLookup();
		if (groupContentLookup == null)
			return Status.OK_STATUS;

		//Add a listener and initiate the lookup
		groupContentLookup.addGroupLookupListener(this);
		groupContentLookup.queryGroupContent(publicGroupId);

		//We're done
		return Status.OK_STATUS;
	}
    
	/**
	 * Dispatches the result event. 
	 */
    public void handleGroupContentLookupEvent(GroupContentLookupEvent evt)
    {
    	// Event type 1 is handled as a failure and type 2 as a success that carries group info;
    	// any other type is ignored.
    	switch (evt.getType()) 
    	{
		case 1:
			handleGroupLookupFailed();
			break;
		case 2:
			handleGroupLookupSuccess(evt);
			break;
		}
    }

    /**
	 * Process the content lookup result.
	 * @param evt
	 */
    protected void handleGroupLookupSuccess(GroupContentLookupEvent evt)
	{
		Person[] members = getMembers(evt);
		
		// Members are resolved before the switch, even for a type with no case here.
		switch (type)
		{
		case TYPE_CREATE_NWAY:
			PeopleUtil.getPeopleService().createNwayInvite(members);
			break;
		}
	}
	
    
    /**
     * Handles lookup failure
     */
    private void handleGroupLookupFailed()
    {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(LogMessages.GroupContentLookupJob_2+publicGroupId);
		}
    }
    
    /**
	 * Extracts the group content from directory service lookup
     * @param evt 
	 * @return
	 */
    protected Person[] getMembers(GroupContentLookupEvent evt)
    {
    	Person[] persons = null;
    	
        // The group info of a success event is dereferenced without a check; only the member array
        // may be null.
        Node[] members = evt.getGroupInfo().getMembers();
        // A null member array gives an empty array rather than null, so createNwayInvite always
        // receives an array.
        if (members != null)
        {			    
            List list = new ArrayList(members.length);
            for (int i = 0; i < members.length; i++)
            {
                // Nested group members are skipped rather than expanded; for example, members
                // [contact A, subgroup G, contact B] give persons [A, B].
                if (members[i] instanceof ContactInfo)
                {
                    ContactInfo contactInfo = (ContactInfo) members[i];
                    Person person = PeopleUtil.getPerson(contactInfo.getId(), communityId);
                    list.add(person);
                }
            }
            persons = (Person[])list.toArray(new Person[list.size()]);
        }
        else
            persons = new Person[]{};
        
        return persons;
    }
}
