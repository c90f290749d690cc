package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.Location;
import com.ibm.collaboration.realtime.LocationInfo;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Read-only view over a Location. Every getter returns null when the view was built with no
 * Location.
 */
public class LocationInfoImpl implements LocationInfo {
	
	Location _location = null;
	
	// In case the user of our APIs ever call getCustomAttributes(), which
	// calls through to Location.getCustomAttributes(), we can't just call
	// that same method on the Location, or we would be returning the internal
	// properties of the Location directly.  Instead, we pull the properties
	// out and store them locally, before returning them to the user on the
	// initial request.  We cache those properties, on the large chance that
	// the Location properties will rarely change.
	private Properties customAttr;

	public LocationInfoImpl(Location location) {
		_location = location;
	}

	public String getCityName() {
		String answer = null;
		if (null != _location) {
			answer = _location.getCity();
		}
		return answer;
	}

	public String getCountryName() {
		String answer = null;
		if (null != _location) {
			answer = _location.getCountryName();
		}
		return answer;
	}

	public String getPhoneNumber() {
		String answer = null;
		if (null != _location) {
			answer = _location.getPhoneNumber();
		}
		return answer;
	}

	public String getPostalCode() {
		String answer = null;
		if (null != _location) {
			answer = _location.getPostalCode();
		}
		return answer;
	}

	public String getStateName() {
		String answer = null;
		if (null != _location) {
			answer = _location.getState();
		}
		return answer;
	}

	public String getTimeZoneId() {
		String answer = null;
		if (null != _location) {
			answer = _location.getTimeZoneId();
		}
		return answer;
	}

	public String getActualTimeZoneId() {
		String answer = null;
		if (null != _location) {
			answer = _location.getActualTimeZoneId();
		}
		return answer;
	}

	public String getUserDefinedLocationName() {
		String answer = null;
		if (null != _location) {
			answer = _location.getUserDefinedLocationName();
		}
		return answer;
	}
	
	public String getCustomAttribute(String key) {
		String answer = null;
		if (null != _location) {
			answer = _location.getCustomAttribute(key);
		}
		return answer;
	}
	
	/**
	 * The copy is made only once, on the first call, so later changes to the Location's attributes
	 * are not seen here. Every caller gets the same returned object. Returns null when there is no
	 * Location or it has no attributes.
	 */
	public Properties getCustomAttributes() {
		Properties answer = null;
		if ((_location != null) && (_location.getCustomAttributes() != null)) {
			if (customAttr == null) {
				customAttr = new Properties();
				Set<Map.Entry<Object, Object>> entrySet = _location.getCustomAttributes().entrySet(); 
				for (Map.Entry<Object, Object> curr : entrySet) {
					customAttr.put(curr.getKey(), curr.getValue());
				}
			}
			answer = customAttr;
		}
		return answer;
	}
	
	

}
