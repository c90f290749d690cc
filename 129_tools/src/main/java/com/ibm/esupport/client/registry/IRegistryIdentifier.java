package com.ibm.esupport.client.registry;

/**
 * Key of an entry in a model registry.
 */
public interface IRegistryIdentifier {

	/**
	 * @return the identifier in its string form
	 */
	public String getIdString();
}
