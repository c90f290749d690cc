/*
 * Builds, once, a map from provider type to descriptor for the configuration elements contributed
 * to the community providers extension point, and answers lookups from it. The static initializer
 * creates the single instance. Its constructor asks the extension registry for the elements, wraps
 * each in a descriptor, and keeps the first descriptor seen for each provider type. Only
 * buildRegistry adds entries, so the map does not change after construction.
 */
package com.ibm.collaboration.realtime.community.internal;

import com.ibm.collaboration.realtime.im.community.strings.LogMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

public class CommunityProviderInfoRegistry 
{

	// the extension point id -- do not change!
	private static final String EXT_POINT = "com.ibm.collaboration.realtime.community.communityProviders"; //$NON-NLS-1$

	private final static Logger logger = Logger
	.getLogger(CommunityProviderInfoRegistry.class.getPackage().getName());


	
	/**
	 * Keyed by provider type, not by descriptor id; a null provider type is a legal HashMap key,
	 * so all descriptors without one compete for a single slot.
	 */
	private final HashMap<String, CommunityProviderInfoDescriptor> cpInfoDescs;
	private static CommunityProviderInfoRegistry registry;
	
	/**
	 * Runs when the class is first initialized, so the extension scan happens once and getInstance
	 * returns that one instance.
	 */
	static
	{
		// initialize singleton
		registry = new CommunityProviderInfoRegistry();
	}
	
	private CommunityProviderInfoRegistry()
	{
		this.cpInfoDescs = new HashMap<String, CommunityProviderInfoDescriptor>();
		
		// build the extension registry
		buildRegistry();
	}

	public static CommunityProviderInfoRegistry getInstance() 
	{
		return registry;
	}
	
	private void buildRegistry()
	{
		for (CommunityProviderInfoDescriptor ccd : CommunityProviderInfoDescriptor())
		{
			if (logger.isLoggable(Level.FINE))
			{
				String [] params = { ccd.getId(), ccd.getPluginId() };
				logger.log(Level.FINE, NLS.bind(LogMessages.CommunityProviderInfoRegistry_1, params));
			}
			
			try 
			{
				String providerType = ccd.getProviderType();
				// ensure that the providerTypes remain unique
				CommunityProviderInfoDescriptor existing = cpInfoDescs.get(providerType);
				// First one wins: a later descriptor with the same provider type is logged at FINE
				// and dropped, so which one survives depends on the order the registry returns
				// elements.
				if (existing != null)
				{
					// display a message indicating the CommunityProviderInfo implementation is ignored
					if (logger.isLoggable(Level.FINE))
					{
						final Object [] args = { providerType, existing.getPluginId(), ccd.getPluginId() };
						logger.log(Level.FINE, NLS.bind(LogMessages.CommunityProviderInfoRegistry_4, args));
					}
				}
				else
				{	
					cpInfoDescs.put(providerType, ccd);
				}
			} catch (Exception e) {
				if (logger.isLoggable(Level.WARNING))
				{
					logger.log(Level.WARNING, NLS.bind(LogMessages.warn_failedToCreateCommunityProviderClass, ccd.getClassName()), e);
				}
			}					

			
		}
	}
	/**
	 * Despite its name, this is a method, not a constructor; it builds one descriptor per
	 * configuration element.
	 */
	private List<CommunityProviderInfoDescriptor> CommunityProviderInfoDescriptor()
	{
		List<CommunityProviderInfoDescriptor> providerIds = new ArrayList<CommunityProviderInfoDescriptor>();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint exPoint = registry.getExtensionPoint(EXT_POINT);
		IExtension[] extensions = exPoint.getExtensions();
		if (logger.isLoggable(Level.FINE))
		{
			// The logged count is of extensions, and each extension can contribute several
			// elements, so it can differ from the number of descriptors built.
			logger.log(Level.FINE, NLS.bind(LogMessages.CommunityProviderInfoRegistry_8, new Integer(extensions.length), EXT_POINT));
		}
		IConfigurationElement [] elements = registry.getConfigurationElementsFor(EXT_POINT);
		for (int i=0; i<elements.length; i++)
		{
			providerIds.add(new CommunityProviderInfoDescriptor(elements[i]));
		}
		return providerIds;
	}
	
	public CommunityProviderInfoDescriptor[] getCommunityProviderInfoDescriptors() 
	{
		// The array order follows HashMap iteration, not registration order.
		CommunityProviderInfoDescriptor [] retArray = new CommunityProviderInfoDescriptor[cpInfoDescs.size()];
		cpInfoDescs.values().toArray(retArray);
		return retArray;
	}
	
	// get the service mappings of the specified provider type
	public ServiceMapping[] getServiceMappings(String providerType)
	{
		// Throws NullPointerException when no descriptor is registered for the type;
		// getCommunityProviderInfoDescriptor returns null instead.
		return this.cpInfoDescs.get(providerType).getServiceMappings();
	}
	
	/*
	 * Get the RTCSession provider for this community provider type
	 */
	public String getRtcSessionProvider(String providerType)
	{
		return this.cpInfoDescs.get(providerType).getRtcSessionProvider();
	}
	
	public CommunityProviderInfoDescriptor getCommunityProviderInfoDescriptor(String providerType)
	{

		return this.cpInfoDescs.get(providerType);
	}
}
