/*
 * Reads every extension of the toolInputConfig extension point and registers each one as a
 * PDInputToolRegistration in a ToolsRegistry. Failures that affect the whole extension point raise
 * a ConfigurationException, while a failure in one tool is only logged so the other tools still
 * load.
 */
package com.ibm.esupport.client.tools.config;

import com.ibm.esupport.client.tools.ConfigurationException;
import com.ibm.esupport.client.tools.DuplicateRegistrationException;
import com.ibm.esupport.client.tools.IToolsRegistryLoader;
import com.ibm.esupport.client.tools.ToolsRegistry;
import com.ibm.esupport.client.tools.config.logging.ConfigLogger;
import com.ibm.esupport.client.tools.config.nls.Messages;

import java.util.logging.Level;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;

public class InputToolsRegistryLoadingStrategy implements IToolsRegistryLoader {
    
    private static final String TOOL_REGISTRATION_EXTENSION_ID = "com.ibm.esupport.tools.launcher.toolInputConfig"; //$NON-NLS-1$

    private final ToolsRegistry registry;
    
    /**
     * Starts from a new, empty registry. The other constructor fills a registry given by the
     * caller, which is how InputToolsRegistry adds to the base singleton.
     */
    public InputToolsRegistryLoadingStrategy() {
    	this(new ToolsRegistry());
    }
    
    public InputToolsRegistryLoadingStrategy(ToolsRegistry registry) {
    	this.registry = registry;
    }
    
    public ToolsRegistry loadRegistry() throws ConfigurationException {
        IExtensionRegistry extRegistry = Platform.getExtensionRegistry();
        IExtensionPoint extPoint = extRegistry.getExtensionPoint(TOOL_REGISTRATION_EXTENSION_ID);
        // The extension point must be defined in the platform registry; without it no tools can be
        // loaded at all.
        if (extPoint == null) {
            throw new ConfigurationException(
                Messages.bind(Messages.Extension_Not_Found, TOOL_REGISTRATION_EXTENSION_ID));
        }
        IExtension[] extensions;
        try {
            extensions = extPoint.getExtensions();
        } catch (InvalidRegistryObjectException e) {
            throw new ConfigurationException(
                    Messages.bind(Messages.Extension_Not_Found, TOOL_REGISTRATION_EXTENSION_ID), e);
        }
        
        for (int i = 0; i < extensions.length; i++) {
        	registerOneTool(extensions[i]);
        }
        // Returns the same registry object given to the constructor, now with every extension that
        // registered without error.
        return registry;
    }


    /**
     * Either exception affects only this extension. The caught exception is logged at WARNING and
     * the loop in loadRegistry moves on to the next extension.
     */
    private void registerOneTool(IExtension info) {
        try {
            PDInputToolRegistration td = new PDInputToolRegistration(info);
            registry.register(td);
        } catch (DuplicateRegistrationException e) {
            if (ConfigLogger.logger.isLoggable(Level.WARNING)) {
            	// Logs only the exception's message, with no stack trace, under the
            	// duplicated-tool-id text.
            	ConfigLogger.logger.warning(Messages.bind(Messages.DuplicatedToolIds, e.getMessage()));
            }
        } catch (ConfigurationException e) {
            if (ConfigLogger.logger.isLoggable(Level.WARNING)) {
            	ConfigLogger.logger.log(Level.WARNING, e.getMessage(), e);
            }
        }
    }
}
