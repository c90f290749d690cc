/*
 * Wraps a platform person so it can be exposed through the webapi Person interface and serialized
 * to JSON. PeopleUtil builds these from resolved people. Its findPerson methods pass the id that
 * was looked up, while getLocalPerson passes none. Getters delegate to the wrapped person.
 * getJSONObject nests the location by way of LocationInfoImpl, and getShortJSONObject emits a
 * reduced field set.
 */
package com.ibm.collaboration.realtime.webapi.json.people.internal;

import com.ibm.collaboration.realtime.webapi.json.people.LocationInfo;
import com.ibm.collaboration.realtime.webapi.json.people.Person;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of the response of a user.
 */
public class PersonImpl implements Person
{

	private static final Logger logger =	Logger.getLogger(PersonImpl.class.getName());
	private final com.ibm.collaboration.realtime.people.Person person;
	/**
	 * Only the two-argument constructor sets this. Otherwise it stays null, and the "username" key
	 * is written with a null value.
	 */
	private String userId;

	public PersonImpl(com.ibm.collaboration.realtime.people.Person person)
	{
		this.person = person;
	}

	public PersonImpl(com.ibm.collaboration.realtime.people.Person person, String userId)
	{
		this.person = person;
		this.userId = userId;
	}

	public String getCommunityId()
	{
		return person.getCommunityId();
	}

	public String getContactId()
	{
		return person.getContactId();
	}

	public String getDisplayName()
	{
		return person.getDisplayName();
	}

	public String getGatewayCommunity()
	{
		return person.getGatewayCommunity();
	}

	public String getHoverText()
	{
		return person.getHoverText();
	}

	public String getId()
	{
		return person.getId();
	}

	public long getLastChatTime()
	{
		return person.getLastChatTime();
	}

	public LocationInfo getLocationInfo()
	{
		// A new wrapper is built on every call, around whatever the person returns. If that is
		// null, LocationInfoImpl.getJSONObject still yields an empty object.
		return new LocationInfoImpl(person.getLocationInfo());
	}

	public String getName()
	{
		return person.getName();
	}

	public int getStatus()
	{
		return person.getStatus();
	}

	public String getStatusMessage()
	{
		return person.getStatusMessage();
	}

	public boolean isExternal()
	{
		return person.isExternal();
	}

	public String getUserId()
	{
		return userId;
	}

	public JSONObject getJSONObject()
	{
		if (logger.isLoggable(Level.FINER) )
			logger.entering(PersonImpl.class.getName(), "getJSONObject()");
		
		JSONObject obj = new JSONObject();

		obj.put("communityId", getCommunityId());
		obj.put("contactId", getContactId());
		obj.put("displayName", getDisplayName());
		obj.put("gatewayCommunity", getGatewayCommunity());
		obj.put("hoverText", getHoverText());
		obj.put("id", getId());
		// The primitive results are boxed here and below so they can be stored as JSON values.
		obj.put("lastChatTime", new Long(getLastChatTime()));
		obj.put("locationInfo", getLocationInfo().getJSONObject());
		obj.put("resolvedName", getName());
		// This is the id the caller looked up, which can differ from the "id" key that comes from
		// the wrapped person.
		obj.put("username", getUserId());
		obj.put("status", new Integer(getStatus()));
		obj.put("statusMessage", getStatusMessage());
		obj.put("isExternal", new Boolean(isExternal()));

		// Serializing happens only when FINEST is enabled. A failure is logged at SEVERE and does
		// not stop the object from being returned.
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

	/**
	 * This holds only the four name and status fields. It skips the location lookup and the
	 * community and contact data.
	 */
	public JSONObject getShortJSONObject()
	{
		JSONObject obj = new JSONObject();

		obj.put("displayName", getDisplayName());
		obj.put("username", getUserId());
		obj.put("status", new Integer(getStatus()));
		obj.put("statusMessage", getStatusMessage());

		return obj;
	}
	
	/**
	 * This returns the same wrapped instance that was passed to the constructor.
	 */
	public com.ibm.collaboration.realtime.people.Person getSTPerson() {
		return person;
	}
}
