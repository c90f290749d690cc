package com.ibm.collaboration.realtime.presence.person;

/**
 * Hears of the members of a watched group: the first snapshot and then each member's changes.
 */
public interface PersonGroupListener extends PersonListener {

	public void groupSnapshotReceived(PersonGroupEvent event);
}
