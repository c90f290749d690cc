/*
 * Holds the presence data of one contact point of a person. The data sits in protected fields that
 * subclasses can update, and the class itself offers only getters.
 */
package com.ibm.collaboration.realtime.presence.person;

import com.ibm.collaboration.realtime.CapabilitiesList;
import com.ibm.collaboration.realtime.Location;

/**
 * One contact point of a person (the default one has the empty id): its status, location and
 * capabilities.
 */
public class PersonContact {

	protected String _contactId;
	protected String _status;
	protected String _statusDescription;
	/**
	 * The constructor does not set this field, so it stays null unless a subclass assigns it.
	 */
	protected String _networkIconUrl;
	protected Location _location;
	protected CapabilitiesList _capabilities;

	public PersonContact(String contactId, String status, String statusDescription, Location location,
			CapabilitiesList capabilities) {
		_contactId = contactId;
		_status = status;
		_statusDescription = statusDescription;
		_location = location;
		// An empty list replaces a null argument, so the capabilities are not null right after
		// construction.
		_capabilities = capabilities == null ? new CapabilitiesList() : capabilities;
	}

	public String getContactId() {
		return _contactId;
	}

	public String getStatus() {
		return _status;
	}

	public String getStatusDescription() {
		return _statusDescription;
	}

	public String getNetworkIconUrl() {
		return _networkIconUrl;
	}

	public Location getLocation() {
		return _location;
	}

	public CapabilitiesList getCapabilities() {
		return _capabilities;
	}
}
