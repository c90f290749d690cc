package com.ibm.collaboration.realtime.capability;

import java.util.EventObject;

/**
 * Class used to hold information about events (registration/unregistration/change) for
 * capabilities.
 */
public class CapabilityEvent extends EventObject
{
	/**
	 * Indicates that a capability is added.
	 */
	public static final int TYPE_REGISTER = 1;
	/**
	 * The constructor does not check the type, so any int passed in is stored and returned as
	 * given.
	 */
	public static final int TYPE_UNREGISTER = 2;
	public static final int TYPE_CHANGED = 3;

	private final String capabilityId;
	private final String capabilityVal;
	private final String communityId;
	private final int type;

	/**
	 * Creates a capability event.
	 * <p>
	 * 
	 * @param src
	 *            - the source of the event.
	 * @param type
	 *            - one of TYPE_REGISTER, TYPE_UNREGISTER or TYPE_CHANGED
	 * @param capId
	 *            - the id of the capability affected by the event.
	 */
	public CapabilityEvent(Object src, int type, String capId, String capVal,
			String communityId)
	{
		// The service passes itself as the source.
		super(src);
		this.type = type;
		capabilityId = capId;
		capabilityVal = capVal;
		// communityId is null for a capability registered without a community.
		this.communityId = communityId;
	}

	/**
	 * Returns the event type of this event.
	 * <p>
	 * 
	 * @return The event type of this event. One of TYPE_REGISTER,
	 *         TYPE_UNREGISTER or TYPE_CHANGED.
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * Returns the id of the capability contained in this event.
	 * <p>
	 * 
	 * @return The id of the capability contained in this event.
	 */
	public String getCapabilityId()
	{
		return capabilityId;
	}

	/**
	 * For TYPE_UNREGISTER this is the value the capability held when it was removed.
	 */
	public String getCapabilityValue()
	{
		return capabilityVal;
	}

	public String getCommunityId()
	{
		return communityId;
	}

}
