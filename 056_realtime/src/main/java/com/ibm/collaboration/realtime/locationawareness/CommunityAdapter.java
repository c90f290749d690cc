/*
 * Responds to community login, logout and lifecycle events by running background jobs that drive
 * the location plugin. On login it registers a policy-change listener once, then schedules a
 * delayed job that initializes the plugin. Once a user name is known, that job configures the
 * server, marks the plugin logged in and updates the community. On logout it marks the plugin
 * logged out and drops the policy listener when no community is still logged in. Policy changes
 * and logouts schedule a job that shows or hides the location preference page. Static helpers find
 * the community, its token and the user or principal name, and cache the names in static fields.
 */
package com.ibm.collaboration.realtime.locationawareness;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.IPersonListener;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonEvent;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.PeopleInternalUtil;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.strings.LogMessages;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.web.utils.HTTPUtils;
import com.ibm.rtc.web.utils.LoginUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class CommunityAdapter implements IPersonListener, CommunityListener {

   /**
    * Non-null only while it is registered for PolicyChanged events. It is created on login and
    * cleared on logout, and both happen under this adapter's monitor.
    */
   private MessageEventMgr messageEventMgr = null;
   /**
    * A separate adapter instance, created lazily by hasUserName and registered with the people
    * service. It owns the queue of user-id listeners.
    */
   private static CommunityAdapter instanceListener = null;
   private final ListenerList itsUserIdListeners = new ListenerList();
   /**
    * Cached user name. hasUserName clears it at the start of each email lookup and sets it when an
    * email is found; getAdvancedServerUserName reads it first.
    */
   private static String userName = null;
   private final static Logger mLogger = Logger.getLogger(CommunityAdapter.class.getName());
   private static final String USERID_EMAIL = "email"; 

   private CommunityAdapterUserIdListener listener = null;
   /**
    * Set by the first fetch that returns a principal name and returned on later calls. A failed
    * fetch leaves it unset.
    */
   private static String principalName = null;
   /**
    * True once a login job has been scheduled, so a later lifecycle event does not schedule a
    * second one. It stays false when tokens are in use but none is available yet.
    */
   private boolean loginScheduled;
   
   private class MessageEventMgr extends MessageEventAdapter {

      /**
       * Only an AllowLocationBroadcast policy change triggers the visibility job. Every path
       * returns false.
       */
      @Override
      public boolean handleMessageEvent(MessageEvent event) {

         boolean result = false;

         if (event.matches(MessageEventConstants.PolicyChanged)) {
            if ("AllowLocationBroadcast".equals((String) event.getProperty("policyKey"))) {
               setPreferencePageVisibility();
               result = false;
            }
         }

         return result;
      }

   }

   // from CommunityListener
   @Override
   public void handleCommunityLoginEvent(final CommunityLoginEvent event) {
      if (mLogger.isLoggable(Level.FINE)) {
         mLogger.log(Level.FINE, "handleCommunityLoginEvent: " + event.getType() + ", " + event.getCommunityId()); 
      }
      
      // 1 = login
      if (CommunityLoginEvent.TYPE_LOGGED_IN == event.getType()) {
         // Both this block and the logout job lock the same monitor, so concurrent events never
         // register two managers or clear one while it is being created.
         synchronized (this) {
            if (null == messageEventMgr) {
               messageEventMgr = new MessageEventMgr();
               //Listen for policy changes using MagicCarpet.
               MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PolicyChanged, messageEventMgr);
            }
         }
           
         long delay = LocationPlugin.getDefault().getPreferenceStore().getLong("loginResponseDelay");
         // Boolean.valueOf gives true only for "true" in any letter case. Any other value,
         // including the "false" default, disables the token check.
         Boolean useToken = Boolean.valueOf(Platform.getPreferencesService().getString("com.ibm.collaboration.realtime.bcs",
                                                                                   "useTokens", "false", null));  
         // The condition reduces to "tokens not used, or a token exists". For example, with
         // useTokens "true" and no token, nothing is scheduled here and
         // handleCommunityLifecycleEvent schedules the login later.
         if (!useToken || (useToken && CommunityAdapter.getCommunityToken() != null)) {
            loginScheduled = true;
            scheduleLoginOrLogoutJob(event.getType(), event.getCommunityId(), delay);              
            
         }
         else{
            loginScheduled = false;
         }

      }
      // 2 = logout
      else if (CommunityLoginEvent.TYPE_LOGGED_OUT == event.getType()) {
         // Logout runs at once, with no delay.
         scheduleLoginOrLogoutJob(event.getType(), event.getCommunityId(), 0); 
      }

      if (mLogger.isLoggable(Level.FINE)) {
         mLogger.log(Level.FINE, "handleCommunityLoginEvent exit"); 
      }
   }
   
   private void scheduleLoginOrLogoutJob(final int eventType, final String communityId, long delay) {
      // The job captures the event type and community id, so each scheduled job handles exactly
      // the event it was created for.
      Job communityLoginJob = new Job("LocationCommunityLoginJob"){

         @Override
         protected IStatus run(IProgressMonitor monitor) {

            if (mLogger.isLoggable(Level.FINE)) {
               mLogger.log(Level.FINE, "scheduleLoginOrLogoutJob enter: " + eventType + ", " + communityId);  
            }
            switch (eventType) {
            case CommunityLoginEvent.TYPE_LOGGED_IN:
               // The plugin is initialized before the user name is checked, whether or not the
               // name is known yet.
               LocationPlugin.getDefault().initialize();
               
               if (mLogger.isLoggable(Level.FINEST)) {
                  mLogger.log(Level.FINEST, "default community id: " + CommunityAdapter.getCommunity().getId()); 
               }
               
               // The listener is created once per adapter and reused on later logins, so
               // hasUserName's remove-then-add keeps a single copy queued.
               if(listener==null){
                  listener = new CommunityAdapterUserIdListener(){

                     @Override
                     public void userIdAvailable() {
                        
                        if (mLogger.isLoggable(Level.FINEST)) {
                           mLogger.log(Level.FINEST, "userIdAvailable listener entry");
                        }
             
                        // The callback may arrive after a logout, so the community's login state
                        // is checked again before the plugin is configured.
                        if(CommunityAdapter.getCommunity().isLoggedIn()){
                           if (mLogger.isLoggable(Level.FINEST)) {
                              mLogger.log(Level.FINEST, "userIdAvailable listener community logged in");
                           }
                           
                           LocationPlugin.getDefault().configureServer();
                           LocationPlugin.getDefault().loggedIn(true);
                           CommunityInternal community = CommunityUtil.getCommunity(communityId);
                           LocationPlugin.getDefault().updateCommunity(community);
                        }
                        else{
                           if (mLogger.isLoggable(Level.FINEST)) {
                              mLogger.log(Level.FINEST, "userIdAvailable listener community logged out");
                           }
                        }
                        
                        if (mLogger.isLoggable(Level.FINEST)) {
                           mLogger.log(Level.FINEST, "userIdAvailable listener exit");
                        }
                        
                     }
                     
                  };
               }
              
               // When the name is already known, configuration happens right away. Otherwise
               // hasUserName has queued the listener and returned false.
               if (CommunityAdapter.hasUserName(listener)) {
                  
                  if (mLogger.isLoggable(Level.FINEST)) {
                     mLogger.log(Level.FINEST, "CommunityAdapter hasUserName entry");
                  }
                  
                  LocationPlugin.getDefault().configureServer();
                  LocationPlugin.getDefault().loggedIn(true);
                  CommunityInternal community = CommunityUtil.getCommunity(communityId);
                  LocationPlugin.getDefault().updateCommunity(community);
                  
                  if (mLogger.isLoggable(Level.FINEST)) {
                     mLogger.log(Level.FINEST, "CommunityAdapter hasUserName exit");
                  }
               }
               break;

            case CommunityLoginEvent.TYPE_LOGGED_OUT:
               LocationPlugin.getDefault().loggedIn(false);

               // If all communities are logged out, deregister to avoid memory
               // leaks.
               // (Otherwise the same listener would be registered and stack up
               // on each login).
               synchronized (CommunityAdapter.this) {
                  // The listener is kept while any community is still logged in, since the same
                  // manager serves all of them.
                  if (!CommunityUtil.isAnyCommunityLoggedIn() && (null != messageEventMgr)) {
                     
                     MessageProcessor.getInstance().deRegisterEventListener(
                        MessageEventConstants.PolicyChanged, messageEventMgr);                 
                     messageEventMgr = null;
                  }
               }

               // The preference page's visibility is worked out again after each logout.
               setPreferencePageVisibility();
               break;
            }
            
            if (mLogger.isLoggable(Level.FINE)) {
               mLogger.log(Level.FINE, "scheduleLoginOrLogoutJob exit"); 
            }
            
            return Status.OK_STATUS;
         }
         
      };
      
      // A system job runs in the background without appearing as a user task.
      communityLoginJob.setSystem(true);
      communityLoginJob.schedule(delay);
   }

   // from CommunityListener; 5 = community loaded
   @Override
   public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
      
      // If no login job was scheduled for the login event, the lifecycle event of type 5 schedules
      // it instead, using the same configured delay.
      if (!loginScheduled) {
         if (5 == event.getType()) {  
            
            loginScheduled = true;
            scheduleLoginOrLogoutJob(CommunityLoginEvent.TYPE_LOGGED_IN, event.getCommunityId(),
                                     LocationPlugin.getDefault().getPreferenceStore().getLong("loginResponseDelay"));                   
         }
      }
   }

   // no-op from CommunityListener
   @Override
   public void handleCommunityServiceEvent(CommunityServiceEvent event) {
   }

   // no-op from CommunityListener
   @Override
   public void handleCommunityStatusEvent(CommunityStatusEvent event) {
   }

   private void setPreferencePageVisibility() {
      Job job = getSetPreferencePageVisibilityJob();
      job.schedule(UiPlugin.getDefault().getPrefAsLong("defaultPrefPageVisibilityDelay"));
   }

   /**
    * Looks for a pending visibility job in this adapter's family, cancels it and returns it for
    * rescheduling, or creates a new one. Rescheduling restarts the delay. For example, two policy
    * changes arriving 100 ms apart with a 500 ms delay produce one run, 500 ms after the second
    * change.
    */
   private synchronized SetPrefPageVisibilityJob getSetPreferencePageVisibilityJob() {
      SetPrefPageVisibilityJob job = null;
      Job[] jobs = Job.getJobManager().find(this);

      for (int i = 0; i < jobs.length; i++) {
         Job jobsI = jobs[i];
         if ((jobsI instanceof SetPrefPageVisibilityJob)) {
            job = (SetPrefPageVisibilityJob) jobsI;
            job.cancel();
            break;
         }
      }
      if (job == null) {
         job = new SetPrefPageVisibilityJob();
      }
      return job;
   }
   
   @SuppressWarnings("synthetic-access")
   private class SetPrefPageVisibilityJob extends Job {

      SetPrefPageVisibilityJob() {
         super("SetLocationPrefPageVisibility"); 
      }

      @Override
      public boolean belongsTo(Object family) {
         // Any CommunityAdapter counts as the family, not just the instance that created the job.
         if (family instanceof CommunityAdapter)
            return true;
         else
         return false;
      }

      @Override
      public IStatus run(IProgressMonitor monitor) {
         try {
            Policy policy = PolicyCache.getInstance().getDefaultCommunityPolicy("AllowLocationBroadcast",
                  (byte) 2, true);

            // True shows the page. False opts out, updates all communities and hides the page.
            // With no policy the page is shown.
            if (policy != null) {
               if (((Boolean) policy.getAttrValue()).booleanValue()) {
                  WorkbenchAdapter
                  .getInstance()
                  .unfilterPreferencePage(
                        "com.ibm.collaboration.realtime.locationawareness.LocationProfilePreferences"); 
                 
               } else {
                  LocationPlugin.getDefault().optIn(false);
                  LocationPlugin.getDefault().updateAllCommunities();
                  WorkbenchAdapter
                      .getInstance()
                      .filterPreferencePage(
                            "com.ibm.collaboration.realtime.locationawareness.LocationProfilePreferences"); 
               }

            } else {
               WorkbenchAdapter
               .getInstance()
               .unfilterPreferencePage(
                     "com.ibm.collaboration.realtime.locationawareness.LocationProfilePreferences");      
            }

         } catch (Exception e) {
            // Any failure is logged at INFO level only, and the job still reports OK.
            if (mLogger.isLoggable(Level.INFO)) {
               mLogger.info(LogMessages.exFilteringPrefPage);
            }
         }
         return Status.OK_STATUS;
      }
   }
   
   /**
    * Return true if the username is known.
    * @return true if the username is known, false if the person data is still being loaded
    */
   public static boolean hasUserName(CommunityAdapterUserIdListener listener) {
      // Returns false only when four things hold: advanced mode is on, the user-id type is
      // "email", the local person's email is null or empty, and a people service exists. In that
      // case it queues the listener and asks the service to load the person's data. In every other
      // case it returns true, including email mode with no people service, where userName stays
      // null.
      String advancedEnabled = null;
      boolean haveUserName = true;
      if (PlatformUtil.isAdvancedEnabled()) {
         // Determine whether we are using email addresses
         advancedEnabled = Platform.getPreferencesService().getString("com.ibm.collaboration.realtime.bcs","PREF_USERID_TYPE", "", null); 
         if (advancedEnabled != null && advancedEnabled.equals(USERID_EMAIL)) {
            userName = null;
            if (mLogger.isLoggable(Level.FINE)) {
               mLogger.log(Level.FINE, "CommunityAdapter::hasUserName - Seeking email address for user name");  
            }
            PersonInternal person = PeopleUtil.getLocalPerson(getCommunity());
            String name = PeopleInternalUtil.getEmail(person);
            if (name != null && name.length() != 0) {
                  userName = name;
                  if (mLogger.isLoggable(Level.FINE)) {
                     mLogger.log(Level.FINE, "CommunityAdapter::hasUserName - found email=" + userName);  
                  }
            } else {
               PeopleServiceInternal peopleService = PeopleUtil.getPeopleService();
               if (peopleService != null) {
                  haveUserName = false;
                  if (instanceListener == null) {
                     instanceListener = new CommunityAdapter();
                     peopleService.registerPersonListener(instanceListener);
                  }
                  
                  // Removing before adding keeps a listener that is passed again from being queued
                  // twice.
                  instanceListener.itsUserIdListeners.remove(listener);
                  instanceListener.itsUserIdListeners.add(listener);
                  
                  peopleService.loadPersonData(new Person[]{person});
               }
            }
         }
      }
      return haveUserName;
   }
   
   public static CommunityInternal getCommunity(){
      return LoginUtil.getCommunity(getCommunityHostName());
   }
   
   public static String getCommunityToken(){
      return getCommunity().getLoginToken();
   }
   
   /**
    * Uses the configured community server host. If no community matches that host, the empty
    * default included, it falls back to the default community's host.
    */
   private static String getCommunityHostName(){
      String hostname = Platform.getPreferencesService().getString("com.ibm.collaboration.realtime.bcs",
                                                                   "sametimeCommunityServer", "", null); 
      CommunityServiceInternal csi = CommunityUtil.getCommunityMgr();
      CommunityInternal[] communities = csi.getCommunitiesByHost(hostname);
      if (communities == null || communities.length == 0) {
         hostname = csi.getDefaultCommunityInternal().getHost();
      }
      return hostname;
   }

   public void handlePersonEvent(PersonEvent arg0) {
   }
   
   public static String getAdvancedServerUserName() {

      String username = null;
      if ((username = CommunityAdapter.userName) == null) {
         final String searchUri = com.ibm.rtc.web.utils.HTTPUtils.getAdvancedServerBaseUrl();
         if ((searchUri == null) || (searchUri.equals("http://"))) {
            username = CommunityAdapter.getCommunity().getUsername();
         } else {
            username = getAdvancedServerPrincipalName();
         }
      }
      return username;
   }
   
   /**
    * Fetches the browser base URL plus "search?mode=userPrincipal" and parses the JSON. If it has
    * a "content" key, the first array element is read instead. The synchronized static method
    * means only one fetch runs at a time, and a non-null result is cached.
    */
   public synchronized static String getAdvancedServerPrincipalName() {
      if (mLogger.isLoggable(Level.FINE)) {
         mLogger.log(Level.FINE, "Entering getAdvancedServerPrincipalName"); 
      }
      
      if (principalName != null) {
         return principalName;
      }
      
      JSONObject jso = null;
      
      try {
         
         jso = JSONObject.parse(com.ibm.rtc.web.utils.HTTPUtils.getInputStreamViaApache(
               com.ibm.rtc.web.utils.HTTPUtils.getBrowserBaseUrl() + "search" + "?mode=userPrincipal").readStreamToString(null));
         
         if (jso.containsKey("content")) { 
            JSONArray jsa = (JSONArray) jso.get("content"); 
            jso = (JSONObject) jsa.get(0);
         }
         // A missing "principalName" key leaves the cache null, so the next call fetches again.
         principalName = (String) jso.get("principalName"); 
         
      } catch (Exception e) {
         mLogger.fine("getAdvancedServerPrincipalName " + e.getLocalizedMessage()); 
         // On any error the community's user name is returned, and nothing is cached.
         return CommunityAdapter.getCommunity().getUsername();
      }
      
      if (mLogger.isLoggable(Level.FINE)) {
         mLogger.log(Level.FINE, "Exiting getUserAttributeFromAdvanced({0})", principalName); 
      }

      return principalName;
    }    

}
