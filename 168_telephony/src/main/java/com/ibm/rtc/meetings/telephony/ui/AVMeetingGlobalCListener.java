package com.ibm.rtc.meetings.telephony.ui;

import com.ibm.collaboration.realtime.telephony.device.DeviceEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallEventListenerActionRunnable;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationCenter;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * AVMeetingGlobalCListener the meeting A/V provider implementation of call event listener for device events and call events<br>
 * It keeps track of the AVControllers through their constructed and stopped notifications and, on service available and service unavailable events received from {@link #processGlobalCallEvent}, updates the
 * conference info of the controllers using the affected provider.
 */
public class AVMeetingGlobalCListener implements CallEventListenerActionRunnable {

	public static final Logger _logger = Logger.getLogger(AVMeetingGlobalCListener.class.getName());

	/**
	 * Filled and emptied only by the constructed and stopped notifications registered in the
	 * constructor.
	 */
	private ArrayList<AVController> _controllers = new ArrayList<AVController>();

	/**
	 * Construct the AVMeetingGlobalCListener.<br>
	 * 
	 */
	public AVMeetingGlobalCListener() {

		/*
		 * add AVController s
		 */
		@SuppressWarnings("restriction")
		NotificationListener controllerConstructedListener = new NotificationListener() {
			public void notification(Notification notification) {
				AVController controller = (AVController) notification.getSender();

				// indexOf uses equals, so a repeated constructed notification for the same
				// controller does not add it twice.
				if (_controllers.indexOf(controller) < 0) {
					_controllers.add(controller);

					if (_logger.isLoggable(Level.FINE)) {
						_logger.log(Level.FINE, "AVController set on AVMeetingGlobalCListener : " + controller);
					}
				}
			}
		};

		/*
		 * Listen for AVController constructed event
		 */
		NotificationCenter.getSharedNotificationCenter().addNotificationListener(AVEvents.AUDIO_VIDEO_CONTROLLER_CONSTRUCTED, controllerConstructedListener);

		/*
		 * Listen for AVController stopped listener
		 */
		@SuppressWarnings("restriction")
		NotificationListener controllerStopped = new NotificationListener() {
			public void notification(Notification notification) {
				AVController controller = (AVController) notification.getSender();
				// Removing a controller that was never added leaves the list unchanged.
				_controllers.remove(controller);

				if (_logger.isLoggable(Level.FINE)) {
					_logger.log(Level.FINE, "AVController removed from AVMeetingGlobalCListener : " + notification.getSender());
				}
			}
		};

		NotificationCenter.getSharedNotificationCenter().addNotificationListener(AVEvents.AUDIO_VIDEO_CONTROLLER_STOPPED, controllerStopped);

	}

	public String getType() {
		return "meetings";
	}

	public void invalidateIncomingCall(String callId) {

	}

	public void processDeviceEvent(DeviceEvent deviceEvent) {

	}

	/**
	 * Process global call events. Service unavailable and service available events update the conference info on the controllers; other events are ignored.
	 */
	public void processGlobalCallEvent(CallEvent callEvent) throws TelephonyServiceException {
		// Any other event type is ignored and leaves no trace entry.
		boolean processed = false;
		String eventType = callEvent.getEventType();

		/*
		 * Process service unavailable events by notifying the controllers
		 */
		if (eventType.equals("serviceUnavailable")) {

			// Available and unavailable take the same path; the event type itself is not passed to
			// the controllers.
			processed = true;

			/*
			 * Notify the controllers using this provider so they can update their conference info.
			 */
			updateConferenceInfoOnControllers((ServiceEvent) callEvent);

		} else if (eventType.equals("serviceAvailable")) {

			processed = true;

			/*
			 * Notify the controllers using this provider so they can update their conference info.
			 */
			updateConferenceInfoOnControllers((ServiceEvent) callEvent);

		}

		/*
		 * Log processed events in the trace for visibility
		 */
		if (processed) {
			_logger.log(Level.FINE, "processed global call event : " + eventType);
		}

	}

	public void processLocalCallEvent(CallEvent callEvent) {
	}

	/**
	 * This method updates the conference info of all the AV Controllers, not stopped by their session, whose conferencing data uses the provider of the service event.
	 */
	private void updateConferenceInfoOnControllers(ServiceEvent serviceEvent) {
		// Events without a provider id are ignored, as are all events while no controller is
		// tracked.
		if (serviceEvent.getProviderId() != null && _controllers.size() > 0) {
			synchronized (_controllers) {

				Iterator<AVController> iterator = _controllers.iterator();

				while (iterator.hasNext()) {

					AVController controller = iterator.next();
					// Controllers already stopped by their session are skipped.
					if (controller.isStoppedBySession() == false) {
						String conferencingData = controller.getConferencingData();
						// The provider id is read from the controller's serialized conferencing
						// data; a controller without one is never updated.
						String providerId = JSONUtil.getProviderId(conferencingData);

						if (providerId != null && providerId.equals(serviceEvent.getProviderId())) {
							if (_logger.isLoggable(Level.FINE)) {
								_logger.log(Level.FINE, "updateConferenceInfo called on AVController after event : " + serviceEvent.getEventType());
							}
							controller.updateConferenceInfo();
						}
					}
				}
			}
		}
	}
}
