/*
 * Defines the string keys under which media and audio-video policy values are looked up, fallback
 * values for some of those policies, and a softphone's preference identifiers. A two-column table
 * joins each preference ID to the policy key it draws its value from. Text tables also map
 * softphone codec and crypto-suite names to policy values. The one method picks between two
 * capability keys by asking TelephonyCoreUtil whether a service name is a SmartCloud one. Nothing
 * here holds mutable state of its own or needs a call order.
 */
package com.ibm.collaboration.realtime.telephony.policy;

import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;

/**
 * Final and made only of static members, so values are read as MediaPolicyConstants.name without
 * an instance. The String keys are compile-time constants that Java inlines into the classes using
 * them, so changing one means rebuilding those callers too.
 */
public final class MediaPolicyConstants {

	/*
	 * File containing constants relating to media capabilities policies
	 */

	// Policy key definitions
	public static final String allowAccessToTPartyFromCListAndIM = "av.allowAccessToTPartyFromCListAndIM"; //$NON-NLS-1$
	public static final String allowChangesToPrefNumbers = "av.allowChangesToPrefNumbers"; //$NON-NLS-1$
	/**
	 * The plain and SmartCloud forms of this capability key differ only by the trailing SC.
	 * getAVCapAvailablePolicyKey below chooses which one a caller reads.
	 */
	public static final String avCapAvailableThroughSMS = "av.avCapAvailableThroughSMS"; //$NON-NLS-1$
	public static final String avCapAvailableThroughSMSForSmartCloud = "av.avCapAvailableThroughSMSSC"; //$NON-NLS-1$
	public static final String allowSIPTrunking = "av.allowSIPTrunking"; //$NON-NLS-1$
	public static final String allowMultipointCalls = "av.allowMultipointCalls"; //$NON-NLS-1$
	public static final String sutLiteClientPrefix = "av.SUTLiteClientPrefix"; //$NON-NLS-1$
	public static final String allowWebClientMeetings = "av.allowWebClientMeetings"; //$NON-NLS-1$
	public static final String allowClientSideHosting = "av.allowClientSideHosting"; //$NON-NLS-1$
	public static final String videoResolution = "av.videoResolution"; //$NON-NLS-1$
	public static final String customVideoResolution = "av.customVideoResolution"; //$NON-NLS-1$
	/**
	 * Ends without a dot, while each of the next six values, providerConfigured through
	 * providerCustomVideoResolution, begins with one. Those six are fragments rather than whole
	 * keys; how a provider key is assembled from them is left to callers.
	 */
	public static final String providerPrefix = "av.sp"; //$NON-NLS-1$
	public static final String providerConfigured = ".configProvider"; //$NON-NLS-1$
	public static final String providerId = ".providerId"; //$NON-NLS-1$
	public static final String providerCapability = ".capability"; //$NON-NLS-1$
	public static final String providerTelephony = ".telephony"; //$NON-NLS-1$
	/**
	 * Shares its last segment with the top-level videoResolution key, as the next line does with
	 * customVideoResolution.
	 */
	public static final String providerVideoResolution = ".videoResolution"; //$NON-NLS-1$
	public static final String providerCustomVideoResolution = ".customVideoResolution"; //$NON-NLS-1$
	/**
	 * Its fallback is DEFAULT_POLICY_ENCRYPTION_TYPE, and SOFTPHONE_PREFS_POLICIES maps the
	 * softphone crypto-suite preference to this key.
	 */
	public static final String encryptionType = "av.encryption"; //$NON-NLS-1$
	public static final String noOfSwitchedVideoStreams = "av.noOfSwitchedVideoStreams"; //$NON-NLS-1$
	/**
	 * These two flags have counterparts in the media TURN group further down, under different key
	 * strings. Setting one does not set the other.
	 */
	public static final String enableNATTraversal = "av.enableNATTraversal"; //$NON-NLS-1$
	public static final String enableTURNTokenAuth = "av.enableTURNTokenAuth"; //$NON-NLS-1$
	/**
	 * Paired with DEFAULT_POLICY_MIN_VIDEO_BITRATE (32) and DEFAULT_POLICY_MAX_VIDEO_BITRATE
	 * (1024). Nothing here states a unit or keeps the minimum below the maximum.
	 */
	public static final String minVideoBitRate = "av.minVideoBitRate"; //$NON-NLS-1$
	public static final String maxVideoBitRate = "av.maxVideoBitRate"; //$NON-NLS-1$
	public static final String sipPRServerHost = "av.sipPRServerHost"; //$NON-NLS-1$
	public static final String sipPRServerPort = "av.sipPRServerPort"; //$NON-NLS-1$
	public static final String sipPRServerTransportProtocol = "av.sipPRServerTransportProtocol"; //$NON-NLS-1$
	public static final String enableClientEncryption = "av.enableClientEncryption"; //$NON-NLS-1$
	public static final String enableSVC = "av.enableSVC"; //$NON-NLS-1$
	/**
	 * This key, av.clientLineRate, and the key on the next line, av.lineRate, are distinct
	 * strings. A lookup under one never finds a value stored under the other.
	 */
	public static final String lineRate = "av.clientLineRate"; //$NON-NLS-1$
	public static final String lineRateOld = "av.lineRate"; //$NON-NLS-1$
	public static final String ConferenceTemplateList = "av.ConferenceTemplateList"; //$NON-NLS-1$
	/**
	 * These two keys carry no av. prefix. The next one's value, TOKEN_EXPIRY_TIME, differs from
	 * its constant name, so search for the value and the name separately when tracing uses.
	 */
	public static final String TURN_AUTH_TOKEN = "TURN_AUTH_TOKEN"; //$NON-NLS-1$
	public static final String TURN_TOKEN_EXPIRY_TIME = "TOKEN_EXPIRY_TIME"; //$NON-NLS-1$
	public static final String enableTLSCertAutoAccept = "av.enableTLSCertAutoAccept"; //$NON-NLS-1$
	public static final String vMGRServerHost = "av.VMGRServerHost"; //$NON-NLS-1$

