/*
 * Describes a community member by reading the contact id, display name, gateway community and
 * external flag from the wrapped toolkit user on each call. Status, status message and location
 * are held in fields that callers set as events arrive. Status starts at 0 and the other two at
 * null until set.
 */
package com.ibm.collaboration.realtime.webkit.server.people;

import com.ibm.collaboration.realtime.webkit.people.AbstractPerson;
import com.ibm.collaboration.realtime.webkit.people.LocationInfo;
import com.ibm.collaboration.realtime.webkit.people.PersonUtil;
import com.lotus.sametime.core.types.STUser;

/**
 * A person of a community, backed by the toolkit user. Status, status message and location are
 * kept here as the status events of the community bring them.
 */
public class PersonImpl extends AbstractPerson {

	private STUser stUser;
	private String communityId;
	private int status;
	private String statusMessage;
	private LocationInfo locationInfo;

	public PersonImpl(STUser stUser, String communityId) {
		this.stUser = stUser;
		this.communityId = communityId;
	}

	public STUser getSTUser() {
		return stUser;
	}

	public String getId() {
		// Combines the contact id with this object's community id; in the group tests, contact
		// "bob" in community "st1" gives "bob::st1".
		return PersonUtil.getPersonKey(getContactId(), communityId);
	}

	public String getCommunityId() {
		return communityId;
	}

	public String getContactId() {
		return stUser.getId().getId();
	}

	public String getDisplayName() {
		return stUser.getDisplayName();
	}

	public String getGatewayCommunity() {
		return stUser.getId().getCommunityName();
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public LocationInfo getLocationInfo() {
		return locationInfo;
	}

	public void setLocationInfo(LocationInfo locationInfo) {
		this.locationInfo = locationInfo;
	}

	public boolean isExternal() {
		return stUser.isExternalUser();
	}
}
