package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Background job to requesting awareness and group snapshots for each
 * community.
 */
public class CommunityLogoutJob extends Job
{

    private final String communityName;

    /**
     * Create a logout job for the community.
     * @param inCommunityName
     */
    CommunityLogoutJob( String inCommunityName )
    {
        super( "CommunityLoginJob" );
        communityName = inCommunityName;
    }

    /**
     * Run the job.
     */
    protected IStatus run( IProgressMonitor monitor )
    {
    	watchWithAssociatedActiveCommunity();
        return Status.OK_STATUS;
    }
    
	/**
	 * Handle the logout
	 * 
	 * For hashed communities: If there is another active community with the 
	 * same name get roster of the active community.  Note: This next step is
	 * asynchronous with respect to the logout event.
	 */
	private void watchWithAssociatedActiveCommunity()
	{
        CommunityInternal activeCommunity = getActiveAssociatedCommunity();
        
        // If no community with that name is logged in, nothing is requested.
        if( activeCommunity != null )
        {
        	watchPersonsAndGroups( activeCommunity.getId() );
        }
	}
	
	/**
	 * For hashed communities return an associated community
	 */
	private CommunityInternal getActiveAssociatedCommunity()
	{
		CommunityInternal activeCommunity = null;
        // The first logged-in community with the same name is chosen; the order depends on
        // getCommunitiesByName.
        CommunityInternal[] associatedCommunities = CommunityUtil.getCommunitiesByName(communityName);
        for (int i = 0; i < associatedCommunities.length; i++)
        {
            CommunityInternal comm = associatedCommunities[i];
            if (comm.isLoggedIn())
            {
            	activeCommunity = comm;
                break;
            }
        }
        
        return activeCommunity;
	}

	/**
	 * Request awareness and group snapshots for the community.
	 */
	private void watchPersonsAndGroups( String communityId )
    {
        // These are the same three requests, in the same order, as in CommunityLoginJob.
        PeopleServiceImpl.getInstance().watchPersons(communityId);
        GroupServiceImpl.getInstance().watchPublicGroups(communityId);
        GroupServiceImpl.getInstance().getExternalGroupSnapshot(communityId);
    }
}
