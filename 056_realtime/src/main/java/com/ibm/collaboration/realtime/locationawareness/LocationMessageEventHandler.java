/*
 * Reacts to message events for location awareness. Each matching branch of handleMessageEvent
 * pulls typed properties off the event and turns them into UI work, status text or queued server
 * requests. Location submissions and postal edits go into the plugin's SubmitLocationJob, and
 * partner lookups go into the plugin's where-was queue. Partner location answers become the
 * partner's status text through wasat. Shared state lives in the LocationPlugin singleton, whose
 * last-known fields are written here, and the return value reports whether the event was handled.
 */
package com.ibm.collaboration.realtime.locationawareness;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.location.soap.objects.UpdateLocationRequest;
import com.ibm.collaboration.realtime.location.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.icu.text.DateFormat;

import java.util.Date;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

/**
 * LocationMessageEventHandler.
 * 
 * Decides what to do with a message event.
 * Receives such events and transforms into appropriate methods.
 */
public class LocationMessageEventHandler extends MessageEventAdapter {
    static String ID = "com.ibm.collaboration.realtime.locationawareness.eventhandler"; //$NON-NLS-1$
    
    /**
     * Policy key whose change triggers a refresh, and also the key looked up in the policy cache.
     */
    private final static String POLICY_KEY = "AllowLocationBroadcast"; //$NON-NLS-1$
    
    protected void registerEvents() {
    };
    