	/**
	 * These three keys use an im. prefix and a number instead of a descriptive av. name.
	 * SOFTPHONE_PREFS_POLICIES maps the audio port, video port and video maximum bitrate
	 * preferences to them. The bitrate preference is tied to this key rather than to
	 * maxVideoBitRate.
	 */
	public static final String defaultVideoBitRate = "im.2016"; //$NON-NLS-1$
	public static final String udpPortVoiceCalls = "im.2017"; //$NON-NLS-1$
	public static final String udpPortVideoCalls = "im.2018";  //$NON-NLS-1$
	/**
	 * Fallbacks are DEFAULT_POLICY_AUDIO_CODEC_PREF_LIST and DEFAULT_POLICY_VIDEO_CODEC_PREF_LIST.
	 * The SUT lite lists at the end of the class are separate keys.
	 */
	public static final String audioCodecPrefList = "av.audioCodecPreferenceList"; //$NON-NLS-1$
	public static final String videoCodecPrefList = "av.videoCodecPreferenceList"; //$NON-NLS-1$
	/**
	 * Fallbacks 30 and 20 come from the DEFAULT_POLICY_MAX_NO_OF_* values below. The softphone
	 * maximum.users.audio and maximum.users.video preferences read these two keys.
	 */
	public static final String maxNoOfAudioParticipantsAllowed = "av.maxNoOfAudioParticpantsAllowed"; //$NON-NLS-1$
	public static final String maxNoOfVideoParticipantsAllowed = "av.maxNoOfVideoParticipantsAllowed"; //$NON-NLS-1$
	/**
	 * Its text fallback, 1800, is SIP_REGISTRATION_EXPIRATION_INTERVAL near the end of the class.
	 * The softphone sip.register.expires preference maps here.
	 */
	public static final String sipRegistrationExpirationInterval = "av.SIPRegistrationExpirationInterval"; //$NON-NLS-1$
	public static final String natKeepAliveRequestInterval = "av.NATKeepAliveRequestInterval"; //$NON-NLS-1$
	
