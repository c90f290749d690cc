/*
 * Adds an IM hub status action that shows the user's current location and opens a window to set
 * it. On init it registers with the shared message processor for location-change and policy-change
 * events, and both kinds arrive at processEvent. A location event refreshes the action's text and
 * the status card's location. A change to the location-broadcast policy sets the card's broadcast
 * flag.
 */
package com.ibm.collaboration.realtime.locationawareness;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.actions.StatusChangeAction;
import com.ibm.collaboration.realtime.location.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventListenerInf;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;

public class UpdateLocationInImHub extends StatusChangeAction implements MessageEventListenerInf {
	
  
	@Override
	protected void doInit() {
		super.doInit();
		// Each registration passes this action as listener, so both event kinds reach
		// processEvent.
		MessageProcessor.getInstance().registerEventListener(MessageEventConstants.ImConnectionStatusLocationChange, this);
		MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PolicyChanged, this);
	}
	

	public boolean isVisible( ) {
		
		  // Visible only when the location plugin is enabled and at least one community is logged
		  // in.
		  if(  (LocationPlugin.isEnabled())  && 
				  ( (CommunityUtil.isAnyCommunityLoggedIn()) )
									){
			  
			  	return true;

		}
		
		return false;

	}

	public void run() {
		LocationPlugin.getDefault().getLocationView().createPrefSubmitLocationWindow();
	}

	public String getText() {

		// A null or empty location shows the default prompt; otherwise the location gets a
		// trailing ellipsis, e.g. "Office" becomes "Office...".
		if (((LocationPlugin.getDefault().getCurrentLocation() ) ==null) || 
				(((LocationPlugin.getDefault().getCurrentLocation() ).equals("") ))   ) {
			return Messages.set_my_location;
		} 
		else {
			return (LocationPlugin.getDefault().getCurrentLocation()  )  + "...";
		}
		
	}

	public void processEvent(MessageEvent event) {
		
		if (event.matches(MessageEventConstants.ImConnectionStatusLocationChange)) {
			String location = (String) event.getProperty("location");
			LocationPlugin.getDefault();
			LocationPlugin.logger.info("LocationAwarenessPlugin: Updating location status in IMHub."+ location);
			if (location != null) {
				// The TEXT change carries null values, so listeners must re-read getText, which
				// takes the plugin's current location rather than the event's value.
				firePropertyChange(TEXT, null, null);
				// The status card is touched only if it exists and has not been disposed.
				if ( (ImHub.getDefault().getStatusCard() != null) && !ImHub.getDefault().getStatusCard().isDisposed()) {
					ImHub.getDefault().getStatusCard().updateLocation();
				}
			}
		} else if(  event.matches(MessageEventConstants.PolicyChanged)){
			String policyName = (String) event.getProperty("policyKey");  											
			if ("AllowLocationBroadcast".equals(policyName))	
			{
				Policy policy = PolicyCache.getInstance().getDefaultCommunityPolicy(policyName, (byte) 2, true);
				// Stays false when no default community policy is found.
				boolean LocationBroadcastState = false;
				if (policy != null )
				{
					LocationBroadcastState = ((Boolean) policy.getAttrValue()).booleanValue();
      			}	// end if policy != null
				if ( (ImHub.getDefault().getStatusCard() != null) && !ImHub.getDefault().getStatusCard().isDisposed()) {
					ImHub.getDefault().getStatusCard().setAllowLocationBroadcast(LocationBroadcastState);
				}
			}
		}
	}

	public boolean canBeConsumed() {
		return false;
	}


}
