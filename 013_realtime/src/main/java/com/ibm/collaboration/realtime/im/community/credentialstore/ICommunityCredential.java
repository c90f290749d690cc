package com.ibm.collaboration.realtime.im.community.credentialstore;

/**
 * Interface for community credentials.
 * 
 */
public interface ICommunityCredential {
	/**
	 * Returns the unique identifier for the community credential.
	 * 
	 * @return The credential ID.
	 */
	public String getId();
	

	/**
	 * Gathers the password to authenticate against the community.
	 * 
	 * @return The password.
	 */
	public String getPassword();

	/**
	 * Gathers the key to authenticate against the community.
	 * 
	 * @return The key.
	 */
	public char[] getKey();
	
	/**
	 * Gathers the username to authenticate against the community.
	 * 
	 * @return The username.
	 */
	public String getUsername();
}
