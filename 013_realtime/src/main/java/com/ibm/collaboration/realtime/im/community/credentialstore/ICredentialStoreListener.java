/*
 * Callback receiving credential store events, told apart by their type code.
 */
package com.ibm.collaboration.realtime.im.community.credentialstore;

public interface ICredentialStoreListener
{
	public void handleCredentialStoreEvent(CredentialStoreEvent event);

}
