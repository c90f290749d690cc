package com.ibm.collaboration.realtime.contacts.search;

import com.ibm.collaboration.realtime.RtcSession;

/**
 * Gives the directory service of a community. A community provider registers its factory as the
 * community service of this type.
 */
public interface DirectoryServiceFactory
{
	public static final String SERVICE_TYPE = DirectoryServiceFactory.class.getName();

	public DirectoryService getDirectoryService(RtcSession session);
}
