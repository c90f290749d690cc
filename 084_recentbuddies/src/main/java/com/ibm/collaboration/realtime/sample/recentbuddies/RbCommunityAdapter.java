package com.ibm.collaboration.realtime.sample.recentbuddies;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityService;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceEvent;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.servicehub.ServiceListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Listens to various community-related activity and manages the RecentBuddyList as appropriate.
 */
public class RbCommunityAdapter implements CommunityListener, ServiceListener
{
	/*
	 * Handles service hub events
	 * @see com.ibm.collaboration.realtime.servicehub.ServiceListener#handleServiceEvent(com.ibm.collaboration.realtime.servicehub.ServiceEvent)
	 */
	public void handleServiceEvent(ServiceEvent event)
	{
		// Only events for the community service type are handled; the service from any other type
		// is ignored.
		if (CommunityService.SERVICE_TYPE.equals(event.getServiceType())) 
		{
			// switch on type 
			switch (event.getType()) 
			{
				// On event type 1 this adapter subscribes to the service's community events.
				// Nothing here ever unsubscribes it.
				case 1:
					// get the service and listen to its community events
					final CommunityService communityService = (CommunityService) event.getService();
					communityService.addCommunityListener(this);
					break;
			}
		}		
	}

	/*
	 * @see com.ibm.collaboration.realtime.im.community.CommunityListener#handleCommunityLoginEvent(com.ibm.collaboration.realtime.im.community.CommunityLoginEvent)
	 */
	public void handleCommunityLoginEvent(CommunityLoginEvent event) {
	}

	protected void handleCommunityLogin(String communityId) {		
	}

	protected void handleCommunityLogout(String communityId) {
	}
	/*
	 * @see com.ibm.collaboration.realtime.im.community.CommunityListener#handleCommunityServiceEvent
	 */
	public void handleCommunityServiceEvent(CommunityServiceEvent event) {
		
	}
	
	/*
	 * @see com.ibm.collaboration.realtime.im.community.CommunityListener#handleCommunityLifecycleEvent
	 */
	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
		
		// Every case hands its work to an Eclipse Job. setSystem(true) keeps these jobs out of the
		// progress UI.
		String communityId = event.getCommunityId();
		
