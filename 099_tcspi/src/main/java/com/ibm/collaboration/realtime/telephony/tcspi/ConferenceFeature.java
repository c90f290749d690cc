package com.ibm.collaboration.realtime.telephony.tcspi;

/**
 * A predefined set of standard feature names
 */

public class ConferenceFeature {
    /** Enables the provider's dial-in feature */
    public static final String DIAL_IN_FEATURE = "com.ibm.telephony.conferencing.feature.DialIn";
    
    /** Enables the provider's pin collection feature */
    public static final String PIN_COLLECTION = "com.ibm.telephony.conferencing.feature.PinCollection";
    
    /** Enables the provider's speaking indication feature */
    public static final String SPEAKING_INDICATION_FEATURE = "com.ibm.telephony.conferencing.feature.SpeakingIndication";
    
    /** Enables the provider's mute user feature */
    public static final String MUTE_USER_FEATURE = "com.ibm.telephony.conferencing.feature.MuteUser";

    /** Enables the provider's disconnect user feature */
    public static final String DISCONNECT_USER_FEATURE = "com.ibm.telephony.conferencing.feature.DisconnectUser";
    
    /** Enables the provider's dial-out to user feature */
    public static final String DIAL_USER_FEATURE = "com.ibm.telephony.conferencing.feature.DialUser";
    
    /** Enables the provider's sip dial-out to user feature */
    public static final String SIP_DIAL_FEATURE = "com.ibm.telephony.conferencing.feature.SIPDial";
    
    /** Enables the provider's conference lock feature */
    public static final String LOCK_CONFERENCE_FEATURE = "com.ibm.telephony.conferencing.feature.LockConference";

    /** Enables the provider's conference mute feature */
    public static final String MUTE_CONFERENCE_FEATURE = "com.ibm.telephony.conferencing.feature.MuteConference";

    /** Enables the provider's conference recording feature */
    public static final String RECORD_CONFERENCE_FEATURE = "com.ibm.telephony.conferencing.feature.RecordConference";

    /** Enables the provider's user volume control feature */
    public static final String USER_VOLUME_CONTROL_FEATURE = "com.ibm.telephony.conferencing.feature.UserVolumeControl";

    /** Enables the provider's hold feature: a participant pauses and resumes the call */
    public static final String HOLD_FEATURE = "com.ibm.telephony.conferencing.feature.Hold";

    /** Enables the provider's transfer feature: the conference dials the target and hangs the transferor up when it answers */
    public static final String TRANSFER_FEATURE = "com.ibm.telephony.conferencing.feature.Transfer";

    /** Enables the provider's merge feature: the conference takes in the parties of another conference */
    public static final String MERGE_FEATURE = "com.ibm.telephony.conferencing.feature.Merge";

    
    /**
     * Obtain a telephony control service capability corresponding to a given conferencing feature
     * 
     *  @param feature the conferencing feature for which the capability is requested
     *  @return the corresponding capability, or null if no matching capability exists
     */
    public static String toCapability (String feature) {
    	// Matching is exact and case-sensitive. A null feature throws NullPointerException.
    	String capability = null;
    	if (feature.equals(SPEAKING_INDICATION_FEATURE))
    		capability = "detectVoiceActivity";
    	else if (feature.equals(MUTE_USER_FEATURE))
    		capability = "muteParticipant";
    	else if (feature.equals(DISCONNECT_USER_FEATURE))
    		capability = "removeParticipant";
    	else if (feature.equals(LOCK_CONFERENCE_FEATURE))
    		capability = "lockCall";
    	else if (feature.equals(MUTE_CONFERENCE_FEATURE))
    		capability = "muteCall";
    	else if (feature.equals(RECORD_CONFERENCE_FEATURE))
    		capability = "recordAudio";
    	else if (feature.equals(USER_VOLUME_CONTROL_FEATURE))
    		capability = "setParticipantVolume";
     	else if (feature.equals(DIAL_USER_FEATURE))
    		capability = "addParticipant";
    	else if (feature.equals(HOLD_FEATURE))
    		capability = "pauseCall";
    	else if (feature.equals(TRANSFER_FEATURE))
    		capability = "transferCall";
    	else if (feature.equals(MERGE_FEATURE))
    		capability = "mergeCalls";
    	// DIAL_IN_FEATURE, PIN_COLLECTION and SIP_DIAL_FEATURE have no capability here, so they
    	// return null, as do unknown names.
    	return capability;
    }
    
}
