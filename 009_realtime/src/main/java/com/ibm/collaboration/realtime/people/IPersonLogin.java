package com.ibm.collaboration.realtime.people;

import com.ibm.collaboration.realtime.CapabilitiesList;

/**
 * IPersonLogin - Represents a Person object specific to a
 * client Login ID.
 * 
 */
public interface IPersonLogin {
	/**
	 * Shared default for getLoginId. Compare it with equals(), because a login id built elsewhere
	 * need not be the same String instance.
	 */
	public static final String DEFAULT_LOGIN_ID = "";
	
	/**
	 * Get loginId
	 * @return the login id
	 */
	public String getLoginId();

	/**
	 * Gets the person attached for this login.
	 * @return person
	 */
	public Person getPerson();
	
	/**
	 * Method to check if a particular capability is supported
	 * @param key
	 * @return true/false
	 */
	public boolean hasCapability(String key);
	
	/**
	 * Get the actual value for particular capability.
	 * @param key
	 * @return value
	 */
	public String getCapablityValue(String key);
	
	/**
	 *  @return the capabilities
	 */
	public CapabilitiesList getCapabilities();

}
