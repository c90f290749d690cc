package com.ibm.collaboration.realtime.im.community.credentialstore;

public interface CredentialStoreService {

	/**
	 * Service key equal to this interface's fully qualified name; renaming or moving the interface
	 * changes the key.
	 */
	public static final String SERVICE_TYPE =
		CredentialStoreService.class.getName();
	
	
	/**
	 * Writes a new value into credential store.
	 * 
	 * @param token
	 *            - the lookup token within the credential store.
	 * @param value
	 *            - the value to store.
	 */
	public void writePassword(String token, String value);
	
	/**
	 * Retrieves a value from credential store.
	 * 
	 * @param token
	 *            - the lookup token within the credential store.
	 * @return The value held in the credential store.
	 */
	public String retrievePassword(String token);
	
	/**
	 * Deletes a value from credential store.
	 * 
	 * @param token
	 *            - the lookup token within the credential store.
	 */
	public void deletePassword(String token);
}
