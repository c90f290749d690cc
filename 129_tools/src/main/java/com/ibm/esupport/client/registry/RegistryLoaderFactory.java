package com.ibm.esupport.client.registry;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the loader registered for each model registry.
 */
public class RegistryLoaderFactory {

	private static final Map loaders = new HashMap();

	private RegistryLoaderFactory() {
	}

	/**
	 * Registers the loader that fills the registry.
	 */
	public static synchronized void registerRegistryLoader(IModelRegistry registry, RegistryLoader loader) {
		loaders.put(registry, loader);
	}

	/**
	 * @return the loader registered for the registry
	 * @throws IllegalStateException if none is registered
	 */
	public static synchronized RegistryLoader createRegistryLoader(IModelRegistry registry) {
		RegistryLoader loader = (RegistryLoader) loaders.get(registry);
		if (loader == null) {
			throw new IllegalStateException("No registry loader for " + registry.getClass().getName()); //$NON-NLS-1$
		}
		return loader;
	}
}
