/*
 * Turns headset button presses into actions on the current call: pause or resume, mute or unmute
 * the local participant, end the active call or answer a waiting one, and scale the speaker
 * volume. startListening looks up a HeadsetNotifier through the ServiceHub and registers this
 * adapter with it. The notifier then calls processDeviceEvent, which picks a private handler by
 * the event type string. The cached notifier is the only instance state, and stopListening does
 * nothing until startListening has found one. Most handlers log TelephonyServiceException at
 * SEVERE instead of passing it on to the notifier.
 */
package com.ibm.collaboration.realtime.telephony.ui.headset;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.device.DeviceEvent;
import com.ibm.collaboration.realtime.telephony.device.DeviceListener;
import com.ibm.collaboration.realtime.telephony.device.HeadsetNotifier;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CListener;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CallWindow;
import com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.VoipCallHandler;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * Headset adapter.
 */
public class HeadsetAdapter implements DeviceListener {

	/**
	 * Null until a lookup succeeds. If the lookup fails it stays null, so the next startListening
	 * call tries the ServiceHub again.
	 */
	private HeadsetNotifier _headsetNotifier = null;

	private static final Logger _logger = Logger
			.getLogger(HeadsetAdapter.class.getPackage().getName());

	/*
	 * (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.telephony.device.DeviceListener#processDeviceEvent(com.ibm.collaboration.realtime.telephony.device.DeviceEvent)
	 */
	public void processDeviceEvent(DeviceEvent event)
			throws TelephonyServiceException {
		String eventType = event.getEventType();
		// The constant is on the left of equals, so a null event type cannot throw here. It falls
		// through to the FINE log for unknown events.
		if ("headsetHoldPressed".equals(eventType)) {
			holdPressed();
		} else if ("headsetMutePressed".equals(eventType)) {
			mutePressed();
		} else if ("headsetTalkPressed".equals(eventType)) {
			talkPressed();
		} else if ("headsetVolumeDownPressed".equals(eventType)) {
			volumeDownPressed();
		} else if ("headsetVolumeUpPressed".equals(eventType)) {
			volumeUpPressed();
		} else {
			_logger.log(Level.FINE,
					NLS.bind(LogMessages.headsetUnknownEvent, eventType));
		}
	}

