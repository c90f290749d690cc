/*
 * Reads conferencing fields out of JSON strings and holds the current IConferencingDataProvider in
 * one shared instance. Each getter parses the string afresh. It falls back to "", 0 or false when
 * the input is null or empty, when the key is missing or when anything throws, and it logs the
 * exception at INFO. isCapabilitySupported tests bits of the capabilities number.
 */
package com.ibm.rtc.meetings.util;

import com.ibm.json.java.JSONObject;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Conferencing data provider and json parser for meetings client
 *
 */
public class ConferencingDataController {

	/**
	 * 0 matches TYPE_NONE, which is also what getConferencingType returns for missing or bad
	 * input.
	 */
	public static final int TYPE_NONE = 0;
	public static final int TYPE_INTERNAL = 1;
	public static final int TYPE_EXTERNAL = 2;
	public static final int TYPE_MANUAL_DIAL = 3;
	
	/**
	 * Single-bit flags, so one capabilities number can carry several: 5 means telephone (1) plus
	 * computer audio (4).
	 */
	public static final int CAPABILITY_TELEPHONE = 1;
	public static final int CAPABILITY_SOFTPHONE = 2;
	public static final int CAPABILITY_COMPUTER_AUDIO = 4;
	public static final int CAPABILITY_COMPUTER_VIDEO = 8;
	
	public static final String KEY_ID = "id";
	public static final String KEY_TYPE = "type";
	public static final String KEY_CAPABILITIES = "capabilities";
	public static final String KEY_LABEL = "label";
	public static final String KEY_CALL_IN_INFO = "callInInfo";
	public static final String KEY_VIDEO_ALLOWD = "videoAllowed";
	
	private static ConferencingDataController instance = null;
	private IConferencingDataProvider provider = null;
	private static final Logger logger = Logger.getLogger(ConferencingDataController.class.getName());
	
	/**
	 * Created on the first call and reused afterwards, so the provider set on it is shared by
	 * every caller.
	 */
	public static ConferencingDataController getInstance(){
		if(instance == null)
			instance = new ConferencingDataController();
		return instance;
	}
	
	public void setProvider(IConferencingDataProvider provider){
		this.provider = provider;
	}
	
	public IConferencingDataProvider getProvider(){
		return provider;
	}

	public String getConferencingLabel(String json){
		return getConferencingString(KEY_LABEL, json);
	}

	public String getConferencingID(String json){
		return getConferencingString(KEY_ID, json);
	}

	public String getConferencingCallInInfo(String json){
		return getConferencingString(KEY_CALL_IN_INFO, json);
	}
	
	public long getConferencingType(String json){
		return getConferencingInt(KEY_TYPE, json);
	}
	
	public long getConferencingCapabilities(String json){
		return getConferencingInt(KEY_CAPABILITIES, json);
	}
	
	public String getConferencingString(String key, String json){
		if(json == null || json.length() <= 0 )
			return "";
		try{
			JSONObject jsonContent = JSONObject.parse(json);
			if(!jsonContent.containsKey(key))
				return "";
			// A non-string value makes the cast throw, so the catch returns "".
			return (String)jsonContent.get(key);
		}catch(Exception e){
			if(logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, e.getMessage(), e);
			return "";
		}
	}

	public long getConferencingInt(String key,  String json){
		if(json == null || json.length() <= 0 )
			return 0;
		try{
			JSONObject jsonContent = JSONObject.parse(json);
			if(!jsonContent.containsKey(key))
				return 0;
			// The value must be a Long; any other type throws and the catch returns 0.
			return (Long)jsonContent.get(key);
		}catch(Exception e){
			if(logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, e.getMessage(), e);
			return 0;
		}
	}
	
	public Boolean getConferencingBoolean(String key,  String json){
		if(json == null || json.length() <= 0 )
			return false;
		try{
			JSONObject jsonContent = JSONObject.parse(json);
			if(!jsonContent.containsKey(key))
				return false;
			// The value must be a Boolean; otherwise the catch returns false.
			return (Boolean)jsonContent.get(key);
		}catch(Exception e){
			if(logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, e.getMessage(), e);
			return false;
		}
	}
	
		
	public static boolean isCapabilitySupported(String json, int capability){
		long caps = getInstance().getConferencingCapabilities(json);
		// With capabilities 5, capability 4 gives 5 & 4 = 4, which is supported, while capability
		// 2 gives 5 & 2 = 0, which is not.
		if(0 != (caps & capability))
			return true;
		else
			return false;		
	}
	
}
