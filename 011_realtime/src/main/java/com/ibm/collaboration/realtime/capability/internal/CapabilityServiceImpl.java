package com.ibm.collaboration.realtime.capability.internal;

import com.ibm.collaboration.realtime.capability.Capability;
import com.ibm.collaboration.realtime.capability.CapabilityEvent;
import com.ibm.collaboration.realtime.capability.ICapabilityListener;
import com.ibm.collaboration.realtime.capability.ICapabilityService;
import com.ibm.collaboration.realtime.core.strings.LogMessages;
import com.ibm.collaboration.realtime.util.ProductVersion;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.osgi.util.NLS;

/**
 * Singleton implementation of the capability service. Used to manage
 * capabilities.
 */
public class CapabilityServiceImpl implements ICapabilityService
{

	/**
	 * Created eagerly at class load, before the static logger below is set, so nothing reached
	 * from the constructor may log. The product version capability is registered here, before any
	 * listener can be added.
	 */
	private static CapabilityServiceImpl capSvc = new CapabilityServiceImpl();

	private final static Logger logger =
			Logger.getLogger(CapabilityServiceImpl.class.getPackage().getName());

	/**
	 * registerCapability updates a matching entry rather than adding a second one, so there is at
	 * most one entry per id and community pair.
	 */
	private final Vector capabilities = new Vector();
	private final ListenerList capabilityListeners = new ListenerList();

	private CapabilityServiceImpl()
	{
		registerProductVersion();
	}

	public static CapabilityServiceImpl getInstance()
	{
		return capSvc;
	}

	/**
	 * Registers with a null community.
	 */
	public boolean registerCapability(String capabilityId, String value,
			String pluginId)
	{
		return registerCapability(capabilityId, value, pluginId, null);
	}

	/**
	 * Called by capability owners (e.g. plugins) to register a capability.
	 * <p>
	 * 
	 * @param capabilityId
	 *            - unique id of capability
	 * @param value
	 *            - value for capability
	 * @param pluginId
	 *            - id of plugin associated with capability
	 * @param communityId
	 *            - id of community affected by capability.
	 * @return true if capability registered. false if already registered.
	 */
	public boolean registerCapability(String capabilityId, String value,
			String pluginId, String communityId)
	{

		// True only when a new entry is added; a repeat or a value change returns false.
		boolean registered = false;

		// check for existing cap
		Capability existingCap = getCapability(capabilityId, communityId);
		if (existingCap != null)
		{
			// update value if changed
			if (value != null && !value.equals(existingCap.getValue()))
			{
				existingCap.setValue(value);

				CapabilityEvent event = new CapabilityEvent(this,
						CapabilityEvent.TYPE_CHANGED, capabilityId, value,
						communityId);
				// Listeners run synchronously on the caller's thread, after the new value is
				// stored.
				notifyCapabilityListeners(event);
			}
		}

		else
		{
			Capability capToAdd = new Capability(capabilityId, value, pluginId,
					communityId);
			capabilities.add(capToAdd);
			registered = true;

			CapabilityEvent event = new CapabilityEvent(this,
					CapabilityEvent.TYPE_REGISTER, capabilityId, value,
					communityId);
			// The event is fired after the add, so a listener that looks the id up finds it.
			notifyCapabilityListeners(event);
		}
		return registered;
	}

	private Capability getCapability(String capabilityId, String communityId)
	{
		Capability capability = null;

		// Scans a copy so that changes made to the list during the scan cannot break the
		// iteration.
		Vector caps = (Vector) capabilities.clone();

		Iterator it = caps.iterator();
		while (it.hasNext())
		{
			Capability cap = (Capability) it.next();

			// if ids match
			if (cap.getId().equals(capabilityId))
			{
				// if community id not specified, assume surrogate
				if (communityId == null)
				{
					// if cap has a communityId we are trying to
					// unregister the surrogate when storing specific capability.
					if (cap.getCommunityId() != null)
					{
						continue;
					}

					capability = cap;
					break;
				}

				// if community id specified, make sure it matches cap
				if (communityId.equals(cap.getCommunityId()))
				{
					capability = cap;
					break;
				}
			}
		}
		return capability;
	}

