/*
 * Callbacks for settings update, settings read, and server-place retrieval results.
 */
package com.ibm.collaboration.realtime.instant.team.settings;

public interface ITISettingsListener {
    void settingsUpdated();
	void settingsRead();
    void serverPlacesRetrieved();
    void serverPlacesListRetrievalFailed(String errorMessage);
}
