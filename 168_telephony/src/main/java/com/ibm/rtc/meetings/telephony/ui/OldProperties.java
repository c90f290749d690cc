/*
 * Defines key names and capability bit flags for describing service providers. Helpers map a
 * provider id to a numeric type and map a ServiceProvider's support flags to a capability bit
 * mask.
 */
package com.ibm.rtc.meetings.telephony.ui;

import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;

/**
 * Static reference properties and helpers for service provider settings.
 *
 */
public class OldProperties {

    /**
     * Each capability value is a distinct bit, so several can be ORed together into the long that
     * getCapabilities returns.
     */
    public static int CAPABILITY_TELEPHONE = 1;
    public static int CAPABILITY_SOFTPHONE = 2;
    public static int CAPABILITY_COMPUTER_AUDIO = 4;
    public static int CAPABILITY_COMPUTER_VIDEO = 8;

    public static String KEY_CAPABILITIES = "capabilities";
    
    public static String KEY_CALL_IN_INFO = "callInInfo";
    public static String KEY_ID = "id";
    public static String KEY_TYPE = "type";
    public static String KEY_LABEL = "label";
    public static String KEY_VERSION = "version";
    public static String KEY_SERVICE_PROVIDER_NAME = "serviceProviderName";
    public static String KEY_PASSCODE_REQUIRED = "passcodeRequired";
    public static String KEY_PASSCODE_ENABLED = "passcodeEnabled";
    public static Object KEY_CLIENT_PASSWORD_REQUIRED = "clientPasswordRequired";
    public static Object KEY_CLIENT_PASSWORD_ENABLED = "clientPasswordEnabled"; 
    public static Object KEY_CLIENT_ID_REQUIRED = "clientIdRequired";
    public static Object KEY_CLIENT_ID_ENABLED = "clientIdEnabled"; 
    public static Object KEY_SERVICE_LOCATIONS = "serviceLocations"; 
    public static Object KEY_HELP_URL = "helpURL";
    public static String KEY_STATIC_CONFERENCE_ENABLED = "staticConference";
    public static String KEY_DYNAMIC_CONFERENCE_ENABLED = "dynamicConference";
    public static Object KEY_OPTION_ENABLED_FLAGS = "optionEnabledFlags";
    public static Object KEY_OPTION_LABELS = "optionLabels";
    public static Object KEY_OPTION_REQUIRED_FLAGS = "optionRequiredFlags";
    
    public static String KEY_CLIENT_ID = "clientId";
    public static String KEY_CLIENT_PASSWORD = "clientPassword";
    public static String KEY_PASSCODE = "passcode";
    public static String KEY_OPTION_VALUES = "optionValues";
    public static String KEY_SERVICE_LOCATION = "serviceLocation";

    /**
     * Type 1 goes to internal conferencing providers, 3 to manual dial-in accounts through
     * getManualDialConferenceType, and 2 to anything else. The internal check runs first, so an id
     * that matches both tests gets 1.
     */
    static Object getProviderType(String id){
    	if(ServiceProviderUtil.isInternalConferencingProvider(id)){
    		return Integer.valueOf(1);
    	} else if (JSONUtil.isManualDialInAccount(id)){
    		return getManualDialConferenceType();
    	} else{
    		return Integer.valueOf(2);
    	}
    }

    static Object getManualDialConferenceType() {
		return Integer.valueOf(3);
	}
    
    /**
     * Builds the mask from literals equal to the CAPABILITY constants: SIP adds softphone and
     * computer audio (2|4), tel adds telephone (1), and video adds computer audio and video (4|8).
     * A provider with SIP and video gets 2|4|8 = 14; bit 4 counts only once even though both set
     * it.
     */
    static long getCapabilities(ServiceProvider provider){
    	long capabilities = 0;
    	if(provider.isSipUriSupported()){
    		capabilities |= 2 | 4;
    	}
    	if(provider.isTelUriSupported()){
    		capabilities |= 1;
    	}
    	if(provider.isVideoSupported()){
    		capabilities |= 4 | 8;
    	}
    	return capabilities;
    }

	/**
	 * Manual dial conferences report no capability bits.
	 */
	public static int getManualDialConferenceCapabilities() {
		return 0;
	}
}
