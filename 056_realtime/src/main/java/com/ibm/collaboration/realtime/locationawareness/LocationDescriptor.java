package com.ibm.collaboration.realtime.locationawareness;

/**
 * Describes a location profile by its id and display name.
 */
public class LocationDescriptor {
	private String _id = null;
	private String _displayName = null;
	
	/**
	 * Keeps instances from being created without an id and display name.
	 */
	private LocationDescriptor() {}
	
	public LocationDescriptor(String id, String displayName) {
		_id = id;
		_displayName = displayName;
	}
	
	public String getDisplayName() {
		return _displayName;
	}
	
	public String getId() {
		return _id;
	}
}