	/**
	 * Start listening to headset events.
	 */
	public void startListening() {
		if (_headsetNotifier == null) {
			try {
				_headsetNotifier = (HeadsetNotifier) ServiceHub
						.getService(HeadsetNotifier.class.getName());
			} catch (Throwable t) {
				if (_logger.isLoggable(Level.FINE)) {
					_logger.fine(LogMessages.headsetNotifierNotFound);
				}
			}

			// Headset not supported, don't start listening
			if (_headsetNotifier == null) {
				return;
			}
		}
		try {
			// This also runs when the notifier was cached by an earlier call, so calling
			// startListening twice registers this adapter twice.
			_headsetNotifier.addListener(this);
		} catch (TelephonyServiceException e) {
			if (_logger.isLoggable(Level.SEVERE)) {
				_logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}

	}

	/**
	 * Stop listening to headset events.
	 */
	public void stopListening() {
		if (_headsetNotifier != null) {
			try {
				_headsetNotifier.removeListener(this);
			} catch (TelephonyServiceException e) {
				if (_logger.isLoggable(Level.SEVERE)) {
					_logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Find the active call, or return <code>null</code>.
	 * 
	 * @return the active call, or <code>null</code>
	 */
	private Call findActiveCall() {
		Call c = CallHandler.getActiveCall();
		if (c == null) {
			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine(LogMessages.headsetNoActiveCall);
			}
		}
		return c;
	}

	/**
	 * Pause/resume an active call.
	 */
	private void holdPressed() {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine(LogMessages.headsetHoldPressed);
		}

		Call c = findActiveCall();
		if (c == null) {
			return;
		}

		try {
			// The hold button toggles, so the call's current paused state decides which way it
			// goes.
			if (c.isPaused()) {
				c.resumeCall();
			} else {
				c.pauseCall();
			}
		} catch (TelephonyServiceException e) {
			if (_logger.isLoggable(Level.SEVERE)) {
				_logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	/**
	 * Mute/unmute an active call.
	 */
	private void mutePressed() {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine(LogMessages.headsetMutePressed);
		}

		Call c = findActiveCall();
		if (c == null) {
			return;
		}
		try {
			
			// The local user is found through the call's "communityId" property when there is one.
			// If the options, the properties or the key are missing, the default user ID from
			// CommunityAdapter is used instead.
			String communityId=null;
			CallOptions options = c.getCallOptions();
			if (options != null) {
				Properties props = options.getProperties();
				if (props != null) {
					communityId = props.getProperty("communityId");
				}
			}
				
			Participant p=null;
			if (communityId!=null) {
				p = c.getParticipant(PeopleUtil.getLocalPerson(communityId).getContactId());
			}
			else {
				p = c.getParticipant(CommunityAdapter.getMyUserID());
			}
			
			if (p.isAudioMuted()) {
				p.unmuteAudio();
			} else {
				p.muteAudio();
			}
		} catch (TelephonyServiceException e) {
			if (_logger.isLoggable(Level.SEVERE)) {
				_logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}
	
	
	protected void handleLeaveCall(String callID) {
		
		CallWindow window = CallWindowHandler.getCallWindow(callID);
		// If the call is unknown or has already ended, only its window is closed. Otherwise the
		// call is ended, and the window stays open unless the preference below says to close it.
		if (CallHandler.getCall(callID) == null || CallHandler.getCall(callID).isEnded()) {
			window.close();    		
    	} else {
    		// The moderator flag is passed straight to endCall as its boolean, true for a
    		// moderator and false otherwise.
    		boolean isModerator = TelephonyUtil.isModerator(callID);
    		try {
    			if (isModerator) {
    				CallHandler.endCall(callID,true);
    			} 
    			else {
    				CallHandler.endCall(callID,false);
    			}
				// This runs only if endCall did not throw. A failure is logged.
				window.setConnected(false);
			} catch (TelephonyServiceException e) {
				if (_logger.isLoggable(Level.SEVERE)) {
					_logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
    		// The "closeWindow1" preference is read even when endCall failed, so the window can
    		// close while the call is still connected.
    		boolean close1 = TelephonyUIPlugin.getDefault().getPluginPreferences().getBoolean("closeWindow1");
     		if (close1) {
     			window.close();
     		}
    	}
		
	}

	/**
	 * Answer a waiting call, or end the call if one is active.
	 */
	private void talkPressed() {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine(LogMessages.headsetTalkPressed);
		}
		
		//end call if active
		String callID = CallHandler.getActiveCallcallID();
		if (callID != null) {
			handleLeaveCall(callID);
		}else{
			// no active call, check for waiting call
    		IncomingCallEvent event = CListener.getInstance().getLastIncomingCall();
    		if (event != null) {
    			
				// getLastIncomingCall returns the most recent incoming call event, so only that
				// call can be answered from the headset.
				CallWindow window = CallWindowHandler.getCallWindow(event.getCallId());
				EndpointDescriptor endpoint = window.getDeviceInUse();
				window.acceptCall(endpoint);
    			
    		} else {
    			if (_logger.isLoggable(Level.FINE)) {
    				_logger.fine(LogMessages.headsetNoActiveCall);
    			}
    		}	
		}		
	}

	/**
	 * Decrease the speaker volume.
	 */
	private void volumeDownPressed() {
		// Volume buttons are ignored when there is no active call, even though the speaker volume
		// belongs to the shared audio controller.
		if (findActiveCall() == null) {
			return;
		}

		try {
			double volume = VoipCallHandler.getAudioController()
					.getSpeakerVolume();
			// Each press scales the volume by about 0.9, for example 0.5 becomes about 0.45.
			// Repeated presses approach zero without reaching it. The 0.9f float literal widens to
			// double as 0.899999976.
			VoipCallHandler.getAudioController().setSpeakerVolume(
					volume * 0.9f);
		} catch (TelephonyServiceException e) {
			if (_logger.isLoggable(Level.SEVERE)) {
				_logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	/**
	 * Increase the speaker volume.
	 */
	private void volumeUpPressed() {
		if (findActiveCall() == null) {
			return;
		}

		try {
			double volume = VoipCallHandler.getAudioController()
					.getSpeakerVolume();
			// Each press scales the volume by about 1.1, capped at 1.0. For example 0.95 gives
			// about 1.045, which is clamped to 1.0.
			VoipCallHandler.getAudioController().setSpeakerVolume(
					Math.min(1.0, volume * 1.1f));
		} catch (TelephonyServiceException e) {
			if (_logger.isLoggable(Level.SEVERE)) {
				_logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}
}