	// SIP auth type
	public static final String sipAuthType = "av.sip.auth.type"; //$NON-NLS-1$
	
	/**
	 * The softphone TURN host, port and TCP preferences map to this group, not to the mediaTURN
	 * keys below.
	 */
	public static final String turnServerUdpHost = "av.TurnServerUdpHost"; //$NON-NLS-1$
	public static final String turnServerUdpPort = "av.TurnServerUdpPort"; //$NON-NLS-1$
	public static final String turnServerTcpHost = "av.TurnServerTcpHost"; //$NON-NLS-1$
	public static final String turnServerTcpPort = "av.TurnServerTcpPort"; //$NON-NLS-1$
	public static final String turnServerAcceptTcp = "av.TurnServerAcceptTcp"; //$NON-NLS-1$
	public static final String httpProxyHostForTURN = "av.HTTPProxyHostForTURN"; //$NON-NLS-1$
	public static final String httpProxyPortForTURN = "av.HTTPProxyPortForTURN"; //$NON-NLS-1$
	/**
	 * These three map one-to-one to media.session.ice.rto, .rc and .rm in
	 * SOFTPHONE_PREFS_POLICIES.
	 */
	public static final String iceRto = "av.IceRto"; //$NON-NLS-1$
	public static final String iceRc = "av.IceRc"; //$NON-NLS-1$
	public static final String iceRm = "av.IceRm"; //$NON-NLS-1$
	
	// Policies for media TURN
	
	public static final String mediaTURNServerUdpHost = "av.MediaTURNServerUdpHost"; //$NON-NLS-1$
	/**
	 * Most keys in this group repeat one above with MediaTURN in the name, plus TLS host, TLS port
	 * and SSL settings the first group lacks. None of them appears in SOFTPHONE_PREFS_POLICIES.
	 */
	public static final String mediaTURNServerUdpPort = "av.MediaTURNServerUdpPort"; //$NON-NLS-1$
	public static final String mediaTURNServerTcpHost = "av.MediaTURNServerTcpHost"; //$NON-NLS-1$
	public static final String mediaTURNServerTcpPort = "av.MediaTURNServerTcpPort"; //$NON-NLS-1$
	public static final String mediaTURNServerAcceptTcp = "av.MediaTURNServerAcceptTcp"; //$NON-NLS-1$
	public static final String mediaTURNServerTlsPort = "av.MediaTURNServerTlsPort"; //$NON-NLS-1$
	public static final String mediaTURNServerTlsHost = "av.MediaTURNServerTlsHost"; //$NON-NLS-1$
	public static final String mediaTURNNATTraversalEnabled = "av.MediaTURNNATTraversalEnabled"; //$NON-NLS-1$
	public static final String mediaTURNTokenAuthEnabled = "av.MediaTURNTokenAuthEnabled"; //$NON-NLS-1$
	public static final String mediaTURNServerTransportSSLEnabled = "av.mediaTURNServerTransportSSLEnabled"; //$NON-NLS-1$
	public static final String mediaTURNNATKeepAliveRequestInterval = "av.MediaTURNNATKeepAliveRequestInterval"; //$NON-NLS-1$
	public static final String mediaTURNIceRto = "av.MediaTURNIceRto"; //$NON-NLS-1$
	public static final String mediaTURNIceRc = "av.MediaTURNIceRc"; //$NON-NLS-1$
	public static final String mediaTURNIceRm = "av.MediaTURNIceRm"; //$NON-NLS-1$

