/*
 * Holds a fixed two-way table between internal message names and the path-style codes the Carpet
 * uses, and answers forward and reverse lookups against it. The table is rebuilt from scratch on
 * every lookup, so nothing is cached between calls, and names or codes not in the table pass
 * through unchanged.
 */
package com.ibm.collaboration.realtime.brokerbridge;

import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Maps capability message names from those used internally to those
 * used by the Carpet.
 *
 */
public class BridgeMessageRegistry
{
	/**
	 * The argument is never read. A fresh HashMap is built and returned on each call, so changing
	 * a returned map never affects other lookups.
	 */
	private static Map init(Map map)
    {
        Map messages = new HashMap();
        
        messages.put("ImTextConnectionOpen", "/transport/1-1/text/connection/open");
        
        messages.put("ImChatWindowForceFocus", MessageEventConstants.ImChatWindowForceFocus.getCode());
        messages.put("ImChatWindowEventResponse", MessageEventConstants.ImChatWindowEventResponse.getCode());
        
        messages.put("PartnerWatch", "/transport/1-1/partner/status/watch");
        messages.put("PartnerIgnore", "/transport/1-1/partner/status/ignore");
        messages.put("PartnerResolve", "/transport/1-1/partner/resolve");
        messages.put("PartnerStatusUpdate", "/transport/1-1/partner/status/update");
        
        messages.put("CapabilityEvent", "/capability/event");
        
        //Update the connected user information
        messages.put("connectionUserUpdate", "/transport/1-1/user/info/update");
        messages.put("ImDisconnected", "/transport/1-1/login/loggedout");
        messages.put("ImConnected", "/transport/1-1/login/loggedin");
        
        messages.put("preferredNumbersResponse", BridgeConstants.ImVoicePreferredNumberListResponse.getCode());
        messages.put("preferredNumberChange", BridgeConstants.ImVoiceClientPreferredNumberChange.getCode());
        return messages;
    }
    
    /**
     * Reverse lookup from Carpet code to internal name, made by scanning every entry. For example,
     * "/transport/1-1/partner/resolve" becomes "PartnerResolve", and an unknown code is returned
     * as given. If two names mapped to the same code, the one seen last in HashMap iteration order
     * would win.
     */
    public static String getEventCode(String code)
    {
        String stripped = code;
        Map messages = init(null);
        
        Iterator keyIt = messages.keySet().iterator();
        while (keyIt.hasNext())
        {
            String key = (String)keyIt.next();
            
            if (((String)messages.get(key)).equals(code))
                stripped = key;
        }
        return stripped;
    }
    
    /**
     * Forward lookup: "PartnerWatch" gives "/transport/1-1/partner/status/watch", and a name
     * without an entry is returned unchanged.
     */
    public static String getCarpetString(String code)
    {
        String carpet = code;
        Map messages = init(null);
        
        if (messages.containsKey(code))
            carpet = (String)messages.get(code);
        return carpet;
    }
}
