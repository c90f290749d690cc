package com.ibm.collaboration.realtime.telephony.ui;

import java.util.List;

/**
 * Pairs a list of addresses queued for a call window with an optional message. The list is stored
 * as given, not copied.
 */
public class QueuedParticipants
{
	private List	_addresses			= null;
	private String	_invitationMessage	= null;

	 
	/*
	 * Hide default constructor
	 */
	private QueuedParticipants()
	{
	}

	/**
	 * This class is used to store a list of participants/addresses queued for a call window.
	 * 
	 * @param addresses	A list of addresses of the users to add to the call window.
	 * 
	 * @param message	An optional message describing the reason these users are queued.
	 */
	public QueuedParticipants(List addresses,
							String message)
	{
		this._addresses = addresses;
		this._invitationMessage = message;
	}

	/**
	 * Retrieve the list of Address objects queued up. 
	 * 
	 * @return	A list of addresses.
	 */
	public List getAddresses()
	{
		return this._addresses;
	}

	/**
	 * Retrieve a count of how many participants are included.
	 * 
	 * @return	The number of participants included.
	 */
	public int getCount()
	{
		// A null address list counts as zero participants.
		return (this._addresses != null) ? this._addresses.size() : 0;
	}

	/**
	 * Retrieve the optional invitation message.
	 * 
	 * @return	The message to be displayed.
	 */
	public String getInvitationMessage()
	{
		return this._invitationMessage;
	}

}
