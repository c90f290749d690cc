package com.ibm.collaboration.realtime.people.ui;

/**
 * Exposes only the listener-capable provider; this interface declares nothing else.
 */
public interface UserDataProviderExtension {
	
	/**
	 * Get an extended version of the UserDataProvider that supports a listener interface.
	 */
	UserDataProviderExt getUserDataProvider();
}
