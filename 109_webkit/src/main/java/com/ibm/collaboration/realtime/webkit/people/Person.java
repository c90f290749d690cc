/*
 * Read-only view of a contact joining identity, presence and location, also serializable as a JSON
 * object; getStatus gives presence as a bare int.
 */
package com.ibm.collaboration.realtime.webkit.people;

import com.ibm.collaboration.realtime.webkit.JSONIsable;

/**
 * This interface provides information about a person.
 */
public interface Person extends JSONIsable {

	public String getId();

	public String getCommunityId();

	public String getContactId();

	public String getDisplayName();

	public String getGatewayCommunity();

	public int getStatus();

	public String getStatusMessage();

	public LocationInfo getLocationInfo();

	public boolean isExternal();
}
