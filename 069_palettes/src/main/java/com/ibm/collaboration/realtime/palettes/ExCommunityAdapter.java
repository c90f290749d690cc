/*
 * Decides whether the palette editor preference page is shown, and starts one delayed palette load
 * on the first login. Policy-changed events for AllowCustomEmoticons record a per-community value
 * in a static map. Logouts remove that community's entry. Each of these changes schedules a single
 * reusable visibility job. The job checks the live policy cache for every logged-in community. It
 * shows the page if at least one community allows custom emoticons and hides it otherwise, storing
 * the result in a static flag that other classes read.
 */
package com.ibm.collaboration.realtime.palettes;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.strings.LogMessages;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Handles login/logout events to set visibility of the Palette Editor page when
 * no open connected community permits/disallow message embedding.
 * 
 */
public class ExCommunityAdapter implements CommunityListener
{
	private static final Logger logger = Logger.getLogger(ExCommunityAdapter.class.getPackage().getName());

	/**
	 * Values are keyed by community or connection id and filled only from policy-changed events.
	 * `isEmoticonPolicyEnabled` reads this map when called with `online` false. The map is static,
	 * so all instances share it.
	 */
	private static Map<String,Boolean> m_EmoticonPolicyMap = new HashMap<String,Boolean>();
	/**
	 * This starts true, so the page counts as visible until the first visibility job finishes.
	 */
	private static boolean pageVisible = true;
	/**
	 * The event manager is created and registered on this instance's first login only.
	 */
	private MessageEventMgr m_MsgEvAd = null;
	// Flag indicating whether palettes have been loaded
	private static boolean loadedPalettes = false;

	private class MessageEventMgr extends MessageEventAdapter
	{
		public boolean handleMessageEvent(MessageEvent event)
		{
			boolean ret = false;
			
			// Only PolicyChanged events are handled here; returning true marks an event as
			// handled.
			if(event.matches(MessageEventConstants.PolicyChanged))
			{
				handlePolicyChanged(event);
				ret = true;
			}
			
			return ret;
		}
	}
	
	private void handlePolicyChanged(MessageEvent event)
	{

		String policeName = (String) event.getProperty("policyKey");
		if("AllowCustomEmoticons".equals(policeName))
		{
			Boolean policyVal = (Boolean) event.getProperty("policyValue");
			// The connection UID from the event is used as the map key.
			updateNoPolicyList(true, (String) event.getProperty("connectionUID"), policyVal); 
		}
	}
	
