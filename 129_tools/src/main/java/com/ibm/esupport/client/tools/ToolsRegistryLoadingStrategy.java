/*
 * Builds a new ToolsRegistry from two Eclipse extension points. Each extension of the generic tool
 * point is wrapped in an EclipseToolRegistration, then each extension of the PD tool point in a
 * PDToolRegistration, and all of them go into one registry keyed by tool id.
 * ToolsRegistry.initializeRegistry creates this class reflectively and keeps the result as its
 * singleton.
 */
package com.ibm.esupport.client.tools;

import java.io.IOException;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Loads the {@link ToolsRegistry registry} from the plugin extension points.
 */
public class ToolsRegistryLoadingStrategy implements IToolsRegistryLoader {

	/**
	 * The plugin extension point id for ISA Generic tool registrations
	 */
	public static final String TOOL_REGISTRATION_EXTENSION_ID = "com.ibm.esupport.tools.core.toolConfig";

	/**
	 * The plugin extension point id for ISA PD Tool registrations
	 */
	public static final String PDTOOL_REGISTRATION_EXTENSION_ID = "com.ibm.esupport.tools.core.cmdToolConfig";

	public ToolsRegistry loadRegistry() throws IOException, ClassNotFoundException, ConfigurationException {

		ToolsRegistry reg = new ToolsRegistry();
		IExtension[] extensions = null;

		IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(TOOL_REGISTRATION_EXTENSION_ID);
		// A missing point fails the whole load instead of giving a partial registry.
		// initializeRegistry logs the exception, and getInstance then returns null.
		if (extensionPoint != null) {
			extensions = extensionPoint.getExtensions();
			for (int i = 0; i < extensions.length; i++) {
				reg.register(new EclipseToolRegistration(extensions[i]));
			}			
		}
		else {
			throw new ConfigurationException("Could not find ISA tool extension: " + TOOL_REGISTRATION_EXTENSION_ID);
		}

		extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(PDTOOL_REGISTRATION_EXTENSION_ID);
		if (extensionPoint != null) {
			extensions = extensionPoint.getExtensions();
			for (int i = 0; i < extensions.length; i++) {
				// PD tools share the key space with the generic tools, so an id already registered
				// makes register throw DuplicateRegistrationException.
				reg.register(new PDToolRegistration(extensions[i]));
			}
		}
		else {
			throw new ConfigurationException("Could not find ISA tool extension: " + PDTOOL_REGISTRATION_EXTENSION_ID);
		}

		return reg;
	}
}
