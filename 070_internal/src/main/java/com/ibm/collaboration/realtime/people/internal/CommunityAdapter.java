/*
 * Keeps the people and group services in step with community login, logout and deletion events. On
 * login it corrects the local person's display name, starts person-cache monitoring and schedules
 * a CommunityLoginJob as a short-priority system job. On logout it stops tracking the community's
 * persons and public groups, clears person logins and resets the watch context, then, if the
 * community id still resolves, schedules a CommunityLogoutJob by community name after three
 * seconds. On deletion it removes the community's persons, then its public and external groups,
 * then its cache entry; service and status events are ignored.
 */
package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.Self;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.IExternalGroup;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PublicGroup;

import org.eclipse.core.runtime.jobs.Job;

/**
 * CommunityListener to watch for logins/lifecycle events for communities.
 */
public class CommunityAdapter implements CommunityListener{

	public CommunityAdapter() {
		super();
	}

	/**
	 * @see com.ibm.collaboration.realtime.im.community.CommunityListener#handleCommunityLoginEvent(com.ibm.collaboration.realtime.im.community.CommunityLoginEvent)
	 */
	public void handleCommunityLoginEvent(CommunityLoginEvent e) {
		// Only logged-in and logged-out types act; any other login event type falls through the
		// switch and does nothing.
		switch(e.getType())
		{
			case CommunityLoginEvent.TYPE_LOGGED_IN: // login
			{
				handleCommunityLogin(e.getCommunityId());
				break;
			}
			case CommunityLoginEvent.TYPE_LOGGED_OUT: // logout
			{
				handleCommunityLogout(e.getCommunityId());
				break;
			}
			
		}
	}

	/**
	 * @see com.ibm.collaboration.realtime.im.community.CommunityListener#handleCommunityServiceEvent(com.ibm.collaboration.realtime.im.community.CommunityServiceEvent)
	 */
	public void handleCommunityServiceEvent(CommunityServiceEvent e) {

	}

	/**
	 * @see com.ibm.collaboration.realtime.im.community.CommunityListener#handleCommunityLifecycleEvent(com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent)
	 */
	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent e) {
		switch(e.getType())
		{
			case CommunityLifecycleEvent.TYPE_DELETE: // community deleted
			{
				// removePeople reads the person list from the cache by community id, so it has to
				// run before deleteCommunity drops that community from the cache; other lifecycle
				// types are ignored.
				removePeople(e.getCommunityId());
				removeCommunityGroups(e.getCommunityId());
				PeopleCacheMgr.getInstance().deleteCommunity(e.getCommunityId());
				
				break;
			}
			
		}
	}

	private void removePeople(String inCommunityId)
	{
	    Person[] persons = PeopleCacheMgr.getInstance().getPersonsByCommunity(inCommunityId);
	    for (int i = 0; i < persons.length; i++)
        {
            // Each person is removed through the people service rather than straight from the
            // cache.
            PeopleServiceImpl.getInstance().remove(persons[i]);
        }
        
	}
	private void removeCommunityGroups(String inCommunityId)
	{
	    GroupServiceImpl grpService = GroupServiceImpl.getInstance();
        // Public groups and external groups are fetched and removed in two separate passes through
        // the same group service.
        PublicGroup[] pgroups = grpService.getPublicGroupsByCommunity(inCommunityId);
        for (int i = 0; i < pgroups.length; i++)
        {
            grpService.removeGroup(pgroups[i]);
        }
	    IExternalGroup[] egroups = grpService.getExternalGroupsByCommunity(inCommunityId);
        for (int i = 0; i < egroups.length; i++)
        {
            grpService.removeGroup(egroups[i]);
        }
	}


    /**
	 * @see com.ibm.collaboration.realtime.im.community.CommunityListener#handleCommunityStatusEvent(com.ibm.collaboration.realtime.im.community.CommunityStatusEvent)
	 */
	public void handleCommunityStatusEvent(CommunityStatusEvent e) {
		
	}

	/**
	 * Schedule watching of persons and groups for the community.
	 * @param inCommunityId
	 */
	protected void handleCommunityLogin(String inCommunityId) 
	{
	    // Runs on the calling thread before the background job is queued, so the name fix-up is
	    // finished by the time the job is scheduled.
	    checkLocalUserDisplayName(inCommunityId);
	    PeopleServiceImpl.getInstance().monitorPersonCache();
	    CommunityLoginJob watchPersonsAndGroupsJob = new CommunityLoginJob(inCommunityId);
	    // setSystem(true) keeps the job out of the progress UI, and schedule() with no delay
	    // queues it to run as soon as possible.
	    watchPersonsAndGroupsJob.setSystem(true);
	    watchPersonsAndGroupsJob.setPriority(Job.SHORT);
	    watchPersonsAndGroupsJob.schedule();
	}
	
	protected void handleCommunityLogout(String inCommunityId) 
	{
		// ignore this community and clear the person's community logins
		PeopleServiceImpl.getInstance().ignorePersons(inCommunityId);
		PeopleServiceImpl.getInstance().clearPersonLogins(inCommunityId);
		
		// ignore group snapshot for this community
		GroupServiceImpl.getInstance().ignorePublicGroups(inCommunityId);
		
		// reset the watch context
		PeopleServiceImpl.getInstance().resetWatchContext(inCommunityId);
		
	    // if another community with the same name is still logged in, watch
		// persons and groups through that community
		CommunityInternal internal = CommunityUtil.getCommunity(inCommunityId);
		// A null community skips the follow-up job; the job is built from the community's name,
		// not its id, so it can find another logged-in community that shares that name.
		if (internal != null)
		{
		    CommunityLogoutJob watchPersonsAndGroupsJob = new CommunityLogoutJob(internal.getName());
		    watchPersonsAndGroupsJob.setSystem(true);
		    watchPersonsAndGroupsJob.setPriority(Job.SHORT);
		    // Delay is given in milliseconds, so the job starts no sooner than 3000 ms after this
		    // logout handling.
		    watchPersonsAndGroupsJob.schedule(3000); // Wait for 3 seconds before running
		}
		
	}
	
	private void checkLocalUserDisplayName(String inCommunityId)
	{
	    CommunityInternal community = CommunityUtil.getCommunity(inCommunityId);
        if (community == null)
        {
            // An id that no longer resolves to a community leaves the local person untouched.
            return;
        }
        Person localPerson = PeopleUtil.getLocalPerson(community);
        String displayName = localPerson.getDisplayName();
        String contactId = localPerson.getContactId();
	    // if the display name is only the beautified contact id, use Self's display name
        if (displayName != null && displayName.equals(PeopleUtil.beautifyContactId(contactId)) )
        {
            // If the session, Self or its display name is null, the local person keeps its
            // beautified contact id as the display name.
            RtcSession session = community.getRtcSession();
            if (session != null)
            {
                Self self = session.getSelf();
                if (self != null)
                {
                    String nick = self.getDisplayName();
                    if (nick != null)
                    {
                        localPerson.setDisplayName(nick);
                    }
                }
            }
        }
	}
	
	class CommunityLoaderThread extends Thread
	{

	    private final String communityId;
	    
        CommunityLoaderThread(String inCommunityId)
        {
            super("CommunityLoaderThread");
            communityId = inCommunityId;
        }
        
        /**
         * @see java.lang.Thread#run()
         */
        public void run( )
        {
            PeopleCacheMgr.getInstance().loadPersonData(communityId);
        }
	    
	}
	
}
