package com.ibm.collaboration.realtime.meetings;

import com.ibm.collaboration.realtime.capability.CapabilityUtil;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.CommunityAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.meetings.strings.LogMessages;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class for receiving community events.
 * 
 */
public class InstantMeetingCommunityListener implements CommunityListener {

  static private final Logger logger = Logger.getLogger(InstantMeetingCommunityListener.class.getName());

  /**
   * Shared by every instance and created lazily on the first type-1 event, so it stays null until
   * then; getListener treats null as "no listener".
   */
  static ArrayList listenersList = null;
  /**
   * Registered at most once per instance, on the first type-1 event. Dropped again once no
   * community is logged in.
   */
  private MessageEventMgr messageEventMgr = null;

  
  public InstantMeetingCommunityListener() {
    // Do nothing
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.ibm.collaboration.realtime.im.community.CommunityListener#
   * handleCommunityLoginEvent
   * (com.ibm.collaboration.realtime.im.community.CommunityLoginEvent)
   */
  public void handleCommunityLoginEvent(CommunityLoginEvent event) {
    String communityId = event.getCommunityId();

    if (logger.isLoggable(Level.FINE)) {
      logger.log(Level.FINE, LogMessages.InstantMeetingCommunityListener_0 + communityId);
    }

    // retrieve listener and handle it appropriately
    InstantMeetingsListener listener = getListener(event.getCommunityId());

    // Only types 1 and 2 are acted on here; any other type falls through to the capability block,
    // which also ignores it.
    switch(event.getType()) {
    case CommunityLoginEvent.TYPE_LOGGED_IN:
      // Keeps at most one listener per community id, so a repeated type-1 event for the same id
      // adds no duplicate.
      if (listener == null) {
        InstantMeetingsListener newListener = new InstantMeetingsListener(event.getCommunityId());
        
        if (listenersList == null) {
          listenersList = new ArrayList();
        }
        listenersList.add(newListener);
      }
      
      // Runs on every type-1 event, even when a listener for this community already existed.
      MeetingMessageEventMgr.getInstance().registerMessageEventListener();
      
      // register with message event handler
      if (messageEventMgr == null) {
        // The null check keeps a second type-1 event from registering the same handler twice for
        // PolicyChanged.
        messageEventMgr = new MessageEventMgr();
        MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PolicyChanged, messageEventMgr);
      }
      
      break;

    case CommunityLoginEvent.TYPE_LOGGED_OUT:
      InstantMeetingsListener listenerToStop = getListener(event.getCommunityId());

      if (listenerToStop != null) {
        listenerToStop.stopListening();
        // The list is non-null here, because getListener only returns a listener when the list
        // exists.
        listenersList.remove(listenerToStop);
      }

      // The policy handler is deregistered only after the last community has gone, so it stays
      // active while any community remains logged in.
      if (! CommunityUtil.isAnyCommunityLoggedIn() && messageEventMgr != null) {
        MessageProcessor.getInstance().deRegisterEventListener(MessageEventConstants.PolicyChanged, messageEventMgr);
        messageEventMgr = null;
      }

      // update pref page visibility
      setPreferencePageVisibility();
      // Visibility is recomputed after teardown, so the page state reflects the communities that
      // are still logged in.
      break;
    }
    
    // When a Community is added, register the capabilities the meeting
    // plug-in implements.
    if (event.getType() == 1) {
    	// Register the capabilities only for the default community.
    	if(CommunityUtil.isDefaultCommunity(event.getCommunityId()) == false)
    		return;
    	// Get the Preference Store
		IPreferenceStore store = MeetingsPlugin.getDefault().getPreferenceStore();
    	
		// See if we need to register the camera capability?
    	boolean hasCamera = store.getBoolean(MeetingPreferencesPage.PREF_USER_HAS_CAMERA);
    	// By this point the listener setup for a non-default community has already run; only the
    	// capability registration is skipped for it.
    	if (hasCamera) {
    		CapabilityUtil.registerCapability("camera", "true", "com.ibm.collaboration.realtime.meetings");
    	}
    	
    	// See if we need to register the microphone capability?    	
    	boolean hasMic = store.getBoolean(MeetingPreferencesPage.PREF_USER_HAS_MIC);
    	if (hasMic) {
    		CapabilityUtil.registerCapability("microphone", "true", "com.ibm.collaboration.realtime.meetings");
    	}
    	
    	// See if we need to register the speaker capability?    	
    	boolean hasSpeakers = store.getBoolean(MeetingPreferencesPage.PREF_USER_HAS_SPEAKERS);
    	if (hasSpeakers) {
    		CapabilityUtil.registerCapability("speaker", "true", "com.ibm.collaboration.realtime.meetings");
    	}
    	
    	// Register the audio video capability.    	
   		CapabilityUtil.registerCapability("audioVideo", "true", "com.ibm.collaboration.realtime.meetings");
    }
  }

