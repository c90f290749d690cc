/*
 * Reads values from a JSON configuration string that describes service providers. Most lookups go
 * through getServiceProvidersMap, which parses the string and uses the root object when there is
 * no "serviceProviderList" member. getIntenalServiceProviderData and getSCPSTNServiceProviderData
 * then pick a provider entry from that map. Parse IOExceptions are caught and printed, so a parse
 * failure gives callers a default value instead of an exception.
 */
package com.ibm.rtc.meetings.telephony.ui;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.shelf.PolicyController;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Utility functions for parsing SmartCloud JSON properties.
 *
 */
public class JSONSCUtil
{
	private static Logger logger = Logger.getLogger(JSONSCUtil.class.getName());
	
    public static String getSCServiceProviderId(String smartCloudJson)
    {
    	// Returns null when the chosen entry has no ServiceProviderId, including after a parse
    	// failure, when the entry is the empty object.
    	return (String) getIntenalServiceProviderData(smartCloudJson).get("ServiceProviderId");
    }
    
    /**
     * Uses "serviceProviderList" if present, otherwise the root. Within that, it uses the
     * conference service entry if present, otherwise the whole map. Returns an empty map if parsing throws
     * IOException.
     */
    private static JSONObject getIntenalServiceProviderData(String jsonString)
    {
        // Starts as an empty object so that a parse failure still yields an object callers can
        // query, with every get returning null.
        JSONObject serviceProviderData = new JSONObject();
        try {
        	JSONObject serviceProvidersJSON = getServiceProvidersMap(jsonString);
        	JSONObject entry = (JSONObject) serviceProvidersJSON.get("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService");
        	// Without the conference service entry, the whole providers map is used, so JSON that
        	// keeps the provider keys at the top level is read the same way.
        	if (entry == null){
        		entry = serviceProvidersJSON;
        	}
        	serviceProviderData = entry;
	    } catch (IOException e2) {
			e2.printStackTrace();
		}
        
        return serviceProviderData;
    }
    
    private static JSONObject getSCPSTNServiceProviderData(String jsonString)
    {
        // Stays null when parsing throws or the provider entry is absent; getSCPSTNDetails checks
        // for that null.
        JSONObject sCPSTNServiceProviderData = null;
        try
        {
        	JSONObject serviceProvidersJSON = getServiceProvidersMap(jsonString);
        	sCPSTNServiceProviderData = (JSONObject) serviceProvidersJSON.get("com.arkadin.tcspi.conferencing.audio.ArkadinConferencingService");
	    	 
		}
		catch (IOException e2)
		{
			e2.printStackTrace();
		}
        
        return sCPSTNServiceProviderData;
    }
    
    private static JSONObject getServiceProvidersMap(String jsonString) throws IOException{
    	JSONObject rootJSON = JSONObject.parse(jsonString);
    	JSONObject serviceProvidersJSON = (JSONObject) rootJSON.get("serviceProviderList");
    	if (serviceProvidersJSON == null){
    		serviceProvidersJSON = rootJSON;
    	}
    	return serviceProvidersJSON;
    }
  
    public static boolean isSmartCloud(){
    	// Ignores any JSON and returns the PolicyController's cloud flag.
    	return PolicyController.getDefault().isCloud();
    }
    
    public static boolean getAutoMute(String jsonString){
    	JSONObject obj;
		boolean autoMute = false;
		try {
			obj = JSONObject.parse(jsonString);
			// AutoMute is read from the root object, not the provider map, and the result stays
			// false only when parsing throws.
			autoMute = (Boolean) obj.get("AutoMute");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return autoMute;
    }
    
    public static boolean getLectureStyle(String smartCloudJson)
    {
        // Boolean.TRUE.equals turns a missing or non-Boolean lectureStyle value into false.
        return Boolean.TRUE.equals(getIntenalServiceProviderData(smartCloudJson).get("lectureStyle"));
    }
    
    public static String getVideoRoom(String smartCloudJson)
    {
    	// Returns the CIF entry of videoRoomIds, or null when that object is absent.
    	JSONObject videoIds = (JSONObject) getIntenalServiceProviderData(smartCloudJson).get("videoRoomIds");
    	return videoIds != null ? (String)videoIds.get("CIF") : null;
    }
    
	public static String[] getSCPSTNDetails(String sCJSONString) {
		// Six slots: 0 is the provider id, 1 is the moderator pin, and 2 to 5 hold the first four
		// optionValues. Unset slots stay empty strings; for example, two option values fill slots
		// 2 and 3 and leave 4 and 5 empty.
		String[] sCPSTNValues = new String[]{"", "", "", "", "", ""};
		JSONObject sCPSTNServiceProviderData =  JSONSCUtil.getSCPSTNServiceProviderData(sCJSONString);
		
		if(sCPSTNServiceProviderData != null) {
			sCPSTNValues[0] = (String) sCPSTNServiceProviderData.get("ServiceProviderId");
			sCPSTNValues[1] = sCPSTNServiceProviderData.get("ModeratorPin") != null ? (String) sCPSTNServiceProviderData.get("ModeratorPin") : "";
			JSONArray optionValues = (JSONArray) sCPSTNServiceProviderData.get("optionValues");
			// The loop stops at four values or at the end of the array, whichever comes first, so
			// any further options are dropped.
			for (int i = 0; optionValues != null && i < 4 && i < optionValues.size(); i++) {
				sCPSTNValues[2 + i] = (String) optionValues.get(i);
			}
		}
		return sCPSTNValues;	
	}
	
	public static String getCallInInfo(String jsonString){
		String callInInfo = "";
		try {
			// Read from the root object; the empty default is kept only if parsing throws.
			callInInfo = (String) JSONObject.parse(jsonString).get("callInInfo");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return callInInfo;
	}
}