		switch ( event.getType() )
		{
		case CommunityLifecycleEvent.TYPE_CREATE:
		{
			// if there are missing buddies, try to revive them in this community
			List missingBuddies = RecentBuddyList.getInstance().getMissingBuddies();
			// The revive job is scheduled only when at least one buddy is missing. A null or empty
			// list schedules nothing.
			if ( missingBuddies != null && missingBuddies.size() > 0 )
			{
				ReviveMissingBuddiesJob job = new ReviveMissingBuddiesJob(communityId);
				job.setSystem(true);
				// The job starts after a 5000 ms delay.
				job.schedule(5000);
			}
		}
		break;
		
		case CommunityLifecycleEvent.TYPE_DELETE:
		{
			// mark all buddies in this community as missing
			MarkMissingBuddiesJob job = new MarkMissingBuddiesJob(communityId);
			job.setSystem(true);
			job.schedule();
		}
		break;
		
		// The job is scheduled only when the community already has recent buddies.
		case CommunityLifecycleEvent.TYPE_UPDATE:
			// if we have previous buddies, check whether the host of their community has changed
			if ( RecentBuddyList.getInstance().getRecentBuddies(communityId).size() > 0 )
			{
				CheckHostNameChangeJob job = new CheckHostNameChangeJob(communityId);
				job.setSystem(true);
				job.schedule();
			}
			break;
		}
	}
	
	/*
	 * @see com.ibm.collaboration.realtime.im.community.CommunityListener#handleCommunityStatusEvent
	 */
	public void handleCommunityStatusEvent(CommunityStatusEvent event) {
		
	}	
	
	/**
	 * This job revives any missing buddies that belong in the community when it is subsequently
	 * established. In other words, if there are any recentbuddies for which no community could be
	 * found, and the host name of the now active community matches the host name of the recentbuddy, those
	 * buddies are now considered to belong to this, the now active community.
	 */
	private class ReviveMissingBuddiesJob extends Job
	{
		/**
		 * This is the community just established. Missing buddies whose stored host matches its
		 * host are rebound to it.
		 */
		String newCommunityId;
		
		ReviveMissingBuddiesJob(String newCommunityId)
		{
			super("ReviveMissingBuddiesJob");
			this.newCommunityId = newCommunityId;
		}
		
		protected IStatus run(IProgressMonitor monitor) 
        {
			reviveMissingBuddies();
			return Status.OK_STATUS;
		}
		
		private void reviveMissingBuddies()
		{			
			// A ServiceException anywhere in the loop stops it. Buddies not yet processed stay
			// missing until the next revive.
			try
			{
				final Community community = ((CommunityService)ServiceHub.getService(CommunityService.SERVICE_TYPE)).getCommunity(newCommunityId);
				
				List missingBuddies = RecentBuddyList.getInstance().getMissingBuddies();
				if ( missingBuddies != null && missingBuddies.size() > 0 )
				{
					Iterator it = missingBuddies.iterator();
					while ( it.hasNext() )
					{
						RecentBuddy buddy = (RecentBuddy)it.next();
						String communityHostName = buddy.getCommunityHost();
						// Hosts are compared ignoring case. For a missing buddy, getCommunityHost
						// returns the stored communityHost field, because its person is in
						// "unknown".
						if ( community.getHost().equalsIgnoreCase(communityHostName) )
							resetPerson(buddy, community.getId() );
					}
				}
			}
			catch ( ServiceException e )
			{
				e.printStackTrace();
			}
		}

		private void resetPerson(RecentBuddy buddy, String communityId) throws ServiceException {
			
			// look up the person again in the given community
			Person person = buddy.getPerson();			
			// Contact id, gateway community and external flag are carried over. Only the community
			// id changes.
			Person newPerson = ((PeopleService)ServiceHub.getService(PeopleService.SERVICE_TYPE)).getPerson(person.getContactId(), communityId, person.getGatewayCommunity(), person.isExternal());
			buddy.resetPerson(newPerson);
		}
	}
	
	/**
	 * This job marks the recentbuddies of a community as missing by moving them to the "unknown"
	 * community, so that they can be revived when a community with the same host becomes active.
	 */
	private class MarkMissingBuddiesJob extends Job
	{
		/**
		 * Buddies whose person belongs to this community id are the ones moved to "unknown".
		 */
		String communityId;
		
		MarkMissingBuddiesJob(String communityId)
		{
			super("MarkMissingBuddiesJob");
			this.communityId = communityId;
	    }
		
	    protected IStatus run(IProgressMonitor monitor) 
        {
            markMissingBuddies();
            return Status.OK_STATUS;
        }
	    
	    private void markMissingBuddies()
	    {
	    	// A ServiceException stops the loop. Buddies already moved stay moved, and the rest
	    	// keep their community.
	    	try
			{
	    		Iterator it = new ArrayList(RecentBuddyList.getInstance().getRecentBuddies()).iterator();
	    		while ( it.hasNext() )
	    		{
	    			RecentBuddy buddy = (RecentBuddy)it.next();
	    			if ( communityId.equals( buddy.getPerson().getCommunityId() ) )
	    				markBuddy(buddy);
	    		}
			}
			catch ( ServiceException e )
			{
				e.printStackTrace();
			}
	    }	    

		private void markBuddy(RecentBuddy buddy) throws ServiceException
		{			
			Person person = buddy.getPerson();			
			// After this, getCommunityHost reads the stored communityHost field rather than the
			// live community, so the old host stays available for revival.
			Person newPerson = ((PeopleService)ServiceHub.getService(PeopleService.SERVICE_TYPE)).getPerson(person.getContactId(), "unknown", person.getGatewayCommunity(), person.isExternal());
			buddy.resetPerson(newPerson);
		}
	}

	private class CheckHostNameChangeJob extends Job
	{
		String communityId;
		
		CheckHostNameChangeJob(String communityId)
		{
			super("CheckHostNameChangeJob");
			this.communityId = communityId;
		}

		protected IStatus run(IProgressMonitor monitor) 
        {
			checkHostNameChange();
			return Status.OK_STATUS;
		}
		
		/**
		 * Only the first buddy of the community is checked. A null or empty list does nothing.
		 */
		private void checkHostNameChange()
		{
			try
			{
				Community community = ((CommunityService)ServiceHub.getService(CommunityService.SERVICE_TYPE)).getCommunity(communityId);

				List recentBuddiesList = RecentBuddyList.getInstance().getRecentBuddies(communityId);
				if ( recentBuddiesList != null )
				{
					if ( recentBuddiesList.size() > 0 )
					{
						RecentBuddy recentBuddy = (RecentBuddy)recentBuddiesList.get(0);
						// This reads the communityHost field directly. getCommunityHost() would
						// return the live host for this community and always match. The comparison
						// is case-sensitive.
						if ( ! community.getHost().equals(recentBuddy.communityHost) )				
						{
							// On a host mismatch, storage is scheduled with a delay of 0.
							RecentBuddyList.getInstance().scheduleRecentBuddiesStorage(0);
						}
		
					}
				}
			}
			catch ( ServiceException e )
			{
				e.printStackTrace();
			}
			
		}
	}

}
