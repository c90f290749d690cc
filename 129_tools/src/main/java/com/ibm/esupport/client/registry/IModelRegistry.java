package com.ibm.esupport.client.registry;

/**
 * A registry of model entries, filled by its {@link RegistryLoader}.
 */
public interface IModelRegistry {

	/**
	 * Adds an entry.
	 * @return true if the entry was accepted
	 */
	public boolean add(IRegistryIdentifier id, Object data);

	/**
	 * @return the ids of all entries
	 */
	public IRegistryIdentifier[] getRegistryIdentifiers();
}
