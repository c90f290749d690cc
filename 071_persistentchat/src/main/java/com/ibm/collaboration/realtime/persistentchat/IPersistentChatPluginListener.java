package com.ibm.collaboration.realtime.persistentchat;

/**
 * Told by ExtPersistentChatPlugin when the connection to the persistent chat server changes.
 */
public interface IPersistentChatPluginListener
{
	public void communityLoginEvent();

	public void communityLogoutEvent();

	public void errorConnecting(int errorCode);

	public void connecting();
}
