package com.ibm.collaboration.realtime.exchange.storage;

/**
 * initCurrentSession reads getMailProfiles to choose a default profile.
 */
public interface StorageSession {
    
	/**
	 * Holds for storages which support multiple mail profiles.
	 * @return String
	 */
	String getMailProfile();
    
	/**
	 * Holds for storages which support multiple mail profiles.
	 * @return String[]
	 */
	String[] getMailProfiles();
}