	/**
	 * Called by capability owners (e.g. plugins) to unregister a capability.
	 * <p>
	 * 
	 * @param capabilityId
	 *            - unique id of capability to unregister.
	 * @return true if capability unregistered. false if already unregistered or
	 *         did not exist.
	 */
	public boolean unregisterCapability(String capabilityId)
	{
		return unregisterCapability(capabilityId, null);
	}

	/**
	 * Called by capability owners (e.g. plugins) to unregister a capability.
	 * <p>
	 * 
	 * @param capabilityId
	 *            - unique id of capability to unregister.
	 * @param communityId
	 *            - id of community affected by capability.
	 * @return true if capability unregistered. false if already unregistered or
	 *         did not exist.
	 */
	public boolean unregisterCapability(String capabilityId, String communityId)
	{
		boolean unregistered = false;

		Capability capToUnregister = getCapability(capabilityId, communityId);

		// found cap to unregister
		if (capToUnregister != null)
		{
			if (logger.isLoggable(Level.FINE))
			{
				logger.fine(LogMessages.CapabilityServiceImpl_0 + capabilityId);
			}
			capabilities.remove(capToUnregister);
			unregistered = true;

			CapabilityEvent event = new CapabilityEvent(this,
					CapabilityEvent.TYPE_UNREGISTER, capabilityId,
					capToUnregister.getValue(), communityId);
			notifyCapabilityListeners(event);
		}

		else if (logger.isLoggable(Level.FINE))
		{
			// When nothing matched, no event is fired and the miss is only logged at FINE.
			logger.log(Level.FINE, NLS.bind(LogMessages.CapabilityServiceImpl_2,
					capabilityId));
		}

		return unregistered;
	}

	private void notifyCapabilityListeners(CapabilityEvent event)
	{
		// ListenerList hands back an array, so listeners may add or remove listeners during
		// delivery. A listener that throws stops delivery to the rest and propagates to the
		// register or unregister caller.
		Object[] listenerz = capabilityListeners.getListeners();
		for (int i = 0; i < listenerz.length; i++)
		{
			ICapabilityListener listener = (ICapabilityListener) listenerz[i];
			listener.handleCapabilityEvent(event);
		}
	}

	public boolean isCapabilitySupported(String capabilityId, String communityId)
	{
		boolean isSupported = false;
		Capability cap = getCapability(capabilityId, communityId);
		if (cap != null)
		{
			String val = cap.getValue();
			// Case-insensitive "true" gives true. Any other value, including null or "yes", gives
			// false.
			isSupported = Boolean.valueOf(val).booleanValue();
		}
		return isSupported;
	}

	public List getCapabilities()
	{
		// This is the backing Vector itself.
		return capabilities;
	}

	public void addCapabilityListener(ICapabilityListener listener)
	{
		// Null listeners are ignored.
		if (listener != null)
		{
			capabilityListeners.add(listener);
		}
	}

	public void removeCapabilityListener(ICapabilityListener listener)
	{
		capabilityListeners.remove(listener);
	}

	/**
	 * Register product version as a capability.
	 */
	private void registerProductVersion()
	{
		String version = ProductVersion.getRelease();

		// fall back to "unknown" if release not set.
		if (version == null || version.trim().length() <= 0
				|| version.equals("unknown"))
		{
			version = "unknown";
		}

		else
		{
			String build = ProductVersion.getBuild();

			if (build != null && build.trim().length() > 0
					&& !build.equals("unknown"))
			{
				// For example, release "R" and build "B" give "R,B"; a blank or "unknown" build
				// leaves just "R".
				version += "," + build;
			}
		}

		// Stored without a community, so lookups that pass no community find it.
		registerCapability("com.ibm.st.cap.prodVersion", version,
				"com.ibm.collaboration.realtime.core");
	}
}
