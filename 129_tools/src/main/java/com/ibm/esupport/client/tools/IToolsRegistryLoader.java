package com.ibm.esupport.client.tools;

import java.io.IOException;

/**
 * Returns a concrete ToolsRegistry, not the interface.
 */
public interface IToolsRegistryLoader {
	
	/**
	 * Loads the tools registry. The implementation can determine how it is loaded (e.g from a directory or from the set of plugin entensions).
	 */
	public ToolsRegistry loadRegistry() throws IOException, ClassNotFoundException, ConfigurationException;

}
