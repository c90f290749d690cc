/*
 * A stateless callback interface. STPresenceService pushes changes about a watched user through
 * it: status and group clearing receive the STWatchedUser, location calls receive a Location, and
 * capability and attribute calls name the person by PresentityKey plus a group id. Capability keys
 * are strings and attribute keys are ints.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import java.util.Hashtable;

import com.ibm.collaboration.realtime.PresentityKey;
import com.lotus.sametime.awareness.STWatchedUser;
import com.lotus.sametime.location.Location;

/**
 * Receives the changes STPresenceService hears for one watched person: status, capabilities,
 * attributes and location.
 */
public interface STPresenceServiceListener {

	public void userStatusChanged(STWatchedUser user);

	public void groupCleared(STWatchedUser user);

	public void userCapabilityChanged(String capabilityKey, String capabilityValue, PresentityKey personKey, String groupId);

	/**
	 * Carries a whole Hashtable of capabilities, where userCapabilityChanged carries a single key
	 * and value.
	 */
	public void contactsCapabilityChanged(String capabilityKey, Hashtable contactCapabilities, PresentityKey personKey, String groupId);

	public void userCapabilityRemoved(String capabilityKey, PresentityKey personKey, String groupId);

	public void userAttributeChanged(int attributeKey, String attributeValue, PresentityKey personKey, String groupId);

	public void userAttributeRemoved(int attributeKey, PresentityKey personKey, String groupId);

	public void locationChanged(Location location);

	public void locationRemoved(Location location);
}
