/*
 * Registers and unregisters this client's capabilities, with or without a community id, answers
 * whether a capability is supported in a community, lists the capabilities and tells
 * ICapabilityListeners of changes.
 */
package com.ibm.collaboration.realtime.capability;

import java.util.List;

/**
 * The capability service: what this client can do, per community.
 */
public interface ICapabilityService
{
	public boolean registerCapability(String capabilityId, String value, String pluginId);

	public boolean registerCapability(String capabilityId, String value, String pluginId,
			String communityId);

	public boolean unregisterCapability(String capabilityId);

	public boolean unregisterCapability(String capabilityId, String communityId);

	public boolean isCapabilitySupported(String capabilityId, String communityId);

	public List getCapabilities();

	public void addCapabilityListener(ICapabilityListener listener);

	public void removeCapabilityListener(ICapabilityListener listener);
}
