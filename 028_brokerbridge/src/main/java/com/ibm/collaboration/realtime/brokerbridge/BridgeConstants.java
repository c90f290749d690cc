package com.ibm.collaboration.realtime.brokerbridge;

import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;

public class BridgeConstants {
	public final static String BROKER_NAME = "ST8xBroker"; 
	// topics for subscribing to and firing ST events
	public final static String TOPIC_ST_EVENT_SUBSCRIBE = "ST/event/subscribe";
	public final static String TOPIC_ST_FIRE_EVENT = "ST/event/fire";
	/**
	 * BridgeCarpetClient puts this key into every published map, with the carpet event code as its
	 * value.
	 */
	public final static String ST_EVENT_KEY = "ST_event_code";

	/*
	 * Capability IDs
	 */
	public final static String CAPABILITY_TELEPHONY_SERVICE 
					= "com.ibm.st.capTelSvcCommunity";
	public final static String CAPABILITY_SOFTPHONE = "com.ibm.st.capSoftphone";
	public final static String CAPABILITY_VIDEO_CHAT = "com.ibm.st.capVideoChat";
	public final static String VIDEO = "video";
	public final static String CAPABILITY_INSTANT_SHARE = "instantshare.applicationsharing";
	public final static String CAPABILITY_INSTANT_MEETING = "instantmeeting";
	public final static String CAPABILITY_INSTANT_MEETING_RICH = "instantmeeting-rich";
	
	/*
	 * main request and reply topics
	 */
	public static String MAIN_REQ_TOPIC = "STOIC/TO-ST";
	public static String MAIN_REPLY_TOPIC = "STOIC/FROM-ST";

	// get user preferred phone numbers list
	public static final MessageEventCode ImVoicePreferredNumberListResponse = new MessageEventCode(
			"/transport/voice/preferred/numbers/list/response");
	// change user preferred phone numbers for user
	public static final MessageEventCode ImVoiceClientPreferredNumberChange = new MessageEventCode(
			"/transport/voice/client/preferred/number/change");
	// message sent when another ST client is setting its preferred number.
	public static final MessageEventCode ImVoiceExternalPreferredNumberChange = new MessageEventCode(
			"/transport/voice/external/preferred/number/change");
	//get user preferred phone numbers list
	public static final MessageEventCode ImVoicePreferredNumberListRequest = new MessageEventCode(
			"/transport/voice/preferred/numbers/list/request");
	
}
