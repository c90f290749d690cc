/*
 * Adapts a platform location record to the webapi LocationInfo interface and turns it into a JSON
 * object. Each getter reads straight from the wrapped record. getJSONObject copies all eight
 * values under fixed keys, and the PersonImpl in this package builds its "locationInfo" field from
 * it.
 */
package com.ibm.collaboration.realtime.webapi.json.people.internal;

import com.ibm.collaboration.realtime.webapi.json.people.LocationInfo;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LocationInfoImpl implements LocationInfo
{

	private static final Logger logger = Logger.getLogger(LocationInfoImpl.class.getName());
	/**
	 * This may be null. Only getJSONObject checks for that, so the getters need a non-null value.
	 */
	private final com.ibm.collaboration.realtime.LocationInfo locationInfo;

	public LocationInfoImpl(com.ibm.collaboration.realtime.LocationInfo locationInfo)
	{
		this.locationInfo = locationInfo;
	}

	public String getCityName()
	{
		return locationInfo.getCityName();
	}

	public String getCountryName()
	{
		return locationInfo.getCountryName();
	}

	public String getPhoneNumber()
	{
		return locationInfo.getPhoneNumber();
	}

	public String getPostalCode()
	{
		return locationInfo.getPostalCode();
	}

	public String getStateName()
	{
		return locationInfo.getStateName();
	}

	public String getTimeZoneId()
	{
		return locationInfo.getTimeZoneId();
	}

	public String getActualTimeZoneId()
	{
		return locationInfo.getActualTimeZoneId();
	}

	public String getUserDefinedLocationName()
	{
		return locationInfo.getUserDefinedLocationName();
	}

	public JSONObject getJSONObject()
	{
		// A null record yields an empty object rather than a failure, so PersonImpl can always
		// nest a location value even when the person has none.
		if (locationInfo == null)
		{
			return new JSONObject();
		}

		JSONObject obj = new JSONObject();

		obj.put("cityName", getCityName());
		obj.put("countryName", getCountryName());
		obj.put("phoneNumber", getPhoneNumber());
		obj.put("stateName", getStateName());
		obj.put("postalCode", getPostalCode());
		obj.put("timeZoneId", getTimeZoneId());
		obj.put("actualTimeZoneId", getActualTimeZoneId());
		obj.put("userDefinedLocationName", getUserDefinedLocationName());

		// Serializing is done only for FINEST logging. An IOException from it is logged and
		// swallowed, so the object is still returned.
		if (logger.isLoggable(Level.FINEST))
			try
			{
				logger.finest("JSONObject = " + obj.serialize());
			}
			catch (IOException e)
			{
				if (logger.isLoggable(Level.SEVERE))
				{
					logger.log(Level.SEVERE, "Error serializing object", e);
				}
			}

		return obj;
	}
}