	/** HD 960x720@60fps */
	public static final String HD_60FPS_4096KBPS = "HD 960x720@60fps 4096kbps"; //$NON-NLS-1$
	/** XGA 1024x768@35fps */
	public static final String XGA_35FPS_6144KBPS = "XGA 1024x768@35fps 6144kbps"; //$NON-NLS-1$
	/** WIDE FULL HD 1920x1080@30fps */
	public static final String WFULL_HD_30FPS_10240KBPS = "WIDE FULL HD 1920x1080@30fps 10240kbps"; //$NON-NLS-1$
	/** FULL HD 1440x1080@30fps */
	public static final String FULL_HD_30FPS_8192KBPS = "FULL HD 1440x1080@30fps 8192kbps"; //$NON-NLS-1$
	/** HD 960x720@30fps */
	public static final String HD_30FPS_2048KBPS = "HD 960x720@30fps 2048kbps"; //$NON-NLS-1$
	/** VGA 640x480@30fps */
	public static final String VGA_30FPS_1024KBPS = "VGA 640x480@30fps 1024kbps"; //$NON-NLS-1$
	/** VGA 640x480@30fps */
	public static final String VGA_30FPS_896KBPS = "VGA 640x480@30fps 896kbps"; //$NON-NLS-1$
	/** CIF 352x288@30fps */
	public static final String CIF_30FPS_768KBPS = "CIF 352x288@30fps 768kbps"; //$NON-NLS-1$
	/** CIF 352x288@30fps */
	public static final String CIF_30FPS_512KBPS = "CIF 352x288@30fps 512kbps"; //$NON-NLS-1$
	/** QCIF 176x144@30fps */
	public static final String QCIF_30FPS_384KBPS  = "QCIF 176x144@30fps 384kbps"; //$NON-NLS-1$
	/** QCIF 176x144@30fps */
	public static final String QCIF_30FPS_192KBPS  = "QCIF 176x144@30fps 192kbps"; //$NON-NLS-1$
	/** SQCIF 128x96@30fps */
	public static final String SQCIF_30FPS_128KBPS = "SQCIF 128x96@30fps 128kbps"; //$NON-NLS-1$
	/** SQCIF 128x96@30fps */
	public static final String SQCIF_30FPS_64KBPS  = "SQCIF 128x96@30fps 64kbps"; //$NON-NLS-1$
	/** 4CIF 704x576@25fps */
	public static final String FOURCIF_25FPS_1536KBPS = "4CIF 704x576@25fps 1536kbps"; //$NON-NLS-1$
	/** QVGA 320x240@20fps */
	public static final String QVGA_20FPS_384KBPS = "QVGA 320x240@20fps 384kbps"; //$NON-NLS-1$
	/** VGA 640x480@15fps */
	public static final String VGA_15FPS_896KBPS = "VGA 640x480@15fps 896kbps"; //$NON-NLS-1$
	/** CIF 352x288@15fps */
	public static final String CIF_15FPS_384KBPS = "CIF 352x288@15fps 384kbps"; //$NON-NLS-1$
	/** QCIF 176x144@15fps */
	public static final String QCIF_15FPS_128KBPS = "QCIF 176x144@15fps 128kbps"; //$NON-NLS-1$
	/** QCIF 176x144@15fps */
	public static final String QCIF_15FPS_64KBPS = "QCIF 176x144@15fps 64kbps"; //$NON-NLS-1$
	/** 4CIF 704x576@12fps */
	public static final String FOURCIF_12FPS_1024KBPS = "4CIF 704x576@12fps 1024kbps"; //$NON-NLS-1$
	/** QVGA 320x240@10fps */
	public static final String QVGA_10FPS_192KBPS = "QVGA 320x240@10fps 192kbps"; //$NON-NLS-1$

