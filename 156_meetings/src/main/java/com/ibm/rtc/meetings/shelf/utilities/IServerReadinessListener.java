/*
 * Callbacks telling whether a ShelfSession's server login completed or failed.
 */
package com.ibm.rtc.meetings.shelf.utilities;

public interface IServerReadinessListener {

	void serverLoginCompleted(ShelfSession shelfSession);
	void serverLoginFailed(ShelfSession shelfSession);
}
