package com.ibm.collaboration.realtime.webapi.json.people;

import com.ibm.collaboration.realtime.webapi.json.JSONIsable;

/**
 * A representation of a user.
 *
 * Supported JSON object fields and corresponding methods:
 * <pre>
 * communityId		String				{@link getCommunityId()}
 * contactId		String				{@link getContactId()}
 * displayName		String				{@link getDisplayName()}
 * gatewayCommunity	String				{@link getGatewayCommunity()}
 * hoverText		String				{@link getHoverText()}
 * id				String				{@link getId()}
 * lastChatTime		Long				{@link getLastChatTime()}
 * locationInfo		LocationInfoObject	{@link getLocationInfo()}
 * resolvedName		String				{@link getName()}
 * status			Integer				{@link getStatus()}
 * statusMessage	String				{@link getStatusMessage()}
 * isExternal		Boolean				{@link isExternal()}
 * </pre>
 */
public interface Person extends JSONIsable
{

	/**
	 * Gets the communityId.
	 *
	 * @return		the communityId
	 */
	public String getCommunityId();

	/**
	 * Gets the contactId.
	 *
	 * @return		the contactId
	 */
	public String getContactId();

	/**
	 * Gets the displayName.
	 *
	 * @return		the displayName
	 */
	public String getDisplayName();

	/**
	 * Gets the id.
	 *
	 * @return		the id
	 */
	public String getId();

	/**
	 * Gets the name.
	 *
	 * @return		the name
	 */
	public String getName();

	/**
	 * Gets the status.
	 *
	 * @return		the status
	 */
	public int getStatus();

	/**
	 * Gets the status message.
	 *
	 * @return		the status message
	 */
	public String getStatusMessage();

	/**
	 * Gets the gateway community.
	 *
	 * @return		the gateway community
	 */
	public String getGatewayCommunity();

	/**
	 * Gets the hover text.
	 *
	 * @return		the hover text
	 */
	public String getHoverText();

	/**
	 * Gets the last chat time.
	 *
	 * @return		the last chat time
	 */
	public long getLastChatTime();

	/**
	 * Gets the location info.
	 *
	 * @return		the location info
	 */
	public LocationInfo getLocationInfo();

	/**
	 * Evaluates whether this is an external user.
	 *
	 * @return		true if this is an external user
	 */
	public boolean isExternal();
	
	/**
	 * Gets the Live Name Person
	 *
	 * @return		the Live Name person
	 */
	public com.ibm.collaboration.realtime.people.Person getSTPerson();

}
