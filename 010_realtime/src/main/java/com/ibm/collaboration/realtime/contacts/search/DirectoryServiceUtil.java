package com.ibm.collaboration.realtime.contacts.search;

import com.ibm.collaboration.realtime.directory.DirectoryUtil;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;

/**
 * Finds the directory service of a community; see DirectoryUtil.
 */
public class DirectoryServiceUtil
{
	/**
	 * Returns the community's directory service, or null when it has none.
	 */
	public static DirectoryService getDirectoryService(CommunityInternal community)
	{
		return DirectoryUtil.getDirectoryService(community);
	}
}