  /**
   * (non-Javadoc)
   * 
   *  @see com.ibm.collaboration.realtime.im.community.CommunityListener#handleCommunityServiceEvent(com.ibm.collaboration.realtime.im.community.CommunityServiceEvent)
   */
  public void handleCommunityServiceEvent(CommunityServiceEvent event) {
  }

  /**
   * (non-Javadoc)
   * 
   *  @see com.ibm.collaboration.realtime.im.community.CommunityListener#handleCommunityLifecycleEvent(com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent)
   */
  public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
  }

  public void handleCommunityStatusEvent(CommunityStatusEvent event) {
	  //do nothing 
  }
  
  /**
   * Returns the first listener whose id equals communityId. Returns null if the list was never
   * created, the id is null, or nothing matches.
   */
  public static InstantMeetingsListener getListener(String communityId) {
    InstantMeetingsListener retval = null;
    
    if (listenersList != null && communityId != null) {
      for (int i = 0; i < listenersList.size(); i ++) {
        InstantMeetingsListener listener = (InstantMeetingsListener)listenersList.get(i);
        if (listener.getCommunityId().compareTo(communityId) == 0) {
          retval = listener;
          break;
        }
      }
    }
    
    return retval;
  }
  
  /**
   * Listens to message events regarding policy changes. 
   */
  private class MessageEventMgr extends MessageEventAdapter {

    /**
     * Handle a message event.
     * @param event the {@link MessageEvent} to handle
     * @return always <code>false</code>
     */
    public boolean handleMessageEvent(MessageEvent event) {
      // Always false, for every event this handler sees.
      boolean retVal = false;
      
      // if the meeting services policy has changed, this is our cue to hide or show the 
      // ibm meetings preference page
      if ( event.matches(MessageEventConstants.PolicyChanged) &&
          "MeetingServicesEnabled".equals(event.getProperty("policyKey"))) { //$NON-NLS-1$ //$NON-NLS-2$
        
        // Runs only when the PolicyChanged event carries the MeetingServicesEnabled key; other
        // policy changes are ignored.
        setPreferencePageVisibility();
      }
            
      return retVal;
    }
  }
  
  /**
   * Sets (asynchronously) the visibility of the preference page for legacy
   * meetings.  Note that the page will not be shown unless the
   * "hide legacy meeting" preference is false
   */
  private void setPreferencePageVisibility() {
    Job job = getSetPreferencePageVisibilityJob();
    
    // schedule the job or get the existing one to reschedule (debounce)
    long delayMillis = 
      UiPlugin.getDefault().getPrefAsLong("defaultPrefPageVisibilityDelay");
    // Scheduling again after the job is found and cancelled delays it by the full interval once
    // more. A burst of calls therefore leaves one pending run.
    job.schedule(delayMillis);
  }
  
  /**
   * Gets the {@link Job} that will set the preference page visibility.
   * An existing queued job is cancelled and returned so that it can be
   * rescheduled; otherwise a new job is created.
   * 
   * @return the job (never <code>null</code>)
   */
  private synchronized SetPrefPageVisibilityJob getSetPreferencePageVisibilityJob() {
    SetPrefPageVisibilityJob job = null;
    
    // get jobs queued up
    Job[] jobs = Job.getJobManager().find(this);
    
    for (int i=0; i<jobs.length; i++) {

      
      Job existingJob = jobs[i];

      if (existingJob instanceof SetPrefPageVisibilityJob) {
        job = (SetPrefPageVisibilityJob)existingJob;
        
        // cancel if it hasn't started and reschedule it
        job.cancel();
        break;
      }
    }
    
    // lazy init
    if (job == null) {
      job = new SetPrefPageVisibilityJob();
    }

    return job;
  }
  
  /**
   * Job to get the policy and set the legacy meetings preference page visibility
   */
  private class SetPrefPageVisibilityJob extends Job {
    SetPrefPageVisibilityJob() {
      super("SetInstantMeetingPrefPageVisibility");
    }
    
    /**
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.jobs.Job#belongsTo(java.lang.Object)
     */
    public boolean belongsTo(Object family) {
      boolean retval = false;
      
      // The job joins the family of any CommunityAdapter and of the listener that created it, so
      // job-manager calls made with such an object include it.
      if ( family instanceof CommunityAdapter || family == InstantMeetingCommunityListener.this) {
        retval = true;
      }
      
      return retval;
    }
  
    /**
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
     */
    public IStatus run(IProgressMonitor monitor) {
      // Any exception is logged at INFO and swallowed, so the page keeps whatever visibility it
      // had before.
      try {
        boolean isMeetingsEnabled = false;
        
        // is any community IBM meetings-enabled?
        if (CommunityUtil.isAnyCommunityLoggedIn()) {
          // Stops at the first community whose MeetingServicesEnabled policy is true. Communities
          // with no policy map or no such policy count as disabled.
          for(int j=0;j<CommunityUtil.getAllCommunities().size();j++) {
            Map policyMap = PolicyCache.getInstance().getPolicies(CommunityUtil.getAllCommunities().get(j).getId());
            if (policyMap != null) {
              // is instant meetings enabled?
              Policy policy = (Policy) policyMap.get("MeetingServicesEnabled"); //$NON-NLS-1$
              if (policy != null) {
                // The policy value is cast to Boolean; any other type throws and ends in the catch
                // below.
                Boolean booleanVal = (Boolean)policy.getAttrValue();
                if (booleanVal.booleanValue()) {
                  isMeetingsEnabled = true;
                  break;
                }
              }
            }
          }

          // read the "hide legacy meeting" preference
          boolean hideLegacy = Platform.getPreferencesService().getBoolean(
                "com.ibm.collaboration.realtime.meetings", 
                MeetingsPlugin.PREF_HIDE_LEGACY_MEETING, 
                false, 
                null);
          
          // show the page only when some community has IBM meetings
          // support and the "hide legacy meeting" preference is false
          if (isMeetingsEnabled && ! hideLegacy) {
            // show the page
            WorkbenchAdapter.getInstance().unfilterPreferencePage(MeetingPreferencesPage.PREF_PAGE_ID);
          }
          else {
            // hide the page
            WorkbenchAdapter.getInstance().filterPreferencePage(MeetingPreferencesPage.PREF_PAGE_ID);
          }
        }
        else {
          // show the page
          WorkbenchAdapter.getInstance().unfilterPreferencePage(MeetingPreferencesPage.PREF_PAGE_ID);
        }
      }
      catch (Exception e) {
        // log the failure
        if ( logger.isLoggable(Level.INFO)) {
          logger.info(com.ibm.collaboration.realtime.ui.strings.LogMessages.exFilteringPrefPage);
        }
      }
      
      // Always OK, even after a failure, so the job manager never reports an error for this job.
      return Status.OK_STATUS;
    }
  }
}
