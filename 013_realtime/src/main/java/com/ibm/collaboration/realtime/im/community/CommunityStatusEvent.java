package com.ibm.collaboration.realtime.im.community;

import com.ibm.collaboration.realtime.SelfStatusEvent;

/**
 * Status data is read from the SelfStatusEvent set after construction, not from this event itself.
 */
public class CommunityStatusEvent extends CommunityEvent 
{
	/**
	 * Type indicates a community status event
	 */
	public static final int TYPE_STATUS_CHANGED = 1;
	
	private static final long serialVersionUID = 1L;

	private SelfStatusEvent selfStatusEvent;
	
	/**
	 * Constructor
	 * 
	 * @param source Source object for this event
	 * @param type Type
	 * @param commId Id of the community for this event
	 */
	public CommunityStatusEvent(Object source, int type, String commId)
	{
		super(source, type, commId);
	}

	/**
	 * Get the status - one of SelfStatusEvent.STATUS_*.
	 */
	public String getStatus()
	{
		// Throws NullPointerException unless setSelfStatusEvent was given a non-null event first.
		// getStatusMessage and getStatusDescription have the same requirement.
		return selfStatusEvent.getStatus();
	}

	/**
	 * Get the same thing as getStatusMessage.
	 */
	public String getStatusDescription() 
	{ 
		// Both names return the SelfStatusEvent's description.
		return getStatusMessage(); 
	}

	/**
	 * Get the status message assigned by the user.
	 */
	public String getStatusMessage() 
	{ 
		return selfStatusEvent.getStatusDescription(); 
	}

	/**
	 * Get the Self status event.
	 * 
	 * @return The Self status event.
	 */
	public SelfStatusEvent getSelfStatusEvent()
	{
		return selfStatusEvent;
	}
	
	/**
	 * Set the Self status event.
	 * 
	 * @param selfStatusEvent The Self status event.
	 */
	public void setSelfStatusEvent(SelfStatusEvent selfStatusEvent) 
	{
		this.selfStatusEvent = selfStatusEvent;
	}	

}
