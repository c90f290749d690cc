package com.ibm.collaboration.realtime.pubsub.eventbroker.security;

public class ChatEncryptionInfo extends EncryptionInfo {

	/**
	 * This object is used for encrypting and decrypting events associated with the ChatRoom resource.
	 * The keys retrieved using a user's credentials. 
	 * 
	 * @param communityName The community whose encryption key will be used.
	 * @param userId The user id, used to retrieve the key
	 * @param password
	 */
	public ChatEncryptionInfo(String communityName, String userId, String password) {
	  super(communityName,"chatroom",userId,password);
	}

}
