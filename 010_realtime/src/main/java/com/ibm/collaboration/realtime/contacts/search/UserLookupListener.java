package com.ibm.collaboration.realtime.contacts.search;

import java.util.EventListener;

/**
 * Told of the results of a user details query.
 */
public interface UserLookupListener extends EventListener
{
	public void handleUserInfoLookupEvent(UserInfoLookupEvent event);
}
