package com.ibm.collaboration.realtime.exchange.storage;

/**
 * A Storage is the core interface of any other Exchange-like support.
 */
public interface Storage extends Disposable {
	/**
	 * Checks whether this storage is valid for use. Generally this will be
	 * true if the session is valid.
	 * @return Whether the storage is valid.
	 */
    boolean isValid();

    /**
     * Get default storage session.
     * @return Session
     */
    Session getSession();
    
	/**
	 * Get default storage session for specified mail profile.
	 * @return Session
	 */
	Session getSession(String profile);

	 /**
	 * The session should be removed.
	 */
	void removeSession(String profile);
}
