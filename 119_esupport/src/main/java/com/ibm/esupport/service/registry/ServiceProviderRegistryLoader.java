/*
 * Turns each extension of the service provider extension point into at most one registry entry.
 * createRegistryEntries looks for serviceProviderConfig elements. createServiceProvider checks the
 * display name and id, then builds each serviceChannelConfig child through createServiceChannel,
 * which reads an esrConfig and a basicServiceConfig child. Each builder returns null when a
 * required attribute or child is missing or invalid. Failed channels and providers are logged and
 * skipped, so a provider left with no valid channel is dropped.
 */
package com.ibm.esupport.service.registry;

import com.ibm.esupport.client.registry.IModelRegistry;
import com.ibm.esupport.client.registry.RegistryLoader;
import com.ibm.esupport.model.serviceprov.BasicServiceConfigData;
import com.ibm.esupport.model.serviceprov.ESRConfigData;
import com.ibm.esupport.model.serviceprov.ServiceChannelData;
import com.ibm.esupport.model.serviceprov.ServiceProviderConfigData;
import com.ibm.esupport.model.serviceprov.ServiceProviderDataEntry;
import com.ibm.esupport.model.serviceprov.ServiceProviderIdentifier;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;

/**
 * Registry loader for Service Provider markup configurations.
 */
public class ServiceProviderRegistryLoader extends RegistryLoader {
	
	/**
	 * Attribute names looked up with getAttribute; the element names below are matched with equals
	 * or getChildren.
	 */
	private static final String ATTR_DISPLAYNAME = "displayName";
	private static final String ATTR_ID = "id";
	private static final String ATTR_SITEURL = "siteURL";
	private static final String ATTR_DESCR = "description";
	private static final String ATTR_ENABLED = "enabled";
	
	private static final String ELEM_ESRCONFIG = "esrConfig";
	private static final String ELEM_BASICSERV = "basicServiceConfig";
	private static final String ELEM_SERVCHANNEL = "serviceChannelConfig";
	private static final String ELEM_SERVPROV = "serviceProviderConfig";
	
	/**
	 * Contructor
	 * 
	 * @param extPt	extension point containing service provider data
	 */
	public ServiceProviderRegistryLoader(IExtensionPoint extPt) {
		super(extPt);
	}
	/**
	 * Returns the registry instance to populate.
	 */
	protected IModelRegistry getRegistryInstance(){
		// The registry this loader fills, the same singleton that registered it.
		return ServiceProviderRegistry.getInstance();
	}
	/**
	 * Reads markup configuration data and returns a set of Service Provider
	 * registry entries.
	 */
	public RegistryEntry[] createRegistryEntries(IExtension ext) {
		IConfigurationElement[] configElements = ext.getConfigurationElements();
		// Actually there should only be one ServiceProviderConfig
		// element in this node
		ServiceProviderIdentifier providerId = null; 
		ServiceProviderConfigData serviceProvider = null;
		// Elements with other names are ignored. If several serviceProviderConfig elements parse,
		// the last one wins, because each success overwrites serviceProvider and providerId.
		for (int i = 0; i < configElements.length; i++) {
			IConfigurationElement configElement = configElements[i];
			if (ELEM_SERVPROV.equals(configElement.getName())) {
				// Create the Service Provider Data and associated
				// Identifier
				ServiceProviderConfigData created = createServiceProvider(configElement);
				if (created == null) {
					logCreationFailure(configElement, null);	
				} else {
					serviceProvider = created;
					providerId = new ServiceProviderIdentifier(serviceProvider.getId());
				}
			}
		}
		// providerId and serviceProvider are set together, so a non-null id means a provider was
		// built.
		if (providerId != null) {
			// We found a service provider, create its entry
			ServiceProviderDataEntry spdEntry = new 
				ServiceProviderDataEntry(serviceProvider);
			return new RegistryEntry[] { 
					new RegistryEntry(this, providerId, spdEntry) };
		}
		// With no valid provider, an empty array is returned rather than null.
		return new RegistryEntry[] {};
	}
	/**
	 * Processes a ServiceProvider config element
	 * 
	 * @param configElement	ServiceProviderConfig element
	 * @return ServiceProviderConfigData object
	 */
	private ServiceProviderConfigData createServiceProvider(
			IConfigurationElement configElement) {
		String displayName = configElement.getAttribute(ATTR_DISPLAYNAME);
		String id = configElement.getAttribute(ATTR_ID);
		// Both attributes are required; a missing one makes the whole provider invalid.
		if (displayName == null || id == null) {
			return null; 
		}
		IConfigurationElement[] svcChanConfigElems = 
			configElement.getChildren(ELEM_SERVCHANNEL);	
		List serviceChannels = new ArrayList();
		for (int j = 0; j < svcChanConfigElems.length; j++) {
			
			ServiceChannelData scData = createServiceChannel(svcChanConfigElems[j]);
			if (scData != null) {
				serviceChannels.add(scData);
			}
			else {
				logCreationFailure(svcChanConfigElems[j], null);	
			}
		}
		// Example: if both of two channel elements fail, they are logged twice above, then null
		// returns here and the caller logs the provider element as well.
		if (serviceChannels.size() == 0) {
			// A service provider without a service channel
			// is an invalid configuration
			return null;
		}
		ServiceChannelData[] srvcChannels = 
			(ServiceChannelData[])serviceChannels.toArray(
					new ServiceChannelData[serviceChannels.size()]);
		return new ServiceProviderConfigData(displayName, id, srvcChannels);
	}
	
	private ServiceChannelData createServiceChannel(
			IConfigurationElement configElement){
		ESRConfigData esrConfig = null; 
		BasicServiceConfigData basicService = null;
		IConfigurationElement[] esrConfigElements = 
			configElement.getChildren(ELEM_ESRCONFIG);	
		
		// Only the first esrConfig child and the first basicServiceConfig child are read; any
		// further ones are ignored.
		if (esrConfigElements.length != 0) {
			esrConfig = createESRConfig(esrConfigElements[0]);
		}
		IConfigurationElement[] basicSrvcConfigElements = 
			configElement.getChildren(ELEM_BASICSERV);	
		
		if (basicSrvcConfigElements.length != 0) {
			basicService = createBasicSrvcConfig(basicSrvcConfigElements[0]);
		}
		// A channel needs at least one of the two parts, and either may be null in the result.
		if (esrConfig == null && basicService == null){
			return null;
		}
		return new ServiceChannelData(esrConfig, basicService);
	}
	
	private ESRConfigData createESRConfig(
			IConfigurationElement configElement){
		String enabled = configElement.getAttribute(ATTR_ENABLED);
		// A missing attribute matches neither string. "TRUE" is accepted and parsed by Boolean as
		// true, while "yes" yields null.
		if ("true".equalsIgnoreCase(enabled) || "false".equalsIgnoreCase(enabled)){
			return new ESRConfigData(new Boolean(enabled));
		}
		return null;
		
	}
	
	private BasicServiceConfigData createBasicSrvcConfig(
			IConfigurationElement configElement){
		String displayName = configElement.getAttribute(ATTR_DISPLAYNAME);
		String id = configElement.getAttribute(ATTR_ID);
		String siteUrl = configElement.getAttribute(ATTR_SITEURL);
		String description = configElement.getAttribute(ATTR_DESCR);
		// description is optional and may be passed on as null; the other three attributes are
		// required.
		if (id== null || displayName == null || siteUrl == null){
			return null;
		}
		return new BasicServiceConfigData(displayName, id, siteUrl, description);
	}

}