	// Values for policies
	public static final Object DEFAULT_POLICY_MAX_NO_OF_AUDIO_PARTICIPANTS_ALLOWED = 30;
	/**
	 * Declared as Object, so int literals autobox to Integer and the flags stay Boolean. A caller
	 * must cast, for example to Integer, before using this 20 as a number.
	 */
	public static final Object DEFAULT_POLICY_MAX_NO_OF_VIDEO_PARTICIPANTS_ALLOWED = 20;
	public static final Object DEFAULT_POLICY_MIN_VIDEO_BITRATE = 32;
	public static final Object DEFAULT_POLICY_MAX_VIDEO_BITRATE = 1024;
	/**
	 * Concatenation yields the single string ISAC,iLBC,G7221-32000,G7221-24000,G7221-16000,G.711
	 * at compile time. The last four names match the right-hand column of SOFTPHONE_AUDIO_CODECS,
	 * while ISAC and iLBC have no row there.
	 */
	public static final Object DEFAULT_POLICY_AUDIO_CODEC_PREF_LIST = "ISAC"+","+"iLBC"+","+"G7221-32000"+","+"G7221-24000"+","+ "G7221-16000" +","+ "G.711";//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	/**
	 * Comma-separated without spaces like the audio list, giving H264,H263.
	 */
	public static final Object DEFAULT_POLICY_VIDEO_CODEC_PREF_LIST = "H264"+","+"H263"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final Object DEFAULT_POLICY_ALLOW_CLIENT_SIDE_HOSTING = Boolean.TRUE;
	/**
	 * Integer 1 matches the second column of the AES_CM_128_HMAC_SHA1_80 row in
	 * SOFTPHONE_CRYPTO_SUITES only once turned into the text "1", since that table holds strings.
	 */
	public static final Object DEFAULT_POLICY_ENCRYPTION_TYPE = 1;
	/**
	 * Read through the nat.enabled preference, which SOFTPHONE_PREFS_POLICIES ties to
	 * enableNATTraversal.
	 */
	public static final Object DEFAULT_POLICY_ENABLE_NAT_TRAVERSAL = Boolean.FALSE;

	// SoftPhone Preference IDs
	public static final String SOFTPHONE_PREF_MEDIA_SESSION_AUDIO_PORT         = "media.session.audio.port"; //$NON-NLS-1$
	/**
	 * Every preference ID in this block appears exactly once in SOFTPHONE_PREFS_POLICIES. Each of
	 * its 21 rows pairs a preference ID with the policy key it takes its value from. Adding a
	 * preference takes both a constant and a row there.
	 */
	public static final String SOFTPHONE_PREF_MEDIA_SESSION_AUDIO_CODECS       = "media.session.audio.codecs"; //$NON-NLS-1$
	public static final String SOFTPHONE_PREF_MEDIA_SESSION_VIDEO_PORT         = "media.session.video.port"; //$NON-NLS-1$
	public static final String SOFTPHONE_PREF_MEDIA_SESSION_VIDEO_CODECS       = "media.session.video.codecs"; //$NON-NLS-1$
	public static final String SOFTPHONE_PREF_MEDIA_SESSION_VIDEO_RESOLUTION   = "media.session.video.resolution"; //$NON-NLS-1$
	public static final String SOFTPHONE_PREF_MEDIA_SESSION_VIDEO_MAX_BITRATE  = "media.session.video.max.bitrate"; //$NON-NLS-1$
	public static final String SOFTPHONE_PREF_MAXIMUM_USERS_AUDIO              = "maximum.users.audio"; //$NON-NLS-1$
	public static final String SOFTPHONE_PREF_MAXIMUM_USERS_VIDEO              = "maximum.users.video"; //$NON-NLS-1$
	/**
	 * Takes its value from encryptionType. SOFTPHONE_CRYPTO_SUITES relates suite names to the
	 * numeric strings that policy uses.
	 */
	public static final String SOFTPHONE_PREF_MEDIA_SESSION_CRYPTO_SUITE       = "media.session.crypto.suite"; //$NON-NLS-1$
	public static final String SOFTPHONE_PREF_NAT_ENABLED                      = "nat.enabled"; //$NON-NLS-1$
	public static final String SOFTPHONE_PREF_SIP_REGISTER_EXPIRES             = "sip.register.expires"; //$NON-NLS-1$
	public static final String SOFTPHONE_PREF_SIP_REGISTER_KEEP_ALIVE          = "sip.register.keep.alive"; //$NON-NLS-1$
	public static final String SOFTPHONE_PREF_SIP_AUTH_TYPE                    = "sip.auth.type"; //$NON-NLS-1$
	/**
	 * The five TURN preferences map to the turnServer keys, so media TURN policies never reach
	 * them through the table.
	 */
	public static final String SOFTPHONE_PREF_MEDIA_SESSION_TURN_UDP_HOST      = "media.session.turn.udp.host"; //$NON-NLS-1$
	public static final String SOFTPHONE_PREF_MEDIA_SESSION_TURN_UDP_PORT      = "media.session.turn.udp.port"; //$NON-NLS-1$
	public static final String SOFTPHONE_PREF_MEDIA_SESSION_TURN_TCP_HOST      = "media.session.turn.tcp.host"; //$NON-NLS-1$
	public static final String SOFTPHONE_PREF_MEDIA_SESSION_TURN_TCP_PORT      = "media.session.turn.tcp.port"; //$NON-NLS-1$
	public static final String SOFTPHONE_PREF_MEDIA_SESSION_TURN_TCP_ENABLED   = "media.session.turn.tcp.enabled"; //$NON-NLS-1$
	public static final String SOFTPHONE_PREF_MEDIA_SESSION_ICE_RTO            = "media.session.ice.rto"; //$NON-NLS-1$
	public static final String SOFTPHONE_PREF_MEDIA_SESSION_ICE_RC             = "media.session.ice.rc"; //$NON-NLS-1$
	public static final String SOFTPHONE_PREF_MEDIA_SESSION_ICE_RM             = "media.session.ice.rm"; //$NON-NLS-1$

