/*
 * Static shortcuts to the capability registry. Each method fetches the process-wide
 * CapabilityServiceImpl singleton and passes its arguments on unchanged, so this class holds no
 * state of its own.
 */
package com.ibm.collaboration.realtime.capability;

import com.ibm.collaboration.realtime.capability.internal.CapabilityServiceImpl;

import java.util.List;

/**
 * Utilities for querying and registering capabilities.
 */
public class CapabilityUtil
{
	public static ICapabilityService getCapabilityService()
	{
		return CapabilityServiceImpl.getInstance();
	}

	/**
	 * Returns the service's own backing Vector, not a copy, so entries added or removed through it
	 * fire no listener events.
	 */
	public static List getCapabilities()
	{
		ICapabilityService capSvc = getCapabilityService();
		return capSvc.getCapabilities();
	}

	/**
	 * The service's boolean result is discarded. Registering an existing id again with a different
	 * non-null value fires TYPE_CHANGED instead of adding a duplicate.
	 */
	public static void registerCapability(String capabilityId, String value,
			String pluginId)
	{
		ICapabilityService capSvc = getCapabilityService();
		capSvc.registerCapability(capabilityId, value, pluginId);
	}

	public static void registerCapability(String capabilityId, String value,
			String pluginId, String communityId)
	{
		ICapabilityService capSvc = getCapabilityService();
		capSvc.registerCapability(capabilityId, value, pluginId, communityId);
	}

	/**
	 * With no community id, only the entry registered with a null community is removed;
	 * community-specific entries with the same id stay.
	 */
	public static void unregisterCapability(String capabilityId)
	{
		ICapabilityService capSvc = getCapabilityService();
		capSvc.unregisterCapability(capabilityId);
	}

	public static void unregisterCapability(String capabilityId,
			String communityId)
	{
		ICapabilityService capSvc = getCapabilityService();
		capSvc.unregisterCapability(capabilityId, communityId);
	}

	public static void addCapabilityListener(ICapabilityListener listener)
	{
		ICapabilityService capSvc = getCapabilityService();
		capSvc.addCapabilityListener(listener);
	}

	public static void removeCapabilityListener(ICapabilityListener listener)
	{
		ICapabilityService capSvc = getCapabilityService();
		capSvc.removeCapabilityListener(listener);
	}

}
