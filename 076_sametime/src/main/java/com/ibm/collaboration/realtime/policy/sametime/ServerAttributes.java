package com.ibm.collaboration.realtime.policy.sametime;

/**
 * These are the attributes we're interested in.
 */
public class ServerAttributes 
{
    /**
     * 9009 - LocationChat: file transfer
     */
	public static final int STS_ATTR_FILE_TRANSFER = 9009;

	
    /**
     * 9061 - Use/show RCP telephony plugin for audio and video calls (instead of Java applet)
     */
	public static final int STS_ATTR_TELEPHONY_PLUGIN = 9061;
	
	/**
	 * 9062 - Use softphone for telephony (instead of ST Java applet or RCP plugin )
	 */
	public static final int STS_ATTR_TELEPHONY_SIP = 9062;

    /**
     * 9001 - IMCE meeting service
     */
	public static final int STS_ATTR_MEETING_SERVICES = 9001;
	
	/**
	 * 9012 - Allow meeting service to schedule meetings mandatory option
	 */
	public static final int STS_ATTR_SCHEDULE_MEETING = 9012;
	
	/**
	 * 9011 - Allow meeting service to attend meetings mandatory option
	 */
	public static final int STS_ATTR_ATTEND_MEETING = 9011;
	
	/**
	 * 9013 - Allow meeting service to test meetings
	 */
	public static final int STS_ATTR_TEST_MEETING = 9013;
	
	/**
	 * 9002 - IMCE meetings: audio
	 */
	public static final int STS_ATTR_AUDIO = 9002;

	/**
	 * 9003 - IMCE meetings: video
	 */
	public static final int STS_ATTR_VIDEO = 9003;

	/**
	 * 9029 - IMCE meetings: dial-in audio
	 */
	public static final int STS_ATTR_AUDIOBRIDGE = 9029;
	
    /**
     * 9024 - IMCE meetings: application sharing
     */
	public static final int STS_ATTR_APPSHARE = 9024;

    /**
     * 9025 - IMCE meetings: whiteboard
     */
	public static final int STS_ATTR_WHITEBOARD = 9025;

    /**
     * 9027 - IMCE meetings: trouble-shooting tools
     */
	public static final int STS_ATTR_TROUBLE_SHOOTING = 9027;
	
    /**
     * 9015 - O2SIP gateway service
     */
	public static final int STS_ATTR_SIP_GATEWAY = 9015;

    /**
     * 9004 - Allow contact search (browse directory)
     */
	public static final int STS_ATTR_BROWSE_DIRECTORY = 9004;

    /**
     * 9005 - Setting for automatic nicknames provisioning.
     */
	public static final int STS_ATTR_AUTOMATIC_NICKNAMES = 9005;
	
    /**
     * 9014 - Allow administrators to send administrative announcements.
     */
	public static final int STS_ATTR_ANNOUNCEMENT = 9014;

    /**
     * 9040 - EnablePredefinedChatMessages 
     */
	public static final int STS_ATTR_FIXED_CHAT_SUPPORT = 9040;

	/**
	 * 40000 Session Token Extension Plugin
	 */
	public static final int STS_ATTR_STEP = 40000;
	
	/**
	 * 40001 Session Token Extension Plugin msgServerURL
	 */
	public static final int STS_ATTR_STEP_URL = 40001;

    /**
     * 12000 VPConfig - Userinfo template checkbox
     */	
	public static final int VPCONFIG_USER_INFO_TEMPLATE_FLAG = 12000;
	
    /**
     * 9030 - Enable file transfer virus scanning
     */
	public static final int STS_ATTR_FILE_TRANSFER_VIRUS_SCAN = 9030;

    /**
     * 9032 - ConnectUpdateUrl (admin update site policy) 
     */
	public static final int STS_ATTR_CONNECT_UPDATE_URL = 9032;
	
    /**
     * 9031 - RTCGatewayConfig (RTC gateway configuration policy) 
     */
	public static final int STS_ATTR_RTC_GATEWAY_CONFIG = 9031;

    /**
     * 9033 - DisablePluginUpdateChecks 
     */
	public static final int STS_ATTR_DISABLE_PLUGIN_UPDATES = 9033;

    /**
     * 9035 - WizardForPermissionToMonitor
     */
	public static final int STS_ATTR_AWARENESS_EXT_NEED_PERMISSION = 9035;

    /**
     * 9034 - GlobalBrandingInformation
     */
	public static final int STS_ATTR_BRANDING_INFO = 9034;

    /**
     * 9036 - NumberSubscribesPerClient
     */
    public static final int STS_ATTR_MAX_SUBSCRIBES_PER_CLIENT = 9036;
    
    /**
     * 9041 - DisplayStatusUpdateInChatWindow
     */
    public static final int STS_ATTR_DISPLAY_STATUS_UPDATE_IN_CHAT = 9041;
    
    /**
     * 9042 - DisplayStatusWhenPartnerCloses
     */
    public static final int STS_ATTR_DISPLAY_STATUS_WHEN_PARTNER_CLOSES_CHAT = 9042;
    
    /**
     * 9043 - Publish Server Policy
     */
    public static final int STS_PUBLISH_SERVER_POLICY = 9043;
    
    /**
     * 9072 - EnableOLMSService1
     */
    public static final int STS_ATTR_OFFLINE_MSG_SERVICE = 9072;
    
    /**
     * The server attributes that are watched.
     */
    public static final int WATCHED_CORE_ATTRIBUTES[] = 
    {
    	// core block
    	STS_ATTR_FILE_TRANSFER,
		STS_ATTR_CONNECT_UPDATE_URL,

		// telephony
		STS_ATTR_TELEPHONY_PLUGIN,
		STS_ATTR_TELEPHONY_SIP,
		
		STS_ATTR_SIP_GATEWAY,
		
		// contacts
		STS_ATTR_BROWSE_DIRECTORY,
		STS_ATTR_AUTOMATIC_NICKNAMES,
		STS_ATTR_ANNOUNCEMENT,
    	STS_ATTR_FIXED_CHAT_SUPPORT,
    	VPCONFIG_USER_INFO_TEMPLATE_FLAG,
    	STS_ATTR_STEP,
		STS_ATTR_STEP_URL,
    	// meetings block
    	STS_ATTR_MEETING_SERVICES,
    	STS_ATTR_SCHEDULE_MEETING,
    	STS_ATTR_ATTEND_MEETING,
    	STS_ATTR_VIDEO,
    	STS_ATTR_AUDIO,
    	STS_ATTR_TEST_MEETING,
    	STS_ATTR_APPSHARE,
    	STS_ATTR_WHITEBOARD,
    	STS_ATTR_TROUBLE_SHOOTING,
    	STS_ATTR_AUDIOBRIDGE,
    	
    	STS_ATTR_FILE_TRANSFER_VIRUS_SCAN,
    	STS_ATTR_RTC_GATEWAY_CONFIG,
    	
    	STS_ATTR_DISABLE_PLUGIN_UPDATES,
    	STS_ATTR_AWARENESS_EXT_NEED_PERMISSION,
    	STS_ATTR_BRANDING_INFO,

    	STS_ATTR_MAX_SUBSCRIBES_PER_CLIENT,
    	STS_ATTR_DISPLAY_STATUS_UPDATE_IN_CHAT,
    	STS_ATTR_DISPLAY_STATUS_WHEN_PARTNER_CLOSES_CHAT,
    	
    	STS_PUBLISH_SERVER_POLICY,
    	STS_ATTR_OFFLINE_MSG_SERVICE,
    };
}
