package com.ibm.collaboration.realtime.persistentchat;

/**
 * Told by PersistentChatAlertMgr when the list of room alerts changes.
 */
public interface IPersistentChatAlertMgrListener
{
	public void persistentChatAlertListChanged();
}
