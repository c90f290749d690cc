package com.ibm.esupport.client.tools;

import java.util.Iterator;

/**
 * Registry of tool registrations keyed by tool id.
 */
public interface IToolsRegistry {
	
	/**
	 * Reads the given tool registration and loads it into the registry.
	 */
	public void register(ToolRegistration toolRegistration) throws DuplicateRegistrationException;	

	/**
	 * Declared to signal an unknown id by exception.
	 */
	public ToolRegistration lookup(String toolId) throws MissingRegistrationException;
	
	public Iterator iterator();
	
}