    /**
     * Checks the event against each known kind in order and returns true once a branch has dealt
     * with it. A PolicyChanged event for another key, or an unmatched event, returns false.
     */
    public boolean handleMessageEvent(MessageEvent mEvent) {
        boolean processedEvent = false;
        
        // With the plugin disabled, every event is reported as handled without any action.
        if (!LocationPlugin.isEnabled()) {
            return true;
        }
        
        // Exact string comparison on the event code. The window is built on the SWT UI thread, so
        // the work is posted with asyncExec and this method returns before it runs.
        if (mEvent.getMessageEventCodeString().compareTo("/app/location/setlocation") == 0) { //$NON-NLS-1$
            // Create a location profile selection window
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                	LocationAwarenessView locView = LocationPlugin.getDefault()
							.getLocationView();
                    // The view may not exist, in which case the request is dropped.
                    if (locView != null) {
						locView.createPrefSubmitLocationWindow();
					}
                }
              // end of run
            }); // end of runnable
            processedEvent = true;

        } else if (mEvent.matches(MessageEventConstants.UserIdleTrack)) {
            // User Idle state has changed
            
            Object idleTime = mEvent.getProperty("idleTime"); //$NON-NLS-1$
            int idleMinutes = 0;
            if (idleTime instanceof Integer) {
                idleMinutes = ((Integer)idleTime).intValue();
            }
            
            Object bIsIdle = mEvent.getProperty("isIdle"); //$NON-NLS-1$
            boolean isIdle = false;
            if (bIsIdle instanceof Boolean) {
                isIdle = ((Boolean)bIsIdle).booleanValue();
            }
            
            Object useTimer = mEvent.getProperty("useAwayTimer"); //$NON-NLS-1$
            boolean useAwayTimer = false;
            if (useTimer instanceof Boolean) {
                useAwayTimer = ((Boolean)useTimer).booleanValue();
            }
            
            Object timeout = mEvent.getProperty("minuteAwayTimeout"); //$NON-NLS-1$
            int minutesAwayTimeout = 0;
            if (timeout instanceof Integer) {
                minutesAwayTimeout = ((Integer)timeout).intValue();
            }
            
            processedEvent = true;
            
        } else if (mEvent.matches(MessageEventConstants.PartnerLocationFromServer)) {
            // Properties are cast without type checks, so the sender must supply String, Date and
            // Boolean values under these keys.
            String partnerID = (String)mEvent.getProperty("partnerID"); //$NON-NLS-1$
            String location = (String)mEvent.getProperty("location"); //$NON-NLS-1$
            Date activeTimestamp = (Date)mEvent.getProperty("activeTimestamp"); //$NON-NLS-1$
            Date timestamp = (Date)mEvent.getProperty("timestamp"); //$NON-NLS-1$
            Boolean bNoLocationAvailable = (Boolean)mEvent.getProperty("noLocationAvailable"); //$NON-NLS-1$
            // activeTimestamp is passed as the reported location time that wasat displays, and
            // timestamp as the query time. The Boolean is unboxed into wasat's boolean parameter.
            wasat(partnerID, location, timestamp, activeTimestamp, bNoLocationAvailable);
            processedEvent = true;

        } else if (mEvent.matches(MessageEventConstants.SubmitLocationToServer)) {
            
            String action = (String)mEvent.getProperty("action"); //$NON-NLS-1$
            
            // Only these two actions do any work; any other action is still marked as processed.
            if ("updateLocation".equals(action)) { //$NON-NLS-1$
                LocationPlugin.getDefault().logger.finest("LocationAwaressPlugin: updateLocation"); //$NON-NLS-1$
                LocProfileConfig locConfig = (LocProfileConfig)mEvent.getProperty("location"); //$NON-NLS-1$
                NetLocation netLoc = (NetLocation)mEvent.getProperty("netLocation"); //$NON-NLS-1$
                submitNewLocation(locConfig, netLoc);
            } else if ("editPostalLocation".equals(action)) { //$NON-NLS-1$
                LocationPlugin.getDefault().logger.finest("LocationAwaressPlugin: editPostalLocation"); //$NON-NLS-1$
                String revisedPostalCode = (String)mEvent.getProperty("revisedPostalCode"); //$NON-NLS-1$
                String newLocation = (String)mEvent.getProperty("newLocation"); //$NON-NLS-1$
                Integer databaseRowID = (Integer)mEvent.getProperty("databaseRowID"); //$NON-NLS-1$
                String originalPostalCode = (String)mEvent.getProperty("existingPostalCode"); //$NON-NLS-1$
                String userCountryCode = (String)mEvent.getProperty("countryCode"); //$NON-NLS-1$
                
                // Edits are always filed under the local user's ID rather than one taken from the
                // event.
                String userID = LocationPlugin.getDefault().getLocalUserID();
                submitEditPostalLocation(userID, newLocation, revisedPostalCode, originalPostalCode, userCountryCode, databaseRowID);
            }
            
            processedEvent = true;
        
        } else if (mEvent.matches(MessageEventConstants.PartnerStatusUpdate) ||
                mEvent.matches(MessageEventConstants.QueryWasAtLocation) ||
                mEvent.matches(MessageEventConstants.HoverBizCardOpened)) {
            // Build and queue a where-was query for the partner
            
            String connectionUID = null;
            String partnerUID = null;
            String partnerID = null;
            Integer statusCode = null;
            
            statusCode = (Integer)mEvent.getProperty("statusCode"); //$NON-NLS-1$
            // Hover and explicit query events always build a query, but a status update builds one
            // only when its statusCode is 0. For example, a status update with statusCode 32
            // builds nothing yet still returns true.
            if (mEvent.matches(MessageEventConstants.HoverBizCardOpened) || 
                    mEvent.matches(MessageEventConstants.QueryWasAtLocation) ||
                    (mEvent.matches(MessageEventConstants.PartnerStatusUpdate) && 
                    	 statusCode != null && statusCode.intValue() == 0)) {
                WhereWasQuery query = new WhereWasQuery();
                connectionUID = (String)mEvent.getProperty("connectionUID"); //$NON-NLS-1$
                partnerUID = (String)mEvent.getProperty("partnerUID"); //$NON-NLS-1$
                partnerID = (String)mEvent.getProperty("partnerID"); //$NON-NLS-1$
                
                query.connectionUID = connectionUID;
                query.partnerUID = partnerUID;
                query.partnerID = partnerID;
                // The query is enqueued only when the location server is valid and its address has
                // resolved. Otherwise it is discarded, not held for later.
                if (LocationPlugin.getDefault().laServerValid && LocationPlugin
					.getDefault().locationServerAddrCache.resolved()) {
                	LocationPlugin.getDefault().whereWasEnqueue(query);
                }
            }
            
            processedEvent = true;
            
        } else if (mEvent.matches(MessageEventConstants.PolicyChanged)) {
            String policyKey = (String)mEvent.getProperty("policyKey"); //$NON-NLS-1$
            // Other policy keys fall through with processedEvent still false.
            if(POLICY_KEY.equals(policyKey)) {
                PolicyCache cache = PolicyCache.getInstance();
                boolean newValue = false;
                // When no policy is returned, the broadcast value stays false.
                Policy p = cache.getDefaultCommunityPolicy(POLICY_KEY, (byte) 2, true);
                if(p != null) {         
                    newValue = ((Boolean)p.getAttrValue()).booleanValue();
                }
                // Communities are updated before the status card is touched. The card is updated
                // only when it exists and is not disposed.
                LocationPlugin.getDefault().updateAllCommunities();
                
                // update statusCard with new value
                if(ImHub.getDefault().getStatusCard() != null && !ImHub.getDefault().getStatusCard().isDisposed()) {
                    ImHub.getDefault().getStatusCard().setAllowLocationBroadcast(newValue);
                }
                processedEvent = true;
            }
        }
        
        return processedEvent;
    }
    
    ///////////////////////////////////////////////////////////
    // Tasks
    
    /**
     * Queue a new location for submission to the server
     */
    private void submitNewLocation(LocProfileConfig profile, NetLocation netLocation) {
        // A null profile is ignored: nothing is stored or queued.
        if (profile != null) {
            String country = profile.getCountry();
            String personalLocation = profile.getPersonal_loc();
            String postalCode = profile.getPostal_code();
            String city = profile.getCity();
            String state = profile.getState();
            String timeZone = profile.getTimezone();
            // Sharing is always sent as false and the XMP URL as empty, whatever the profile
            // holds.
            boolean shareLocation = false;
            String userID = CommunityUtil.getDefaultCommunity().getUserId();
            String xmpURL = ""; //$NON-NLS-1$
            
            UpdateLocationRequest ulr = new UpdateLocationRequest(country, netLocation,
                    personalLocation, postalCode, city, state, timeZone, shareLocation, userID, xmpURL);
            
            // Last-known values come from the built request rather than the profile. Each one is
            // kept both in a plugin field and as a plugin property, and they are written even when
            // no submit job exists.
            LocationPlugin.getDefault().lastKnownCountryCode = ulr.getCountryCode();
            LocationPlugin.getDefault().setProperty("lastKnownCountryCode", LocationPlugin.getDefault().lastKnownCountryCode); //$NON-NLS-1$
            LocationPlugin.getDefault().lastKnownPostalCode = ulr.getPostalCode();
            LocationPlugin.getDefault().setProperty("lastKnownPostalCode", LocationPlugin.getDefault().lastKnownPostalCode); //$NON-NLS-1$
            LocationPlugin.getDefault().lastKnownPersonalLocation = ulr.getPersonalLocation();
            LocationPlugin.getDefault().setProperty("lastKnownPersonalLocation", LocationPlugin.getDefault().lastKnownPersonalLocation); //$NON-NLS-1$
            
            LocationPlugin.SubmitLocationJob job = LocationPlugin.getDefault().submitLocationJob;
            // Without a submit job, the request is dropped.
            if (job != null) {
                job.enque(ulr);
            }
        }
    }
    
    /**
     * Packages the postal edit and queues it. With no submit job, nothing is built or queued.
     */
    private void submitEditPostalLocation(String userID, String postalLocation, String postalCode,
            String originalPostalLocationCode, String userCountryCode, Integer rowID) {
        LocationPlugin.SubmitLocationJob job = LocationPlugin.getDefault().submitLocationJob;
        if (job != null) {
            EditPostalLocationData editPostalLocation = new EditPostalLocationData(userID,
                    postalLocation, postalCode, originalPostalLocationCode, userCountryCode, rowID);
            job.enque(editPostalLocation);
        }
    }
    
    /**
     * Sets a partner's status text to the last online time and the last known location. It acts
     * only for a person found in the default community whose status is 0; otherwise it does
     * nothing.
     */
    private static void wasat(String partnerID, String location, Date qTimestamp, Date reportedLocationTimestamp, boolean bNoLocationAvailable) {
		PersonInternal person = PeopleUtil.getPerson(partnerID, CommunityUtil.getDefaultCommunity().getId());
		
		if (person != null && person.getStatus() == 0) {
		    // Uses the FULL date style and FULL time style in the default locale.
		    DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);
		    
		    // text set as the person's status line
		    String storeLocation = null;
       
		    // only show the last online time and location when a location and its timestamp are known
		    if (location.length() != 0 && !bNoLocationAvailable && reportedLocationTimestamp != null) {
		        
		        // The resulting text has two lines: the bound last_online_time message, a newline,
		        // and then the bound last_location message. When the condition fails, the status
		        // text is left unchanged.
		        StringBuffer sb = new StringBuffer();
		        
		        // NLS.bind puts the formatted time into the message's {0} placeholder.
		        sb.append(NLS.bind(Messages.last_online_time, dateFormat.format(reportedLocationTimestamp)));
		        sb.append("\n"); //$NON-NLS-1$
		        storeLocation = sb.toString();
		        
		        String locationForUI = NLS.bind(Messages.last_location, location);
		        sb.append(locationForUI);
		        storeLocation = sb.toString();
		        // Written only after both parts have been appended.
		        person.setStatusText(storeLocation);
           }
		} //status available
    } // end of wasat
    
}
