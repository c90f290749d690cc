package com.ibm.collaboration.realtime.internal.sametime;

import com.lotus.sametime.awareness.STWatchedUser;

/**
 * Receives the changes STPresenceService hears for a watched group: the members on subscribing,
 * then members whose status changed, and each member's changes as a person listener.
 */
public interface STPersonGroupServiceListener extends STPresenceServiceListener {

	public void groupSnapshotReceived(STWatchedUser[] users);

	public void groupUsersStatusChanged(STWatchedUser[] users);
}
