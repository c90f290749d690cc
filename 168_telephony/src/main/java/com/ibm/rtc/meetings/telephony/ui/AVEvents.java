package com.ibm.rtc.meetings.telephony.ui;

/**
 * NotificationCenter strings that can be used to communicate between A/V meeting controller flow. Constants represent event types which may be observed via NotificationListener. The following events are defined: <BR>
 * AVControllerConstructed AVControllerStopped
 */
public class AVEvents {

	/**
	 * AVController has been constructed. The sender of this event will be the instance of AVController constructed.
	 */
	@SuppressWarnings("restriction")
	public static final String AUDIO_VIDEO_CONTROLLER_CONSTRUCTED = "com.ibm.rtc.meetings.telephony.ui.AVControllerConstructed";

	/**
	 * AVController has been stopped. The sender of this event will be the instance of AVController stopped.
	 */
	@SuppressWarnings("restriction")
	public static final String AUDIO_VIDEO_CONTROLLER_STOPPED = "com.ibm.rtc.meetings.telephony.ui.AVControllerStopped";

}
