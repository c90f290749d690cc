/*
 * Reads every configuration element contributed to the multiViewFilters extension point and wraps
 * each in a FilterConfig. The wrappers go into a map keyed by the element's "name" attribute. It
 * is built once in the constructor and exposed through getFilters. The filter objects themselves
 * are only created later, when FilterConfig.getContactFilter is called.
 */
package com.ibm.collaboration.realtime.filter;

import java.util.Hashtable;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;

/**
 * Loads filters from extension point
 */
public class ContactFilterRegistry {
	private static final String EXT_POINT = "com.ibm.collaboration.realtime.filteredbuddies.multiViewFilters"; //$NON-NLS-1$
	
	Hashtable<String, FilterConfig> filters = null;
	
	public ContactFilterRegistry() {
		init();
	}
	
	/**
	 * The null check keeps repeat calls from rebuilding the map. If the extension point is not
	 * registered, getExtensionPoint returns null and the getExtensions call fails.
	 */
	private void init() {
		if (filters == null) {
			filters = new Hashtable<String, FilterConfig>();
			
			IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(EXT_POINT);
			IExtension extensions[] = extensionPoint.getExtensions();
			for (int index = 0; index < extensions.length; index++) {
				IConfigurationElement[] configurationElements = extensions[index].getConfigurationElements();
				for (int subIndex = 0; subIndex < configurationElements.length; subIndex++) {
					if (filters.containsKey(configurationElements[subIndex].getAttribute("class"))) { //$NON-NLS-1$
						continue;
					}
					
					// An element that became invalid in the registry is skipped without logging,
					// and the loop moves on.
					try {
						FilterConfig filterConfig = new FilterConfig(configurationElements[subIndex]);
						// Two elements with the same name share one key, so the later one read
						// replaces the earlier.
						filters.put(configurationElements[subIndex].getAttribute("name"), filterConfig); //$NON-NLS-1$
					}
					catch (InvalidRegistryObjectException ire) {
					}						
				}
			}
		}
	}
	
	/**
	 * Returns the map itself, not a copy, so callers' changes affect this registry.
	 */
	public Hashtable<String, FilterConfig> getFilters() {
		return filters;
	}
}
