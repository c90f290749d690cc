/*
 * Holds externalized log message texts as public static strings that Eclipse NLS fills from the
 * logmessages properties bundle the first time the class is used. Each field name doubles as its
 * key in that bundle, so the first read of any field runs the static block and loads all of them
 * together.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized Strings.
 */
public class LogMessages extends NLS {
	/**
	 * Base name of the properties file, found through the class loader; NLS tries locale-specific
	 * variants of it before this base file.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.multimedia.phonegrid.strings.logmessages"; //$NON-NLS-1$
	/**
	 * Each name, with its suffix number, must match a bundle key exactly; the numbers are just
	 * part of the key, so a gap such as CallInviteImpl_1 to CallInviteImpl_4 needs no keys in
	 * between. Every field is shared static state, so assigning one at run time changes the text
	 * that every later reader gets.
	 */
	public static String CallInviteImpl_0;
	public static String CallInviteImpl_1;
	public static String CallInviteImpl_4;
	public static String CallInviteImpl_6;
	public static String Client_10;
	public static String Client_17;
	public static String Client_20;
	public static String Client_21;
	public static String Client_24;
	public static String Client_25;
	public static String Client_26;
	public static String Client_29;
	/**
	 * Declaration order compares the text, not the number, which puts Client_3 between Client_29
	 * and Client_30 and puts Client_4 after Client_37; NLS pairs fields with keys by name only, so
	 * the order can change freely.
	 */
	public static String Client_3;
	public static String Client_30;
	public static String Client_35;
	public static String Client_36;
	public static String Client_37;
	public static String Client_4;
	public static String Client_43;
	public static String Client_47;
	public static String Client_5;
	public static String Client_50;
	public static String Client_52;
	public static String Client_54;
	public static String Client_56;
	public static String Client_57;
	public static String Client_58;
	public static String Client_59;
	public static String Client_6;
	public static String CommunityAdapter_1;
	/**
	 * ConfClient keys follow the same text ordering, so ConfClient_4 sits after ConfClient_31 and
	 * before ConfClient_7.
	 */
	public static String ConfClient_0;
	public static String ConfClient_11;
	public static String ConfClient_12;
	public static String ConfClient_17;
	public static String ConfClient_18;
	public static String ConfClient_19;
	public static String ConfClient_20;
	public static String ConfClient_21;
	public static String ConfClient_22;
	public static String ConfClient_24;
	public static String ConfClient_25;
	public static String ConfClient_26;
	public static String ConfClient_27;
	public static String ConfClient_28;
	public static String ConfClient_30;
	public static String ConfClient_31;
	public static String ConfClient_4;
	public static String ConfClient_7;
	public static String ConfClient_8;
	/**
	 * ConferenceCallImpl_3 falls between ConferenceCallImpl_29 and ConferenceCallImpl_31 for the
	 * same reason.
	 */
	public static String ConferenceCallImpl_0;
	public static String ConferenceCallImpl_10;
	public static String ConferenceCallImpl_12;
	public static String ConferenceCallImpl_14;
	public static String ConferenceCallImpl_16;
	public static String ConferenceCallImpl_18;
	public static String ConferenceCallImpl_20;
	public static String ConferenceCallImpl_21;
	public static String ConferenceCallImpl_23;
	public static String ConferenceCallImpl_25;
	public static String ConferenceCallImpl_27;
	public static String ConferenceCallImpl_29;
	public static String ConferenceCallImpl_3;
	public static String ConferenceCallImpl_31;
	public static String ConferenceCallImpl_33;
	public static String ConferenceCallImpl_35;
	public static String ConferenceCallImpl_37;
	public static String ConferenceCallImpl_39;
	public static String ConferenceCallImpl_4;
	public static String ConferenceCallImpl_40;
	public static String ConferenceCallImpl_42;
	public static String ConferenceCallImpl_43;
	public static String ConferenceCallImpl_44;
	public static String ConferenceCallImpl_45;
	public static String ConferenceCallImpl_48;
	public static String ConferenceCallImpl_5;
	public static String ConferenceCallImpl_50;
	public static String ConferenceCallImpl_52;
	public static String ConferenceCallImpl_53;
	public static String ConferenceCallImpl_54;
	public static String ConferenceCallImpl_55;
	public static String ConferenceCallImpl_8;
	/**
	 * The ordering also ignores letter case: err_inviting and err_ringing sit between the
	 * ConferenceCallImpl and GIPSChannel groups, and info_new_ip sits further down between
	 * IMSession and LocalSession.
	 */
	public static String err_inviting;
	public static String err_ringing;
	/**
	 * GIPSChannel keys show the same pattern, with GIPSChannel_6 after GIPSChannel_55 and
	 * GIPSChannel_8 after GIPSChannel_78.
	 */
	public static String GIPSChannel_0;
	public static String GIPSChannel_10;
	public static String GIPSChannel_12;
	public static String GIPSChannel_14;
	public static String GIPSChannel_20;
	public static String GIPSChannel_22;
	public static String GIPSChannel_26;
	public static String GIPSChannel_29;
	public static String GIPSChannel_33;
	public static String GIPSChannel_35;
	public static String GIPSChannel_37;
	public static String GIPSChannel_38;
	public static String GIPSChannel_40;
	public static String GIPSChannel_43;
	public static String GIPSChannel_44;
	public static String GIPSChannel_47;
	public static String GIPSChannel_49;
	public static String GIPSChannel_55;
	public static String GIPSChannel_6;
	public static String GIPSChannel_60;
	public static String GIPSChannel_62;
	public static String GIPSChannel_63;
	public static String GIPSChannel_66;
	public static String GIPSChannel_67;
	public static String GIPSChannel_7;
	public static String GIPSChannel_70;
	public static String GIPSChannel_72;
	public static String GIPSChannel_74;
	public static String GIPSChannel_78;
	public static String GIPSChannel_8;
	public static String GIPSChannel_82;
	public static String GIPSChannel_84;
	public static String GIPSChannel_86;
	public static String GIPSChannel_88;
	/**
	 * GIPSCodec_13 is the only key with this prefix; the next line starts the GIPSGeneral group.
	 */
	public static String GIPSCodec_13;
	public static String GIPSGeneral_11;
	public static String GIPSGeneral_15;
	public static String GIPSGeneral_16;
	public static String GIPSGeneral_17;
	public static String GIPSGeneral_23;
	public static String GIPSGeneral_24;
	public static String GIPSGeneral_27;
	public static String GIPSGeneral_33;
	public static String GIPSGeneral_39;
	public static String GIPSGeneral_42;
	public static String GIPSGeneral_43;
	/**
	 * GIPSGeneral_9 comes last in its group, after GIPSGeneral_43, because "9" sorts after "4" as
	 * text.
	 */
	public static String GIPSGeneral_9;
	public static String GIPSTransport_2;
	public static String GIPSTransport_3;
	public static String IMListener_0;
	public static String IMServerEngine_0;	
	public static String IMSession_0;
	public static String IMSession_1;
	public static String IMSession_3;
	public static String info_new_ip;
	public static String LocalSession_0;
	public static String LocalSession_2; 
	/**
	 * MixerController keys follow the same text ordering, with MixerController_2 after
	 * MixerController_16 and MixerController_3 after MixerController_26.
	 */
	public static String MixerController_11;
	public static String MixerController_12;
	public static String MixerController_16;
	public static String MixerController_2;
	public static String MixerController_22;
	public static String MixerController_23;
	public static String MixerController_25;
	public static String MixerController_26;
	public static String MixerController_3;
	public static String MixerController_35;
	public static String MixerController_36;
	public static String MixerController_37;
	public static String MixerController_38;
	public static String MixerController_42;
	public static String MixerController_43;
	public static String MixerController_44;
	public static String MixerController_48;
	public static String MixerController_50;
	public static String MixerController_52;
	public static String MixerController_53;
	public static String MixerController_55;
	public static String MixerController_56;
	public static String MixerController_58;
	public static String MixerController_60;
	public static String MixerController_61;
	public static String MixerController_62;
	public static String MixerController_64;
	public static String MixerController_67;
	public static String MixerController_69;
	public static String MixerController_70;
	public static String MixerController_71;
	public static String MixerController_72;
	public static String MixerController_73;
	public static String MixerManager_0;	
	public static String MsgSessionService_0;
	public static String MsgSessionService_11;
	public static String MsgSessionService_4;
	public static String PhonegridPlugin_1;
	public static String PhonegridPlugin_12;
	public static String PhonegridPlugin_13;
	public static String PhonegridPlugin_2;
	public static String PhonegridPlugin_7;
	public static String PhonegridPlugin_8;
	/**
	 * PhoneGridSession keys reach 179, yet with text ordering PhoneGridSession_2 comes after
	 * PhoneGridSession_179 and PhoneGridSession_7 after PhoneGridSession_62.
	 */
	public static String PhoneGridSession_10;
	public static String PhoneGridSession_102;
	public static String PhoneGridSession_116;
	public static String PhoneGridSession_144;
	public static String PhoneGridSession_145;
	public static String PhoneGridSession_148;
	public static String PhoneGridSession_149;
	public static String PhoneGridSession_151;
	public static String PhoneGridSession_154;
	public static String PhoneGridSession_158;
	public static String PhoneGridSession_164;
	public static String PhoneGridSession_178;
	public static String PhoneGridSession_179;
	public static String PhoneGridSession_2;
	public static String PhoneGridSession_22;
	public static String PhoneGridSession_25;
	public static String PhoneGridSession_28;
	public static String PhoneGridSession_3;
	public static String PhoneGridSession_31;
	public static String PhoneGridSession_54;
	public static String PhoneGridSession_59;
	public static String PhoneGridSession_60;
	public static String PhoneGridSession_62;
	public static String PhoneGridSession_7;
	public static String PhoneGridSession_78;
	public static String PowerDetector_0;
	public static String PowerDetector_1;
	public static String PowerDetector_3;
	public static String PowerDetector_4;
	public static String Protocol_51;	
	public static String Protocol_54;
	/**
	 * ReflectorServices_1 leads the tens, ReflectorServices_2 leads the twenties, and
	 * ReflectorServices_6 and ReflectorServices_8 close the group.
	 */
	public static String ReflectorServices_1;
	public static String ReflectorServices_10;
	public static String ReflectorServices_11;
	public static String ReflectorServices_12;
	public static String ReflectorServices_15;
	public static String ReflectorServices_16;
	public static String ReflectorServices_18;
	public static String ReflectorServices_19;
	public static String ReflectorServices_2;
	public static String ReflectorServices_22;
	public static String ReflectorServices_24;
	public static String ReflectorServices_27;
	public static String ReflectorServices_28;
	public static String ReflectorServices_6;
	public static String ReflectorServices_8;	
	public static String TokenService_0;
	/**
	 * Tools_1, Tools_10 and Tools_9 end the sorted block; the names after them are not kept in
	 * sorted order.
	 */
	public static String Tools_1;
	public static String Tools_10;
	public static String Tools_9;  
	
	/**
	 * These keys, like all the others, need a matching entry in the bundle; for a field without
	 * one, NLS assigns a missing-message placeholder instead of leaving it null.
	 */
	public static String warn_protocol_processing;
	public static String err_log_error;

	public static String err_server_start_udp;
	public static String err_sip_registration;
	public static String err_gips_error;
	public static String err_switch_ring_device;
	public static String err_alsa_not_found;
	public static String err_loading_gips;
	public static String err_setting_observer;
	public static String err_setting_process_priority;
	
	/**
	 * warn_ keys are declared in two places, here and with warn_protocol_processing above; NLS
	 * does not care where a field sits, only what it is named.
	 */
	public static String warn_ip_lookup;
	public static String warn_null_userid;
	public static String warn_reflector_connect;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	/**
	 * The private constructor leaves the class usable only through its static fields.
	 */
	private LogMessages() {
	}
}
