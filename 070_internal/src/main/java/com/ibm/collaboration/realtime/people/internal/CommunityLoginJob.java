package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.util.PerformanceMgr;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Background job to requesting awareness and group snapshots for each
 * community.  There is an adapter to monitor associated communities and
 * log out such communities.
 */
public class CommunityLoginJob extends Job
{

    private final String communityId;

    private static final boolean logoutAssociatedCommunities = false; 
    
    /**
     * Create a login job for the community.
     * @param inCommunityId
     */
    CommunityLoginJob( String inCommunityId )
    {
        super( "CommunityLoginJob" );
        communityId = inCommunityId;
    }

    /**
     * Run the job.
     */
    protected IStatus run( IProgressMonitor monitor )
    {
    	// if there are associated communities to log out, watchPersonsAndGroups()
    	// is called once all of them have logged out
    	List<CommunityInternal> communities = getCommunitiesToLogout();
    	// While getCommunitiesToLogout returns null, watching starts at once on the job thread.
    	if( communities != null && communities.size() > 0  )
    	{
    		AssociatedCommunityAdapter adapter  = new AssociatedCommunityAdapter( communities ); 
    		adapter.logoutAssociatedCommunities();
    	}
    	else
    	{
    		watchPersonsAndGroups();
    	}
        return Status.OK_STATUS;
    }

    /**
	 * Return the associated communities to log out before watching; currently none.
	 */
	private List<CommunityInternal> getCommunitiesToLogout( )
	{
		return null;
	}
	
    /**
     * Request awareness and group snapshots for the community.
     */
    private void watchPersonsAndGroups( )
    {
    	if( PerformanceMgr.trackPerformanceEvents() )
    		 PerformanceMgr.trackPerformanceEvent( "awareness.request.begin", System.currentTimeMillis() );
    	
    		PeopleServiceImpl.getInstance().watchPersons( communityId );
            GroupServiceImpl.getInstance().watchPublicGroups( communityId );
            GroupServiceImpl.getInstance().getExternalGroupSnapshot( communityId );
		 
		if( PerformanceMgr.trackPerformanceEvents() )
			PerformanceMgr.trackPerformanceEvent( "awareness.request.end", System.currentTimeMillis() );
	}
	
	private class AssociatedCommunityAdapter extends CommunityListenerAdapter
	{
		List<CommunityInternal> associatedCommunities;
		int logoutCount;
		
		AssociatedCommunityAdapter( List<CommunityInternal> communities  )
		{
			associatedCommunities = communities;
		}
		
		void logoutAssociatedCommunities()
		{
			// The count is set before any logout is requested, so a logout event raised from
			// inside logout() cannot reach zero too early.
			logoutCount = associatedCommunities.size();
			for( CommunityInternal community: associatedCommunities )
			{
				// The listener is registered before logout so the logout event is not missed.
				community.addListener( this );
				community.logout();
			}
		}
		
		@Override
		public void handleCommunityLoginEvent( CommunityLoginEvent e )
	    {
			// Type 2 is logout.
			if( CommunityLoginEvent.TYPE_LOGGED_OUT == e.getType() ) // logout
			{
				CommunityInternal c = CommunityUtil.getCommunity( e.getCommunityId() );
	    		// Events from other communities are ignored. Removing the listener makes each
	    		// associated community count only once.
	    		if( associatedCommunities.contains( c ) )
	    		{
	    			c.removeListener( this );
		    		logoutCount--;
		    		// Watching runs on the thread that delivers the last logout event, not on the
		    		// job thread.
		    		if( logoutCount == 0 )
	    				watchPersonsAndGroups();
	    		}
	    	}
	    }
	}
}