	// SoftPhone Preference to Policy Mappings
	public static final String[][] SOFTPHONE_PREFS_POLICIES = {
	    {SOFTPHONE_PREF_MEDIA_SESSION_AUDIO_PORT,        udpPortVoiceCalls},
	    {SOFTPHONE_PREF_MEDIA_SESSION_VIDEO_PORT,        udpPortVideoCalls},
	    {SOFTPHONE_PREF_MEDIA_SESSION_AUDIO_CODECS,      audioCodecPrefList},
		{SOFTPHONE_PREF_MEDIA_SESSION_VIDEO_CODECS,      videoCodecPrefList},
		{SOFTPHONE_PREF_MEDIA_SESSION_VIDEO_RESOLUTION,  videoResolution},
		{SOFTPHONE_PREF_MEDIA_SESSION_VIDEO_MAX_BITRATE, defaultVideoBitRate},
	    {SOFTPHONE_PREF_MAXIMUM_USERS_AUDIO,             maxNoOfAudioParticipantsAllowed},
	    {SOFTPHONE_PREF_MAXIMUM_USERS_VIDEO,             maxNoOfVideoParticipantsAllowed},
	    {SOFTPHONE_PREF_MEDIA_SESSION_CRYPTO_SUITE,      encryptionType},
	    {SOFTPHONE_PREF_NAT_ENABLED,                     enableNATTraversal},
	    {SOFTPHONE_PREF_SIP_REGISTER_EXPIRES,            sipRegistrationExpirationInterval},
	    {SOFTPHONE_PREF_SIP_REGISTER_KEEP_ALIVE,         natKeepAliveRequestInterval},
	    {SOFTPHONE_PREF_SIP_AUTH_TYPE,                   sipAuthType},
	    {SOFTPHONE_PREF_MEDIA_SESSION_TURN_UDP_HOST,     turnServerUdpHost},
	    {SOFTPHONE_PREF_MEDIA_SESSION_TURN_UDP_PORT,     turnServerUdpPort},
	    {SOFTPHONE_PREF_MEDIA_SESSION_TURN_TCP_HOST,     turnServerTcpHost},
	    {SOFTPHONE_PREF_MEDIA_SESSION_TURN_TCP_PORT,     turnServerTcpPort},
	    {SOFTPHONE_PREF_MEDIA_SESSION_TURN_TCP_ENABLED,  turnServerAcceptTcp},
	    {SOFTPHONE_PREF_MEDIA_SESSION_ICE_RTO,           iceRto},
	    {SOFTPHONE_PREF_MEDIA_SESSION_ICE_RC,            iceRc},
	    {SOFTPHONE_PREF_MEDIA_SESSION_ICE_RM,            iceRm},
	};