    public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event)
    {
    }

    public void handleCommunityLoginEvent(CommunityLoginEvent event)
    {
   		switch (event.getType())
    	{
    	// A login schedules the palette load and registers the policy listener. It does not
    	// schedule a visibility job itself.
    	case CommunityLoginEvent.TYPE_LOGGED_IN:
			// Load the palettes
			checkLoadPalettes();
    		if(m_MsgEvAd == null)
    		{
    			m_MsgEvAd = new MessageEventMgr();
    			MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PolicyChanged, m_MsgEvAd);
    		}
    		break;

    	case CommunityLoginEvent.TYPE_LOGGED_OUT:
			// With `bPut` false, the policy value is ignored: the entry is removed and visibility
			// is evaluated again.
			updateNoPolicyList(false, event.getCommunityId(), true); 
    		break;
    	}
    }

    // Load the palettes
    private void checkLoadPalettes()
    {
    	// Check if palettes have been loaded
    	if (loadedPalettes)
    		return;
    	
    	// First login -- load the palettes after 5 seconds
    	Job job = new Job("Load Palettes")
		{
			public IStatus run(final IProgressMonitor monitor)
			{
		    	ExPalettesPlugin.getDefault().getPalettesModel().loadPalettes();
		        return Status.OK_STATUS;
			}
	    };
	    job.setSystem(true);
	    // The delay is 5000 ms. As a system job, it shows no progress in the UI.
	    job.schedule(5*1000); // Not a visible job. So show no progress.

	    // The flag is set when the load is scheduled, not when it finishes, so later logins never
	    // schedule a second load. The flag is static and shared by all instances.
	    loadedPalettes = true;
    }

    private void updateNoPolicyList(boolean bPut, String communityId, boolean policyVal) 
    {
    	// Removing first makes a put a plain replace and a non-put a clear.
    	m_EmoticonPolicyMap.remove(communityId);
    	if(bPut)
    		m_EmoticonPolicyMap.put(communityId, Boolean.valueOf(policyVal)); 

    	setPreferencePageVisibility();
    }
    
    /**
     * When `online` is true, the value comes from `PolicyCache` and defaults to true when no
     * policy exists. When it is false, the value comes from the map and defaults to false when the
     * community has no entry.
     */
    public static boolean isEmoticonPolicyEnabled(String communityId, boolean online)
    {
    	boolean emoticonsEnabled = true;
    	
    	if(online)
    	{
    		Policy policy = PolicyCache.getInstance().getPolicy(communityId, "AllowCustomEmoticons");
    		if(policy != null)
    			emoticonsEnabled = ((Boolean) policy.getAttrValue()).booleanValue(); 
    	}
    	else if(m_EmoticonPolicyMap.get(communityId) != null)
    	{
    		emoticonsEnabled = ((m_EmoticonPolicyMap.get(communityId))).booleanValue();
    	}
    	else
    	{
    		// Log message for diagnostic purposes
    		if (logger.isLoggable(Level.FINE))
    			logger.fine("Policy [AllowCustomEmoticons] hasn't been updated for community: " + communityId);
    		emoticonsEnabled = false;
    	}
    	
    	return emoticonsEnabled;
    }
    
    public static boolean isPreferencePageVisible()
    {
    	return pageVisible;
    }

    private void setPreferencePageVisibility()
    {
        SetPrefPageVisibilityJob job = getSetPreferencePageVisibilityJob();

        // The delay is read from the UI plugin preference "defaultPrefPageVisibilityDelay".
        job.schedule(UiPlugin.getDefault().getPrefAsLong("defaultPrefPageVisibilityDelay"));
    }

    /**
     * An existing job of this family is cancelled and returned for rescheduling, so a burst of
     * events leads to a single run after the delay. The method is synchronized so concurrent
     * callers do not each create a new job.
     */
    private synchronized SetPrefPageVisibilityJob getSetPreferencePageVisibilityJob()
    {
        SetPrefPageVisibilityJob job = null;
        Job[] currentJobs = Job.getJobManager().find(this);
        for (Job currentJob : currentJobs)
        {
            if (currentJob instanceof SetPrefPageVisibilityJob)
            {
                job = (SetPrefPageVisibilityJob) currentJob;
                job.cancel();
                break;
            }
        }

        if (job == null)
        {
            job = new SetPrefPageVisibilityJob();
        }

        return job;
    }

    private class SetPrefPageVisibilityJob extends Job
    {
        SetPrefPageVisibilityJob()
        {
            super("SetPalettePageVisibility");
        }

        /*
         * (non-JavaDoc)
         * @see org.eclipse.core.runtime.jobs.Job#belongsTo(java.lang.Object)
         */
        public boolean belongsTo(Object family)
        {
            // This lets `Job.getJobManager().find(this)` locate the job. Any `ExCommunityAdapter`
            // instance matches the family.
            return family instanceof ExCommunityAdapter;
        }

        @SuppressWarnings("unchecked")
		public IStatus run(IProgressMonitor monitor)
        {
            try
            {
            	// This local shadows the static field. It defaults to false, so a missing service
            	// or no logged-in communities hides the page.
            	boolean pageVisible = false;
                CommunityServiceInternal interComm = (CommunityServiceInternal) ServiceHub.getService(CommunityServiceInternal.SERVICE_TYPE);
                if (interComm != null)
                {
                    // Get a list of the logged in communities
                    List<CommunityInternal> communities = interComm.getLoggedInCommunities();
                    if (communities != null && communities.size() > 0)
                    {
                    	int emoticonCount = 0;
                        for (CommunityInternal community : communities)
                        {
                            if (community != null)
                            {
                            	// This uses the online lookup, so the live policy cache decides
                            	// here, not the map.
                            	if(isEmoticonPolicyEnabled(community.getId(),true))
                            		emoticonCount++;
                            }
                        }

                        // One allowing community is enough. For example, three logged-in
                        // communities with one allowing gives a count of 1 and a visible page.
                        if (emoticonCount != 0)
                        	pageVisible = true;
                    }
                }

                // Set the editors page visibility
                if (pageVisible)
                {
                	ExCommunityAdapter.pageVisible = true;
                    WorkbenchAdapter.getInstance().unfilterPreferencePage("com.ibm.collaboration.realtime.palettes.page1");
                }
                else
                {
                	ExCommunityAdapter.pageVisible = false;
                    WorkbenchAdapter.getInstance().filterPreferencePage("com.ibm.collaboration.realtime.palettes.page1");
                }
            }
            catch (Exception e)
            {
                // If an exception is thrown before the flag is set, the previous visibility stays
                // in place and the job still reports OK.
                if (logger.isLoggable(Level.INFO))
                {
                    logger.info(LogMessages.exFilteringPrefPage);
                }
            }

            return Status.OK_STATUS;
        }
    }

	@Override
    public void handleCommunityServiceEvent(CommunityServiceEvent event)
    {
		// Not used in this implementation
    }

    @Override
    public void handleCommunityStatusEvent(CommunityStatusEvent event)
    {
		// Not used in this implementation
    }
}
