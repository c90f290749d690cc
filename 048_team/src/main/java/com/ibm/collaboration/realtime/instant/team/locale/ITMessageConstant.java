/*
 * Looks up a community's user ID through the plugin's application object, returning an empty
 * string when it is not logged in or the lookup throws.
 */
package com.ibm.collaboration.realtime.instant.team.locale;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.instant.team.Activator;

public class ITMessageConstant
{

	public String getUserID(String communityID)
	{
		String userID = new String();
		try
		{
			Community community = Activator.getDefault().getITManageApplication().getCommunityByID(communityID);
			if (community.isLoggedIn())
			{
				userID = community.getUserId();
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return userID;
	}
}