	/**
	 * Returns av.avCapAvailableThroughSMSSC when TelephonyCoreUtil.isSmartCloud accepts
	 * serviceName, and av.avCapAvailableThroughSMS otherwise. What counts as SmartCloud, including
	 * how a null name is treated, is decided inside that helper.
	 */
	public static String getAVCapAvailablePolicyKey(String serviceName) {
		if (TelephonyCoreUtil.isSmartCloud(serviceName))
			return avCapAvailableThroughSMSForSmartCloud;
		return avCapAvailableThroughSMS;
	}

	// SoftPhone Preference Values
	public static final String[][] SOFTPHONE_AUDIO_CODECS = {
		{"PCMU PCMA", "G.711"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"G7221-32", "G7221-32000"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"G7221-24", "G7221-24000"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"G7221-16", "G7221-16000"}  //$NON-NLS-1$ //$NON-NLS-2$
	};

	/**
	 * Each row pairs a suite name with a policy value written as text, "0" to "2". The third row,
	 * marked None, stands for no suite. Lookups by number must compare strings, not ints.
	 */
	public static final String[][] SOFTPHONE_CRYPTO_SUITES = {
		{"ST_RC2", "0"},                      //$NON-NLS-1$ //$NON-NLS-2$
		{"AES_CM_128_HMAC_SHA1_80", "1"},     //$NON-NLS-1$ //$NON-NLS-2$
		{"", "2"},                            // "None" for Crypto Suite //$NON-NLS-1$ //$NON-NLS-2$
    };

 	/**
 	 * This key and the next use a numeric suffix, like the im. keys, while SUT_ALLOW_VIDEO uses a
 	 * name. All three start with sut. rather than av.
 	 */
 	public static final String SUT_ALLOW_CHANGE_PERMANMENT_RULE_ROUTE_RULES ="sut.2024"; //$NON-NLS-1$

    public static final String SUT_ALLOW_OFFLINE_STATUS_CALL_ROUTE_RULES ="sut.2025"; //$NON-NLS-1$

    public static final String SUT_ALLOW_VIDEO = "sut.allowVideo"; //$NON-NLS-1$


    /**
     * Fallbacks here are kept as String, unlike the Object defaults above, so callers must parse
     * them. The code gives no unit for 1800.
     */
    public static final String SIP_REGISTRATION_EXPIRATION_INTERVAL = "1800"; //$NON-NLS-1$
    public static final String ENABLE_SVC = "true"; //$NON-NLS-1$
    /**
     * The default line rate of 384 sits below the maximum of 1920 given next. No check here keeps
     * them in that order, and neither value names a unit.
     */
    public static final String  MFW_LINE_RATE= "384"; //$NON-NLS-1$
    public static final String MFW_MAX_LINE_RATE = "1920"; //$NON-NLS-1$
    public static final String enableHTTPConnect = "av.enableHTTPConnect"; //$NON-NLS-1$
	/**
	 * The value ends in AuthEx, unlike the constant's name, so match stored policies by the string
	 * itself.
	 */
	public static final String enableHTTPConnectAuth = "av.enableHTTPConnectAuthEx"; //$NON-NLS-1$
	
    /**
     * Codec list keys for the SUT lite client, separate from audioCodecPrefList and
     * videoCodecPrefList, which the softphone table uses. No fallback for either is declared here.
     */
    public static final String sutLiteaudioCodecPrefList = "av.SUTLiteAudioCodecPreferenceList"; //$NON-NLS-1$
	public static final String sutLitevideoCodecPrefList = "av.SUTLiteVideoCodecPreferenceList"; //$NON-NLS-1$
	
}
