/*
 * Gets a community's directory service in two steps: fetch the factory from the community by its
 * service type, then ask it for a service bound to the community's session. Each step catches
 * exceptions, logs them at INFO and returns null.
 */
package com.ibm.collaboration.realtime.directory;

import com.ibm.collaboration.realtime.contacts.search.DirectoryService;
import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceFactory;
import com.ibm.collaboration.realtime.directory.strings.LogMessages;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DirectoryUtil
{
	private static final Logger logger = Logger.getLogger(DirectoryUtil.class.getPackage().getName());

	/**
	 * Returns the Directory Service Factory
	 */
	public static DirectoryServiceFactory getDirectoryServiceFactory(CommunityInternal community)
	{
		
		
		// get the directory service factory
		DirectoryServiceFactory dirServiceFactory = null;
		try
		{
			// A failed cast or lookup exception goes to the catch below, leaving the result null.
			dirServiceFactory = (DirectoryServiceFactory)community.getService(DirectoryServiceFactory.SERVICE_TYPE);
		}
		catch(Exception e)
		{
			if (logger.isLoggable(Level.INFO))
			{
				logger.log(Level.INFO, LogMessages.info_DirectoryUtil_0 + DirectoryServiceFactory.SERVICE_TYPE, e);
			}			
		}
		
		return dirServiceFactory;
	}
	
	public static DirectoryService getDirectoryService(CommunityInternal thisCommunity)
	{
		// get the directory service; any failure is logged and null is returned
		DirectoryService dirService = null;
		try
		{
			// When the factory lookup returned null, this dereference throws NullPointerException,
			// which the catch turns into a null result.
			dirService = getDirectoryServiceFactory(thisCommunity).getDirectoryService(thisCommunity.getRtcSession());
		}
		catch(Exception e)
		{
			if (logger.isLoggable(Level.INFO))
			{
				logger.log(Level.INFO, LogMessages.info_DirectoryUtil_1, e);						
			}
		}
		
		return dirService;
	}

}
