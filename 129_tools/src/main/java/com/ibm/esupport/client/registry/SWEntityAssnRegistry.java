package com.ibm.esupport.client.registry;

import com.ibm.esupport.client.core.SWEntityIdentifier;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Base of the registries keyed by software entity associations. The entries are loaded on first
 * access by the loader registered with {@link RegistryLoaderFactory}.
 */
public abstract class SWEntityAssnRegistry implements IModelRegistry {

	private final Map entries = new HashMap();
	private boolean initialized = false;
	private boolean loading = false;

	/**
	 * Adds an entry keyed by its software entity identifier.
	 */
	public boolean add(IRegistryIdentifier id, Object data) {
		if (!(id instanceof SWEntityIdentifier)) {
			return false;
		}
		getEntries().put(id, data);
		return true;
	}

	/**
	 * @return the entries, loading them first if not yet loaded
	 */
	protected synchronized Map getEntries() {
		if (!loading) {
			checkInitialized();
		}
		return entries;
	}

	public IRegistryIdentifier[] getRegistryIdentifiers() {
		return (IRegistryIdentifier[]) getEntries().keySet().toArray(
				new SWEntityIdentifier[getEntries().size()]);
	}

	private synchronized void checkInitialized() {
		if (!initialized) {
			loading = true;
			try {
				initialized = RegistryLoaderFactory.createRegistryLoader(this).load();
			} finally {
				loading = false;
			}
		}
	}

	/**
	 * @return whether an extension's elements hold a collectorConfig, wherever it stands among them
	 */
	protected static boolean hasCollectorConfig(IConfigurationElement[] elements) {
		for (int k = 0; k < elements.length; k++) {
			if (elements[k].getName().compareTo("collectorConfig") == 0) {
				return true;
			}
		}
		return false;
	}
}
