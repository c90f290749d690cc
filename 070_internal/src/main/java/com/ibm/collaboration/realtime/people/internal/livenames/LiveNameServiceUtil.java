/*
 * Looks up the live-name service and the business card service from the service hub, returning
 * null instead of throwing when a lookup fails.
 */
package com.ibm.collaboration.realtime.people.internal.livenames;

import com.ibm.collaboration.realtime.people.strings.LogMessages;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.realtime.livenames.LiveNameService;
import com.ibm.rcp.realtime.livenames.ui.BusinessCardService;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility for getting LiveNameServcie
 */
public class LiveNameServiceUtil {
	private final static Logger logger = Logger.getLogger(LiveNameServiceUtil.class.getPackage().getName());
	/**
	 * Gets the LiveNameService or returns null if
	 * the LiveNameService is not avilable
	 * 
	 * @return LiveNameService instance
	 */
	public static LiveNameService getLiveNameService()
    {
        LiveNameService liveNameService = null;
        try 
        {
            // Any exception, including a failed cast, is logged at INFO and leaves the result
            // null, so callers must check for null.
            liveNameService = (LiveNameService) ServiceHub.getService(LiveNameService.SERVICE_TYPE);
        } 
        catch (Exception e)
        {
	        if (logger.isLoggable(Level.INFO))
	            logger.log(Level.INFO, LogMessages.LiveNameServiceUtil_0, e);
        }
        return liveNameService;
    }
	
	public static BusinessCardService getLiveNameBizCardService(){
		BusinessCardService bizCardService = null;
		try{
			// Follows the same pattern: a failed lookup or cast is logged at INFO and yields null.
			bizCardService = (BusinessCardService) ServiceHub.getService(BusinessCardService.SERVICE_TYPE);
		}catch (Exception e){
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, LogMessages.info_LiveNameServiceUtil_1, e);
		}
		return bizCardService;
	}
}
