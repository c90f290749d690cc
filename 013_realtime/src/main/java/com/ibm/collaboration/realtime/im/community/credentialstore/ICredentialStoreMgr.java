package com.ibm.collaboration.realtime.im.community.credentialstore;

import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;

import java.io.IOException;

/**
 * An interface to manage credential storage and decryption.
 */
public interface ICredentialStoreMgr extends CredentialStoreService {
	
	/**
	 * Key that CredentialStoreUtil passes to ServiceHub.getService to find the manager. It is this
	 * interface's own fully qualified name, so it differs from the SERVICE_TYPE inherited from
	 * CredentialStoreService, and renaming or moving this interface changes the key.
	 * Implementations serve both the plain token/value password methods and the community
	 * credential methods behind this single key.
	 */
	public static final String SVC_TYPE = ICredentialStoreMgr.class.getName();
		
	/**
	 * Deletes credential store
	 * @return true if was successful 
	 * @throws IOException if unable to delete the credential store.
	 */
	boolean deleteCredStore() throws IOException;
	
	/**
	 * Returns true if a credential store has already been created, false otherwise.
	 * 
	 * @return True if a credential store has already been created.
	 */
	public boolean credentialStoreExists();
	
	/**
	 * Creates a new credential store.
	 * 
	 * @param password - The password to encrypt the credential store with.
	 * 
	 * @throws CredentialStoreException If the credential store could not be created successfully. 
	 */
	public void createCredentialStore(String password) throws CredentialStoreException;
	
	/**
	 * Unlocks the credential store.
	 * 
	 * @param password - The password used to unlock the credential store.
	 * @throws CredentialStoreException If the credential store could not be unlocked successfully.
	 */
	public void unlockCredentialStore(String password) throws CredentialStoreException;

	/**
	 * Changes the credential store password.
	 * 
	 * @param password - The new password to be used to encrypt the credential store.
	 * @throws CredentialStoreException If the credential store password could not be changed successfully,
	 * 	or the old password does not match software defaults. This method assumes that the credential store 
	 * 	is already unlocked and open.
	 */
	public void changeCredentialStorePassword(String password) throws CredentialStoreException;
	
	/**
	 * Retrieves the credentials for a given id. This corresponds to the id in <code>ICommunityConfig</code>.
	 * 
	 * @param id - The ID of the community config object.
	 * @return The community credential, or <code>null</code> if no credential could be found.
	 */
	public ICommunityCredential getCommunityCredential(String id) throws CredentialStoreException;
	
	/**
	 * Creates the community credential in the encrypted store.
	 * 
	 * @param config - The community config object.
	 * @param username - The username.
	 * @param password - The password. The credential store ID is the same as the community ID.
	 * @throws CredentialStoreException If the credential could not be created in the credential store.
	 * 
	 * @see {@link ICommunityConfig#getId()}
	 */
	public ICommunityCredential createCommunityCredential(CommunityConfig config, String username, String password) throws CredentialStoreException;
	/**
	 * Creates the community credential in the encrypted store.
	 * 
	 * @param config - The community config object.
	 * @param username - The username.
	 * @param password - The password. The credential store ID is the same as the community ID.
	 * @throws CredentialStoreException If the credential could not be created in the credential store.
	 * 
	 * @see {@link ICommunityConfig#getId()}
	 */
	public ICommunityCredential createCommunityCredential(CommunityConfig config, String username, char[] password) throws CredentialStoreException;

	/**
	 * Updates the community credential in the encrypted store. The update will fail if one does not yet exist.
	 * 
	 * @param config - The community config object.
	 * @param username - The username.
	 * @param password - The password. The credential store ID is the same as the community ID.
	 * @throws CredentialStoreException If the credential could not be created in the credential store.
	 * 
	 * @see {@link ICommunityConfig#getId()}
	 */
	public ICommunityCredential updateCommunityCredential(CommunityConfig config, String username, String password) throws CredentialStoreException;
	/**
	 * Updates the community credential in the encrypted store. The update will fail if one does not yet exist.
	 * 
	 * @param config - The community config object.
	 * @param username - The username.
	 * @param password - The password. The credential store ID is the same as the community ID.
	 * @throws CredentialStoreException If the credential could not be created in the credential store.
	 * 
	 * @see {@link ICommunityConfig#getId()}
	 */
	public ICommunityCredential updateCommunityCredential(CommunityConfig config, String username, char[] password) throws CredentialStoreException;
		
	/**
	 * Deletes the community credential in the encrypted store.
	 * 
	 * @param id The ID of the community config object.
	 * @throws CredentialStoreException If the credential could not be deleted from the credential store.
	 */
	public void deleteCommunityCredential(String id) throws CredentialStoreException;
	
	
	/**
	 * @return True if the credential store is unlocked, false otherwise.
	 */
	public boolean isCredentialStoreAvailable();
		
	/**
	 * Adds a listener to be notified of credential store events.
	 * 
	 * @param listener the listener.
	 */
	public void addCredentialStoreListener(ICredentialStoreListener listener);
	
	/**
	 * Removes a credential store listener.
	 * 
	 * @param listener the listener.
	 */
	public void removeCredentialStoreListener(ICredentialStoreListener listener);
	
	/**
	 * Method to be used from credential store login on Kiosk using platform login
	 * (i.e. Login through OS login information)
	 */
	public void doPlatformLogin();
}
